/*
 * Reads one channel's programs for the active provider from the local database and shows a single
 * program in the preview. When there is no active provider or it has no id, nothing is loaded and
 * the preview is left as it is. Any exception puts the preview into its no-program state instead.
 */
package com.pridavo.oneplay.fragments.newepg

import com.pridavo.oneplay.models.Channel

/**
 * Load EPG for preview window
 */
internal suspend fun NewEpgTvFragment.loadPreviewProgram(
    channelId: String,
    programStartTime: Long,
    channel: Channel
) {
    try {
        val currentProvider = com.pridavo.oneplay.utils.CustomProviderManager.getActiveProvider()
        currentProvider?.id?.let { providerId ->
            val database =
                com.pridavo.oneplay.database.AppDatabase.getInstance(requireContext())
            val repository = com.pridavo.oneplay.epg.repository.EpgRepository.offline(database)

            val programs = repository.getProgramsForChannelFromDatabase(
                providerId,
                channelId
            )

            // A positive start time needs an exact millisecond match. If nothing matches,
            // targetProgram is null and the preview is shown without a program.
            val targetProgram = if (programStartTime > 0L) {
                android.util.Log.d(
                    "NewEpgTvFragment",
                    "Returning from catchup - finding program with startTime: $programStartTime"
                )
                programs.find { program ->
                    program.startTime?.time == programStartTime
                }
            } else {
                val currentTime = java.util.Date()
                programs.find { program ->
                    program.isCurrentlyAiring(currentTime)
                }
            }
            updatePreview(channel, targetProgram)

        }

    } catch (e: Exception) {
        android.util.Log.e("NewEpgTvFragment", "Error loading program for preview", e)
        // The fallback clears the preview program, so the channel still shows after a database
        // error.
        updatePreview(channel, null)
    }
}
