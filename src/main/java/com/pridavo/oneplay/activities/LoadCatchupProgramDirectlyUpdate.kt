/*
 * Shows a directly loaded catchup program in the player: title, info card, then time info and
 * catchup progress.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.models.Program

internal class LoadCatchupProgramDirectlyUpdate(
    private val activity: FullscreenPlayerActivity,
    private val program: Program,
) {
    operator fun invoke() {
        activity.tvTitle.text = program.title ?: "Catchup"
        // A null current channel passes a null name and logo to the info card.
        val channel = activity.currentChannel
        activity.updateProgramInfoCard(channel?.name, channel?.logo, program.title)
        activity.updateProgramTimeInfo()
        activity.updateCatchupProgress()
    }
}
