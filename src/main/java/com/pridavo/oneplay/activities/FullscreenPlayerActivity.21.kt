/*
 * Shows a fading channel-info overlay with the current and next programme guide entry for a
 * channel, and pages more channels from the local database into the channel list. showChannelInfo
 * and hideChannelInfo share one pending runnable on a main-looper handler, so each new show
 * cancels the earlier timer before posting its own. loadMoreChannelsFromDatabase moves
 * channelsOffset forward by the rows it gets back and keeps the in-memory list and the adapter in
 * step. Both database reads run in lifecycleScope coroutines, keyed by the active provider's id.
 */
package com.pridavo.oneplay.activities

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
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
    }
    
    // Channel data
    private var channelsList: ArrayList<Channel>? = null
    
    // UI Components for channel list
    private lateinit var channelInfoOverlay: View
    private lateinit var ivChannelLogoOverlay: ImageView
    private lateinit var tvChannelNameOverlay: TextView
    private lateinit var currentProgramContainer: View
    private lateinit var nextProgramContainer: View
    
    // Auto-hide runnables
    private var hideChannelInfoRunnable: Runnable? = null
    
    // Handlers
    private val hideChannelInfoHandler = Handler(Looper.getMainLooper())
    
    // Timeout intervals (in milliseconds)
    private val CHANNEL_INFO_TIMEOUT = AppConstants.ChannelList.INFO_DISPLAY_DURATION.toLong()
    
    // Adapter for channel list
    private var channelListAdapter: ChannelListAdapter? = null
    
    // Pagination for loading more channels
    private var channelsOffset = 0
    /**
     * Used as the row limit for every page query, so a page returns at most this many channels.
     */
    private val channelsPageSize = AppConstants.Pagination.DEFAULT_PAGE_SIZE
    /**
     * Set while a page query is running so that later calls return early instead of asking for the
     * same offset again.
     */
    private var isLoadingMoreChannels = false
    
    /**
     * Shows the logo and name at once, then fills the programme rows from the database before
     * fading the overlay in and restarting the auto-hide timer.
     */
    private fun showChannelInfo(channel: Channel) {
        lifecycleScope.launch {
            try {
                // Cancel any existing auto-hide channel info
                hideChannelInfoRunnable?.let { hideChannelInfoHandler.removeCallbacks(it) }
                
                // Update channel info with logo using Glide - сразу показываем без ожидания EPG
                Glide.with(this@FullscreenPlayerActivity)
                    .load(channel.logo)
                    .placeholder(R.drawable.notfound)
                    .error(R.drawable.notfound)
                    .into(ivChannelLogoOverlay)
                
                // A channel with a null name gets a fixed label instead of an empty field.
                tvChannelNameOverlay.text = channel.name ?: "Unknown Channel"
                
                val activeProvider = CustomProviderManager.getActiveProvider()
                val providerId = activeProvider?.id
                
                // With no active provider, both programme rows are hidden so they don't keep the
                // previous channel's data.
                if (providerId != null) {
                    // Load current and next programs from database
                    val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                    val epgRepository = EpgRepository.offline(database)
                    
                    val programs = epgRepository.getProgramsForChannelFromDatabase(providerId, channel.id)
                    val now = System.currentTimeMillis()
                    
                    // A missing start counts as 0 and a missing end as Long.MAX_VALUE, so a
                    // programme with no times matches any moment. The end is exclusive: for
                    // 10:00–11:00, now at 10:30 matches, but at 11:00 it does not.
                    val currentProgram = programs.find { program ->
                        val startTime = program.startTime?.time ?: 0L
                        val endTime = program.endTime?.time ?: Long.MAX_VALUE
                        now >= startTime && now < endTime
                    }
                    
                    // Takes the first programme in list order that starts after now. A programme
                    // with no start time counts as 0, so it is never picked.
                    val nextProgram = programs.find { program ->
                        val startTime = program.startTime?.time ?: 0L
                        startTime > now
                    }
                    
                    // Обновляем UI с результатами
                    withContext(Dispatchers.Main) {
                        updateProgramInfo(now, currentProgram, nextProgram)
                    }
                } else {
                    currentProgramContainer.visibility = View.GONE
                    nextProgramContainer.visibility = View.GONE
                }
                
                // Show channel info overlay
                channelInfoOverlay.visibility = View.VISIBLE
                // Alpha is set to 0 first so the 300 ms fade always starts from fully transparent,
                // even if the overlay was already showing.
                channelInfoOverlay.alpha = 0f
                channelInfoOverlay.animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .start()
                
                // Auto-hide after timeout
                hideChannelInfoRunnable = Runnable { hideChannelInfo() }
                // The runnable is kept in a field so a later show or cancelHideChannelInfo can
                // remove it before it fires.
                hideChannelInfoHandler.postDelayed(
                    hideChannelInfoRunnable!!,
                    CHANNEL_INFO_TIMEOUT
                )
                
            } catch (e: Exception) {
                // Failures are only logged, and the overlay keeps whatever state it had reached.
                Log.e("FullscreenPlayerActivity", "Error showing channel info", e)
            }
        }
    }
    
    /**
     * Visibility is set to GONE only in the end action, so the overlay fades out over 300 ms
     * before it stops taking up layout space.
     */
    private fun hideChannelInfo() {
        channelInfoOverlay.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                channelInfoOverlay.visibility = View.GONE
            }
            .start()
    }
    
    /**
     * Drops the pending auto-hide without hiding the overlay, so it stays visible until something
     * hides it.
     */
    private fun cancelHideChannelInfo() {
        hideChannelInfoRunnable?.let {
            hideChannelInfoHandler.removeCallbacks(it)
            hideChannelInfoRunnable = null
        }
    }
    
    private fun loadMoreChannelsFromDatabase() {
        if (isLoadingMoreChannels) {
            return
        }
        
        lifecycleScope.launch {
            try {
                isLoadingMoreChannels = true
                Log.d("FullscreenPlayerActivity", "Loading more channels from database - offset: $channelsOffset")
                
                val activeProvider = CustomProviderManager.getActiveProvider()
                val providerId = activeProvider?.id
                if (providerId != null) {
                    val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                    val epgRepository = EpgRepository.offline(database)
                    
                    // Each query continues at the running offset. For example, with offset 0, a
                    // full page of 50 moves the offset to 50, and a short page of 20 after that
                    // moves it to 70.
                    val moreChannels = epgRepository.getChannelsFromDatabase(
                        providerId, 
                        null,
                        channelsPageSize, 
                        channelsOffset
                    )
                    
                    // An empty result leaves the offset unchanged, so a later call asks for the
                    // same offset again.
                    if (moreChannels.isNotEmpty()) {
                        channelsOffset += moreChannels.size
                        // If channelsList is null, the addition is skipped, but the adapter still
                        // gets the new rows.
                        channelsList?.addAll(moreChannels)
                        channelListAdapter?.addMoreChannels(moreChannels)
                        
                        Log.d("FullscreenPlayerActivity", "Loaded ${moreChannels.size} more channels. Total: ${channelsList?.size}, offset: $channelsOffset")
                    } else {
                        Log.d("FullscreenPlayerActivity", "No more channels to load")
                    }
                } else {
                    Log.w("FullscreenPlayerActivity", "No active provider for loading more channels")
                    isLoadingMoreChannels = false
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading more channels", e)
                // Besides the log entry, the user sees a toast on failure.
                showToast(getString(R.string.toast_error_loading_channels))
            } finally {
                // Runs on every path, so the guard is cleared after success, an empty page, a
                // missing provider or an exception.
                isLoadingMoreChannels = false
            }
        }
    }
}
