/*
 * Pages channels into the player's channel overlay in both directions. Data is fetched from an
 * EpgRepository on the IO dispatcher, and the results are applied back on the lifecycle scope's
 * main thread. Forward loading appends channels, skips ones the overlay already shows, grows a
 * running offset and hands the batch to the current EPG grid fragment. Backward loading prepends
 * channels and moves a start offset down toward zero. Each direction has its own in-flight flag
 * and has-more flag, so a second request in the same direction is refused until the first one
 * finishes.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.views.player.ChannelOverlayView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullscreenPlayerActivity : BaseActivity() {

    // Channel pagination
    private var channelsPaginationRepository: EpgRepository? = null
    /**
     * Grows only by the number of unique channels actually appended to the overlay, not by the raw
     * page size.
     */
    private var channelsOffset: Int = 0
    /**
     * Starts false, so forward loading does nothing until this flag is set to true.
     */
    private var hasMoreChannels: Boolean = false
    /**
     * Set before the coroutine launches and cleared in its finally block, so an early return or an
     * exception still allows the next load.
     */
    private var isLoadingMoreChannels: Boolean = false

    // Channel start offset - current position of the first channel in the list
    private var channelStartOffset: Int = 0
    /**
     * Guards backward loading the same way the forward flag does, independently of it.
     */
    private var isLoadingEarlierChannels: Boolean = false
    private var hasEarlierChannels: Boolean = false
    /**
     * Both loaders touch this property, so it must be assigned before either one runs, or the
     * access throws.
     */
    private lateinit var channelOverlay: ChannelOverlayView

    private fun loadMoreChannelsForOverlay() {
        if (isLoadingMoreChannels || !hasMoreChannels) {
            Log.d(TAG, "Skip load more: loading=$isLoadingMoreChannels, hasMore=$hasMoreChannels")
            return
        }

        // Set synchronously so that a second call made before the coroutine starts is also
        // refused.
        isLoadingMoreChannels = true
        lifecycleScope.launch {
            try {
                val repo = channelsPaginationRepository
                if (repo == null) {
                    return@launch
                }

                // Returning here leaves hasMoreChannels unchanged, so a later call tries again
                // once a provider is active.
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    return@launch
                }

                val categoryId = NewEpgTvFragment.selectedCategoryId
                Log.d(TAG, "Loading more channels for overlay - offset: $channelsOffset, category: $categoryId")

                // Only the repository call runs on IO; execution resumes on the main thread, so
                // the overlay and fragment updates that follow run on the UI thread.
                val result = withContext(Dispatchers.IO) {
                    repo.loadMoreChannels(categoryId, provider)
                }

                if (result.channels.isNotEmpty()) {
                    // Attach programs to channels for display
                    val channelsWithPrograms = attachCurrentProgramsToChannels(result.channels, result.programsMap)
                    
                    // Filter out any duplicates that might already be in the overlay
                    val existingOverlayIds = channelOverlay.getChannelIds()
                    // For example, a page of 20 channels with 5 already in the overlay adds 15
                    // channels and advances channelsOffset by 15.
                    val uniqueChannels = channelsWithPrograms.filter { it.id !in existingOverlayIds }
                    
                    if (uniqueChannels.isNotEmpty()) {
                        // Add to overlay
                        channelOverlay.addMoreChannels(uniqueChannels)
                        channelsOffset += uniqueChannels.size
                        Log.d(TAG, "Loaded ${uniqueChannels.size} unique channels (${result.channels.size - uniqueChannels.size} duplicates filtered), offset: $channelsOffset")
                    } else {
                        Log.d(TAG, "All ${result.channels.size} channels already in overlay, skipping")
                    }
                    
                    // Taken from the result even when every channel was a duplicate, so a page
                    // made up only of duplicates does not stop paging.
                    hasMoreChannels = result.hasMore

                    // Sync channels with EPG grid fragment
                    // Pass all channels, including duplicates
                    val fragment = NewEpgTvFragment.currentInstance
                    if (fragment != null) {
                        Log.d(TAG, "Syncing ${result.channels.size} overlay channels with EPG")
                        // The fragment receives the whole page with programs attached, including
                        // channels the overlay skipped as duplicates.
                        fragment.rememberChannelsFromPlayer(channelsWithPrograms)
                    } else {
                        Log.w(TAG, "No EPG fragment instance available for sync")
                    }
                } else {
                    // An empty page ends forward paging; only setting the flag back to true
                    // resumes it.
                    hasMoreChannels = false
                    Log.d(TAG, "No more channels to load")
                }
            } catch (e: Exception) {
                // Errors are only logged and the has-more flag is left as it was, so the next
                // trigger retries the same load.
                Log.e(TAG, "Error loading more channels", e)
            } finally {
                isLoadingMoreChannels = false
            }
        }
    }

    /**
     * Load earlier channels (prepend at beginning) for the channel overlay.
     */
    private fun loadEarlierChannelsForOverlay() {
        Log.d(TAG, "loadEarlierChannelsForOverlay called - loading=$isLoadingEarlierChannels, hasEarlier=$hasEarlierChannels, startOffset=$channelStartOffset")
        
        // A start offset of zero or less means the overlay already begins at the first channel.
        if (isLoadingEarlierChannels || !hasEarlierChannels || channelStartOffset <= 0) {
            Log.d(TAG, "SKIP load earlier: loading=$isLoadingEarlierChannels, hasEarlier=$hasEarlierChannels, startOffset=$channelStartOffset")
            // Runs on every skip so the overlay is released from its pending load-earlier state
            // even though no request is made.
            channelOverlay.resetLoadEarlierState()
            return
        }

        isLoadingEarlierChannels = true
        Log.d(TAG, ">>> STARTING load earlier channels for overlay")
        
        lifecycleScope.launch {
            try {
                val repo = channelsPaginationRepository
                if (repo == null) {
                    Log.e(TAG, "loadEarlierChannelsForOverlay: epgRepository is null!")
                    return@launch
                }

                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    Log.e(TAG, "loadEarlierChannelsForOverlay: activeProvider is null!")
                    return@launch
                }

                val categoryId = NewEpgTvFragment.selectedCategoryId
                Log.d(TAG, "Loading earlier channels for overlay - startOffset: $channelStartOffset, category: $categoryId, provider: ${provider.id}")

                val result = withContext(Dispatchers.IO) {
                    repo.loadEarlierChannels(channelStartOffset, categoryId, provider)
                }
                
                Log.d(TAG, "loadEarlierChannels result: ${result.channels.size} channels, hasMore=${result.hasMore}")

                if (result.channels.isNotEmpty()) {
                    // Attach programs to channels for display
                    val channelsWithPrograms = attachCurrentProgramsToChannels(result.channels, result.programsMap)
                    
                    // Uses the raw page size with no duplicate filtering; for example, a start
                    // offset of 30 and 20 returned channels gives 10.
                    val newStartOffset = channelStartOffset - result.channels.size
                    Log.d(TAG, "Prepending ${result.channels.size} channels to overlay, newStartOffset=$newStartOffset")
                    
                    // Prepend to overlay
                    channelOverlay.prependChannels(channelsWithPrograms)
                    channelStartOffset = newStartOffset
                    hasEarlierChannels = result.hasMore
                    // Keeps the overlay's own flag in step, so it knows whether to ask for earlier
                    // channels again.
                    channelOverlay.setHasEarlierChannels(hasEarlierChannels)
                    
                    Log.d(TAG, "DONE: Loaded ${result.channels.size} earlier channels, new startOffset: $channelStartOffset, hasEarlier: $hasEarlierChannels")
                } else {
                    // An empty result stops backward paging in both the activity and the overlay.
                    hasEarlierChannels = false
                    channelOverlay.setHasEarlierChannels(false)
                    Log.d(TAG, "No earlier channels to load (empty result)")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading earlier channels for overlay", e)
            } finally {
                // Cleared in all cases, including an early return or an exception, so backward
                // loading can be triggered again.
                isLoadingEarlierChannels = false
                Log.d(TAG, "loadEarlierChannelsForOverlay finished, isLoadingEarlierChannels=$isLoadingEarlierChannels")
            }
        }
    }

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }
}
