/*
 * Finds the program airing at a given time on a channel from locally stored guide data and shows
 * it in the fullscreen preview and info panel. It then records a selection key and the last
 * previewed channel and program on the fragment. With no active provider it returns silently, and
 * exceptions are logged, not rethrown.
 */
package com.pridavo.oneplay.epg

import android.util.Log
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.CustomProviderManager

/**
 * Updates the fullscreen channel preview to reflect a specific time position
 * within a timeline channel.
 */
internal suspend fun EPGFragment.updateFullscreenProgram(
    channelId: String, 
    channel: Channel, 
    programStartTime: Long
) {
    try {
        val provider = CustomProviderManager.getActiveProvider()
        val providerId = provider?.id ?: return
        
        val programs = epgRepository.getProgramsForChannelFromDatabase(providerId, channelId)
        
        val matchingProgram = programs.find { p ->
            val startTime = p.startTime?.time ?: 0L
            val endTime = p.endTime?.time ?: Long.MAX_VALUE
            programStartTime >= startTime && programStartTime < endTime
        }
        
        channelPreviewView.updateChannel(channel, matchingProgram)
        updateProgramInfoPanel(channel, matchingProgram)
        // The key is catchup only for a program with catchup that has already ended. Otherwise it
        // is "live:" plus the channel id, including when nothing matched.
        currentPreviewSelectionKey = if (
            matchingProgram != null && matchingProgram.hasCatchup && matchingProgram.endTime.time < System.currentTimeMillis()
        ) {
            "catchup:${channel.id}:${matchingProgram.id}:${programStartTime}"
        } else {
            "live:${channel.id}"
        }
        
        lastPreviewChannel = channel
        lastPreviewProgram = matchingProgram
        
    } catch (e: Exception) {
        Log.e("EPGFragment", "Error finding program at time $programStartTime: ${e.message}", e)
    }
}
