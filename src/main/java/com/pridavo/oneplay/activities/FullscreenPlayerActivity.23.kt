/*
 * Pages channels into a fullscreen player's channel overlay in both directions, using an offline
 * EpgRepository built from the app database. loadMoreChannels appends the next page and
 * loadEarlierChannels prepends the previous one; each runs on the lifecycle scope, fetches on the
 * IO dispatcher and then updates the overlay, a local channelsList and its own offset and has-more
 * flags. The first forward load seeds the repository's offset from what NewEpgTvFragment has
 * already loaded, so paging continues where the guide left off. Each direction has its own
 * in-flight flag, so one append and one prepend can run at the same time.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.views.player.ChannelOverlayView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullscreenPlayerActivity : BaseActivity() {

    companion object {
    }

    /**
     * Left null until the first load in either direction creates it, and then reused for every
     * later page.
     */
    var channelsPaginationRepository: EpgRepository? = null
    
    // Channel list pagination state
    private var channelsList: ArrayList<Channel>? = null
    /**
     * Starts false, so loadMoreChannels returns at once until this is set true.
     */
    private var hasMoreChannels = false
    /**
     * Absolute index of the next channel to request, counted from the start of the category.
     */
    private var channelsOffset = 0
    private var isLoadingMoreChannels = false
    
    // Reference to the channel overlay view for updating channel list
    private lateinit var channelOverlay: ChannelOverlayView
    
    // Upward pagination: load earlier channels
    // channelStartOffset tracks the offset of the first loaded channel
    var channelStartOffset: Int = 0
    /**
     * Starts false, so loadEarlierChannels does nothing until this is set true, even when
     * channelStartOffset is positive.
     */
    private var hasEarlierChannels = false
    private var isLoadingEarlierChannels = false


    /**
     * Load the next page of channels and append it to the list.
     */
    private fun loadMoreChannels() {
        // Drops overlapping calls, for example from repeated scroll events, so the same page is
        // not requested twice.
        if (isLoadingMoreChannels || !hasMoreChannels) {
            return
        }
        
        // Set before launching so a second call made before the coroutine starts is rejected; the
        // finally block clears it on every exit.
        isLoadingMoreChannels = true

        lifecycleScope.launch {
            try {
                // An early return@launch still runs the finally block, so the loading flag cannot
                // stay stuck at true.
                val activeProvider = CustomProviderManager.getActiveProvider() ?: return@launch
                val providerId = activeProvider.id ?: return@launch
                val categoryId = NewEpgTvFragment.selectedCategoryId

                // Initialize pagination state from fragment on first load
                if(channelsPaginationRepository == null) {
                    channelsPaginationRepository = EpgRepository.offline(AppDatabase.getInstance(this@FullscreenPlayerActivity))

                    // Sync offset with what the fragment has currently loaded
                    val fragmentChannelCount = NewEpgTvFragment.currentChannels.size
                    val fragmentStartOffset = NewEpgTvFragment.channelStartOffset
                    // The next page starts right after the fragment's last channel, for example 50
                    // channels starting at offset 100 give an offset of 150.
                    channelsOffset = fragmentChannelCount + fragmentStartOffset

                    channelsPaginationRepository?.setPaginationOffset(providerId, categoryId, channelsOffset)

                    Log.d("FullscreenPlayerActivity", "Initialized pagination repo with offset=$channelsOffset (channels=$fragmentChannelCount, startOffset=$fragmentStartOffset)")
                }

                Log.d("FullscreenPlayerActivity", "Loading more channels - offset: $channelsOffset, category: $categoryId")
                
                // Load next page of channels
                val result = withContext(Dispatchers.IO) {
                    // Yields null only when the repository is null; the null check below treats
                    // that the same as an empty page.
                    channelsPaginationRepository?.loadMoreChannelsPage(this@FullscreenPlayerActivity, providerId, categoryId)
                }
                
                if (result != null && result.channels.isNotEmpty()) {
                    // Filter out duplicate channels before adding
                    val existingChannelIds = channelOverlay.getChannelIds()
                    // Channels already in the overlay are dropped by id, so overlapping pages
                    // never show a channel twice.
                    val uniqueChannels = result.channels.filter { it.id !in existingChannelIds }
                    
                    if (uniqueChannels.isNotEmpty()) {
                        // Add unique channels to the overlay
                        channelOverlay.addMoreChannels(uniqueChannels)
                        
                        // Add unique channels to our tracking list
                        if (channelsList == null) {
                            channelsList = ArrayList(uniqueChannels)
                        } else {
                            channelsList?.addAll(uniqueChannels)
                        }

                        // Update offset for next load (use unique count, not loaded count)
                        channelsOffset += uniqueChannels.size

                        val duplicatesFiltered = result.channels.size - uniqueChannels.size
                        Log.d("FullscreenPlayerActivity", "Loaded ${uniqueChannels.size} unique channels (${duplicatesFiltered} duplicates filtered), total: ${channelsList?.size}")
                    } else {
                        Log.d("FullscreenPlayerActivity", "All ${result.channels.size} loaded channels were duplicates, skipping")
                    }
                    
                    // Updated even when every channel was a duplicate, so paging can move past a
                    // page of repeats.
                    hasMoreChannels = result.hasMore
                    
                    // Also update the fragment's channel cache
                    NewEpgTvFragment.currentInstance?.rememberChannelsFromPlayer(result.channels)
                } else {
                    // An empty or missing page ends forward paging until something sets the flag
                    // true again.
                    hasMoreChannels = false
                    Log.d("FullscreenPlayerActivity", "No more channels to load")
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading more channels: ${e.message}", e)
            } finally {
                isLoadingMoreChannels = false
            }
        }
    }

    /**
     * Load the page of channels before the first loaded one.
     * Prepends channels to the list and adjusts startOffset accordingly.
     */
    private fun loadEarlierChannels() {
        // Offset 0 means the first channel of the category is already loaded, so there is nothing
        // earlier to fetch.
        if (isLoadingEarlierChannels || !hasEarlierChannels || channelStartOffset <= 0) {
            return
        }

        isLoadingEarlierChannels = true

        lifecycleScope.launch {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider() ?: return@launch
                val providerId = activeProvider.id ?: return@launch
                val categoryId = NewEpgTvFragment.selectedCategoryId

                // Initialize pagination repo if not yet set
                if (channelsPaginationRepository == null) {
                    // Unlike the forward path, no pagination offset is set on the repository here;
                    // the earlier page comes from whatever state the repository already holds.
                    channelsPaginationRepository = EpgRepository.offline(AppDatabase.getInstance(this@FullscreenPlayerActivity))
                }

                Log.d("FullscreenPlayerActivity", "Loading earlier channels - startOffset: $channelStartOffset, category: $categoryId")

                val result = withContext(Dispatchers.IO) {
                    channelsPaginationRepository?.loadEarlierChannelsPage(this@FullscreenPlayerActivity, providerId, categoryId)
                }

                if (result != null && result.channels.isNotEmpty()) {
                    // Calculate the new startOffset based on how many channels we loaded
                    val newStartOffset = channelStartOffset - result.channels.size

                    // Prepend channels to the overlay
                    channelOverlay.prependChannels(result.channels)

                    // Prepend to our tracking list
                    if (channelsList == null) {
                        channelsList = ArrayList(result.channels)
                    } else {
                        // Inserting at index 0 keeps the page's order ahead of the channels
                        // already held.
                        channelsList?.addAll(0, result.channels)
                    }

                    // Update state
                    channelStartOffset = newStartOffset
                    hasEarlierChannels = result.hasMore

                    // Tell the overlay whether earlier channels remain
                    channelOverlay.setHasEarlierChannels(hasEarlierChannels)

                    Log.d("FullscreenPlayerActivity", "Loaded ${result.channels.size} earlier channels, newStartOffset: $channelStartOffset, hasEarlier: $hasEarlierChannels")
                } else {
                    // The overlay is told as well, so it stops asking for earlier channels.
                    hasEarlierChannels = false
                    channelOverlay.setHasEarlierChannels(false)
                    Log.d("FullscreenPlayerActivity", "No earlier channels to load")
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading earlier channels: ${e.message}", e)
            } finally {
                // Cleared in finally so a failed or abandoned load still allows the next attempt.
                isLoadingEarlierChannels = false
            }
        }
    }
}
