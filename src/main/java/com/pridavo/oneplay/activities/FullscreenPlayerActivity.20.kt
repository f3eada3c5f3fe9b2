/*
 * Loads the programme list and extra channel pages for a dialog shown over the fullscreen player,
 * and fills adapters that the caller supplies. Both loaders run in lifecycleScope, so they stop
 * when the activity is destroyed. They fetch through EpgRepository on Dispatchers.IO and then
 * update the adapters on the main thread. Each loader needs an active provider from
 * CustomProviderManager and does nothing useful without one. Channel pages are added to the
 * dialog's adapter and also handed to the current NewEpgTvFragment, so both channel lists stay in
 * step.
 */
package com.pridavo.oneplay.activities

import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.adapters.ChannelListAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullscreenPlayerActivity : BaseActivity() {

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }

    /**
     * Only touched from lifecycleScope's main-thread code and from the main-thread caller. It is
     * set once the coroutine starts and cleared in finally, so a failed load never blocks later
     * ones.
     */
    private var isLoadingMoreChannels = false // Prevent duplicate concurrent loads

    /**
     * Loads all programs for a channel
     */
    private fun loadProgramsForChannel(
        channel: Channel,
        programsAdapter: DialogProgramsAdapter,
        datesAdapter: DialogDatesAdapter,
        programsGridView: VerticalGridView
    ) {
        lifecycleScope.launch {
            try {
                // Without an active provider the coroutine ends here, and the dialog's adapters
                // keep whatever they already showed.
                val providerId = CustomProviderManager.getActiveProvider()?.id ?: return@launch

                // Create repository to load programs
                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                // A new offline repository is built from the database singleton on every call,
                // unlike the pagination path, which uses the instance it is given.
                val epgRepository = EpgRepository.offline(db)

                // Load ALL programs for channel (past and future) on background thread
                val allPrograms = withContext(Dispatchers.IO) {
                    epgRepository.getProgramsForChannel(providerId, channel.id)
                }

                // Calculate current time and find index of currently playing program
                val currentTimeMillis = System.currentTimeMillis()
                // indexOfFirst yields -1 when no program covers the current time, for example with
                // an empty list or a gap between programs.
                val currentProgramIndex = allPrograms.indexOfFirst { program ->
                    val startTime = program.startTime?.time ?: 0L
                    // Missing bounds are open-ended and the range is start-inclusive,
                    // end-exclusive. A program with no start and an end of 10:00 is current at
                    // 9:59 but not at 10:00. One starting at 8:00 with no end counts at any later
                    // time.
                    val endTime = program.endTime?.time ?: Long.MAX_VALUE

                    currentTimeMillis >= startTime && currentTimeMillis < endTime
                }

                // Sort programs by start time
                val programs = allPrograms.sortedBy { it.startTime }

                // Update UI on main thread
                withContext(Dispatchers.Main) {
                    // This is the only step that changes the adapters. An exception earlier in the
                    // try skips it and is only logged, so the dialog keeps its previous content.
                    populatePrograms(programsAdapter, channel, programs, datesAdapter, programsGridView, currentProgramIndex)
                }

                android.util.Log.d(TAG, "Loaded ${programs.size} programs (past & future) for ${channel.name}")

            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error loading programs for channel", e)
            }
        }
    }

    /**
     * Load more channels for the dialog channel list pagination
     */
    fun loadMoreChannelsForDialog(channelsAdapter: ChannelListAdapter, epgRepository: EpgRepository) {
        android.util.Log.d(TAG, "loadMoreChannelsForDialog called - isLoadingMoreChannels=$isLoadingMoreChannels")

        // Prevent duplicate concurrent loads
        if (isLoadingMoreChannels) {
            android.util.Log.d(TAG, "Already loading more channels, skipping duplicate request")
            return
        }

        lifecycleScope.launch {
            try {
                // Cleared in finally, so a thrown exception or the no-provider branch still
                // releases the guard for the next request.
                isLoadingMoreChannels = true
                android.util.Log.d(TAG, "Starting to load more channels...")

                val provider = CustomProviderManager.getActiveProvider()
                android.util.Log.d(TAG, "Active provider: ${provider?.name}, id=${provider?.id}")

                val providerId = provider?.id
                if (providerId != null) {
                    // Use the given EPG repository instance for pagination
                    android.util.Log.d(TAG, "Using EPG repository instance for pagination")

                    // Load more channels using pagination (no category filter)
                    val categoryId: String? = null
                    android.util.Log.d(TAG, "Loading more channels for providerId=$providerId, categoryId=$categoryId")

                    // Uses the caller's repository with no category, keyword or language filter,
                    // so each call asks for the next page of the unfiltered channel list.
                    val result = withContext(Dispatchers.IO) {
                        epgRepository.loadMoreChannels(
                            providerId = providerId,
                            categoryId = categoryId,
                            keyword = null,
                            language = null
                        )
                    }
                    android.util.Log.d(TAG, "Load more result: channels=${result.channels.size}, hasMore=${result.hasMore}")

                    // An empty page ends the work without touching the adapter. hasMore is only
                    // logged here and never stops later calls.
                    if (result.channels.isNotEmpty()) {
                        // The counts before and after addMoreChannels serve only the log. For
                        // example, 50 before plus a 20-channel page gives 70 and "added 20".
                        val previousCount = channelsAdapter.itemCount
                        android.util.Log.d(TAG, "Adding ${result.channels.size} more channels to adapter (current count: $previousCount)")

                        // Log details of new channels
                        result.channels.take(3).forEachIndexed { index, channel ->
                            android.util.Log.d(TAG, "  New channel[$index]: id=${channel.id}, name=${channel.name}")
                        }

                        channelsAdapter.addMoreChannels(result.channels)

                        val newCount = channelsAdapter.itemCount
                        android.util.Log.d(TAG, "Adapter count after adding: $newCount (added ${newCount - previousCount} channels)")

                        // Also update the NewEpgTvFragment's channel list
                        val epgFragment = com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment.getCurrentInstance()
                        // The fragment is optional. When none is current, the channels still reach
                        // the dialog adapter, but the EPG list does not receive them.
                        if (epgFragment != null) {
                            android.util.Log.d(TAG, "Adding channels to NewEpgTvFragment")
                            epgFragment.rememberChannelsFromPlayer(result.channels)
                        } else {
                            android.util.Log.w(TAG, "No EPG fragment instance available")
                        }
                    } else {
                        android.util.Log.d(TAG, "No more channels available to load (hasMore=${result.hasMore})")
                    }
                } else {
                    android.util.Log.e(TAG, "No active provider ID found")
                }

            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error loading more channels for dialog", e)
                e.printStackTrace()
            } finally {
                isLoadingMoreChannels = false
                android.util.Log.d(TAG, "Finished loading more channels - isLoadingMoreChannels=$isLoadingMoreChannels")
            }
        }
    }

}
