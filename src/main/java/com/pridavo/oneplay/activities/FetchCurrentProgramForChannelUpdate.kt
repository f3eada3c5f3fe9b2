/*
 * Copies a fetched program into the fullscreen player's fields and views, and passes it with its
 * channel to ActivePlayerManager. A null program leaves everything unchanged.
 */
package com.pridavo.oneplay.activities

import android.util.Log

import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.ActivePlayerManager

internal class FetchCurrentProgramForChannelUpdate(
    private val currentProg: Program?,
    private val activity: FullscreenPlayerActivity,
    private val channel: Channel,
) {
    operator fun invoke() {
        currentProg?.let { program ->
            activity.currentProgram = program
            // A missing start or end time is stored as 0L, so zero here means the program had no
            // such time.
            activity.programStartTime = program.startTime?.time ?: 0L
            activity.programEndTime = program.endTime?.time ?: 0L
            activity.tvTitle.text = channel.name
            activity.tvSubtitle.text = program.title ?: "Live Stream"
            activity.updateProgramInfoCard(channel.name, channel.logo, program.title)
            ActivePlayerManager.updateChannelInfo(channel, program)
            Log.d(
                "FullscreenPlayerActivity",
                "Updated program info for channel ${channel.name}: ${program.title}"
            )
        }
    }
}
