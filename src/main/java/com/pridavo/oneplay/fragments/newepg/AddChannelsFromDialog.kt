/*
 * Appends the channels picked in a dialog to a program guide that already holds channels, together
 * with their programs. It takes one snapshot of the active and scheduled recordings and marks the
 * programs against them. Then, on Dispatchers.Default, it numbers the new channels after the
 * existing ones and builds their schedules. It appends them only while the fragment still has a
 * view and is added. Finally it stores the new channel count as the pagination offset for the
 * active provider and the selected category.
 */
package com.pridavo.oneplay.fragments.newepg

import android.content.Context
import android.util.Log
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

private const val TAG = "EpgInnerFragment"

internal suspend fun NewEpgTvFragment.EpgInnerFragment.addChannelsFromDialog(
    appContext: Context,
    programsMap: Map<String, List<Program>>,
    newChannels: List<Channel>
) {
    val recordingDao = AppDatabase.getInstance(appContext).recordingDao()
    // first() reads one value from each flow and does not keep collecting.
    val currentlyRecording = recordingDao.getCurrentlyRecording().first()
    val scheduled = recordingDao.getScheduled().first()
    // This count is read before the append, so the new channels are numbered after the ones
    // already shown.
    val startOffset = programGuideManager.getChannelCount()

    val (channels, schedules) =
        withContext(Dispatchers.Default) {
            markRecordingPrograms(programsMap, currentlyRecording, scheduled)
            // For example, with loadedStartOffset 0 and 20 channels already present, the first new
            // channel gets number 21.
            val channels = newChannels.mapIndexed { index, channel ->
                toProgramGuideChannel(channel, loadedStartOffset + startOffset + index + 1)
            }
            val schedules = newChannels.associate { channel ->
                val programs = programsMap[channel.id].orEmpty()
                channel.id to programs.map { program -> toProgramGuideSchedule(program) }
            }
            channels to schedules
        }

    // The fragment can detach during the suspending calls above, and then nothing is appended.
    if (view == null || !isAdded) {
        Log.w(TAG, "addChannelsFromDialog skipped append because EPG fragment detached")
        return
    }
    appendChannels(channels, schedules)

    val activeProvider = CustomProviderManager.getActiveProvider()
    val providerId = activeProvider?.id
    // With no active provider, the stored pagination offset is left as it was.
    if (providerId != null) {
        val syncedOffset = programGuideManager.getChannelCount()
        epgRepository.setPaginationOffset(providerId, selectedCategoryId, syncedOffset)
        Log.d(TAG, "addChannelsFromDialog: synced pagination offset to $syncedOffset")
    }

    Log.d(TAG, "addChannelsFromDialog: appended ${channels.size} channels, total now: ${programGuideManager.getChannelCount()}")
}
