/*
 * Switches fullscreen playback between live channels and shows the program currently airing on the
 * chosen channel. switchToPreviousChannel picks its channel list, filters out rapid repeat
 * requests and finds the previous channel, then passes it to switchToChannel. switchToChannel
 * clears all catchup, pause and retry state, asks for a PIN on adult channels when one is set,
 * starts live playback through the view model and updates the title views and info card. It then
 * starts coroutines that read the current program from the local EPG database and record the watch
 * for the active provider. A separate helper turns an aspect-ratio mode index into an ExoPlayer
 * resize mode.
 */
package com.pridavo.oneplay.activities

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.WatchHistoryManager
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullscreenPlayerActivity : BaseActivity() {

    companion object

    /**
     * Must be assigned before switchToChannel runs, because its first debug log reads
     * viewModel.player outside the try block.
     */
    lateinit var viewModel: FullscreenPlayerViewModel
    lateinit var tvTitle: TextView
    lateinit var tvSubtitle: TextView

    /**
     * switchToPreviousChannel does nothing while this is false, and switchToChannel always sets it
     * back to true.
     */
    var isLiveContent = false
    var contentType: String? = null
    private var isCatchupFromLive = false  // True when catchup was started from live TV
    private var isCurrentLiveProgramCatchup = false  // True when current live program is already available for catchup (past program)
    private var catchupOffsetSeconds = 0L
    var currentChannel: Channel? = null
    /**
     * Used only when NewEpgTvFragment.currentChannels is empty, so the fragment's list always wins
     * when it has entries.
     */
    private var channelsList: ArrayList<Channel>? = null
    private var sharedPlayer: SimpleExoPlayer? = null
    private var currentCatchupStreamUrl: String? = null  // Track current catchup stream URL for play/pause

    // Program-Watch-Mode: Track pause state
    var livePausedAtTime: Long = 0  // Position when paused (absolute timestamp in ms)
    var liveTotalPausedMs: Long = 0  // Total time spent paused

    // Program-Watch-Mode: Track error retry count
    var errorRetryCount: Int = 0
    /**
     * Together these let a switch request loadEarlierChannels only once the current index is 10 or
     * lower and no earlier load is still running.
     */
    private var hasEarlierChannels = false
    private var isLoadingEarlierChannels = false
    /**
     * Set to true at the start of switchToChannel and cleared 200 ms later by a posted main-looper
     * task, so it works with lastChannelSwitchTime to filter out repeated requests.
     */
    private var isSwitchingChannel = false
    private var lastChannelSwitchTime = 0L

    // Catchup program navigation (for mid-program previous/next)
    private var catchupPrograms: List<Program> = emptyList()
    /**
     * A value of -1 means no catchup program is selected, and switchToChannel always resets it to
     * -1.
     */
    private var currentCatchupProgramIndex: Int = -1  // Index of current program in list
    var isLoadingCatchupProgram = false  // Track if we're loading a new catchup program

    private fun switchToPreviousChannel() {
        if (!isLiveContent) return

        // Debouncing check
        val currentTime = System.currentTimeMillis()
        // Example: after a switch at t=1000 ms, a request at t=1150 is dropped because 150 < 200,
        // while a request at t=1250 goes through once the posted task has cleared
        // isSwitchingChannel.
        if (isSwitchingChannel || currentTime - lastChannelSwitchTime < 200) {
            Log.d("FullscreenPlayerActivity", "Ignoring rapid channel switch request (debouncing)")
            return
        }

        // Channel source with fallback: prefer the fragment's current channel list,
        // otherwise use channelsList
        val channels = NewEpgTvFragment.currentChannels.takeIf { it.isNotEmpty() }
            ?: channelsList
            ?: emptyList()
        if (channels.isEmpty()) {
            Log.d("FullscreenPlayerActivity", "No channels available for switching")
            return
        }

        val currentIndex = channels.indexOfFirst { it.id == currentChannel?.id }
        // When the current channel is not in the list, playback jumps to the first channel instead
        // of ignoring the request.
        if (currentIndex == -1) {
            Log.d("FullscreenPlayerActivity", "Current channel not found in channels list")
            switchToChannel(channels[0])
            return
        }

        // Get previous channel; stop at the start of the list
        val previousIndex = if (currentIndex > 0) {
            currentIndex - 1
        } else {
            Log.d("FullscreenPlayerActivity", "Already at the first channel, not wrapping around")
            return
        }
        val previousChannel = channels[previousIndex]

        // Trigger silent background load if approaching start of list
        if (currentIndex <= 10 && hasEarlierChannels && !isLoadingEarlierChannels) {
            Log.d("FullscreenPlayerActivity", "Approaching start of channel list (index: $currentIndex), loading earlier...")
            loadEarlierChannels()
        }

        Log.d("FullscreenPlayerActivity", "Switching to previous channel: ${previousChannel.name} (index: $previousIndex)")
        switchToChannel(previousChannel)
    }

    private fun switchToChannel(channel: Channel) {
        Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] switchToChannel: channel=${channel.name}, sharedPlayer=${sharedPlayer?.hashCode()}, sharedIsPlaying=${sharedPlayer?.isPlaying}, viewModelPlayer=${viewModel.player.hashCode()}, viewModelIsPlaying=${viewModel.player.isPlaying}")

        // Reset catchup state when switching channels
        isCatchupFromLive = false
        catchupOffsetSeconds = 0L
        clearPendingCatchupSeek()
        clearCatchupLiveReference("switchToChannel")
        isCurrentLiveProgramCatchup = false  // Reset program-watch-mode indicator
        catchupPrograms = emptyList()  // Clear catchup program list
        currentCatchupProgramIndex = -1  // Reset catchup program index
        isLoadingCatchupProgram = false  // Reset loading flag
        isLiveContent = true  // Explicitly set to true for channel switching
        contentType = "live"  // Reset content type
        currentCatchupStreamUrl = null  // Clear catchup URL
        updateCatchupTimeshiftIndicator()  // Hide program-watch indicator

        // Program-Watch-Mode: Reset pause tracking
        livePausedAtTime = 0
        liveTotalPausedMs = 0

        // Set guard flag and timestamp for debouncing
        isSwitchingChannel = true
        lastChannelSwitchTime = System.currentTimeMillis()
        // Reset error retry count for new channel
        errorRetryCount = 0

        showLoadingIndicator(true)

        // The state reset and the loading indicator above have already happened before the PIN
        // check. Because the PIN branch returns inside try, the finally block still schedules
        // clearing of the switching flag, while currentChannel and the titles stay unchanged.
        try {
            // Check if new channel requires PIN
            if (channel.isAdult && PinManager.isPinSet()) {
                // Show PIN dialog before switching to adult channel
                showPinEntryDialogForChannelChange(channel)
                return // Don't switch yet - wait for PIN entry
            }

            // Playback starts before currentChannel is assigned. If playLiveChannel throws,
            // currentChannel keeps the old channel even though the catchup state was already
            // cleared.
            viewModel.playLiveChannel(channel)
            currentChannel = channel
            tvTitle.text = channel.name
            tvSubtitle.text = "Live Stream"

            // Immediately show channel info for instant feedback
            updateProgramInfoCard(
                channelName = channel.name,
                channelLogo = channel.logo,
                programTitle = null
            )

            loadFavoriteStatus()

            // Update ActivePlayerManager with channel info, then fetch program info
            Log.d("FullscreenPlayerActivity", ">>> switchToChannel: Calling ActivePlayerManager.updateChannelInfo for ${channel.name}")
            // The channel is passed with no program at first. fetchCurrentProgramForChannel fills
            // in the program title on the info card later, and it runs asynchronously.
            ActivePlayerManager.updateChannelInfo(channel, null)
            fetchCurrentProgramForChannel(channel)

            // Record channel watch in history
            recordChannelWatch(channel)
        } catch (e: Exception) {
            Log.e("FullscreenPlayerActivity", "Error switching channel: ${e.message}", e)
            showToast(getString(R.string.toast_error_switching_channel))
        } finally {
            // Clear flag after a small delay to ensure debouncing works
            Handler(Looper.getMainLooper()).postDelayed({
                isSwitchingChannel = false
            }, 200)
        }
    }

    private fun recordChannelWatch(channel: Channel) {
        // Returns quietly when there is no active provider. Errors are only logged, so a failed
        // history write never interrupts playback.
        lifecycleScope.launch {
            try {
                val currentProvider = CustomProviderManager.getActiveProvider()
                val providerId = currentProvider?.id ?: return@launch
                WatchHistoryManager.recordChannelWatch(this@FullscreenPlayerActivity, providerId, channel.id)
                Log.d("FullscreenPlayerActivity", "Recorded channel watch: ${channel.name}")
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error recording channel watch: ${e.message}", e)
            }
        }
    }

    // Fetch current program info for a channel and display it
    private fun fetchCurrentProgramForChannel(channel: Channel) {
        // Runs in lifecycleScope, so the lookup is cancelled if the activity is destroyed. An
        // update for one channel may arrive after a later switch has already shown another
        // channel.
        lifecycleScope.launch {
            try {
                // Get current provider ID
                val currentProvider = CustomProviderManager.getActiveProvider()
                val providerId = currentProvider?.id ?: return@launch
                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                // Offline-only EPG repository backed by the local database
                val epgRepository = EpgRepository.offline(db)

                // Get programs for the channel from the database
                val programs = epgRepository.getProgramsForChannelFromDatabase(providerId, channel.id)
                val now = Date()
                // A missing start counts as 0 and a missing end as Long.MAX_VALUE, and the end is
                // exclusive. A 10:00–11:00 program is therefore not current at exactly 11:00, and
                // find returns the first match in list order.
                val currentProgram = programs.find {
                    val start = it.startTime?.time ?: 0L
                    val end = it.endTime?.time ?: Long.MAX_VALUE
                    now.time in start until end
                }
                val nextProgram = programs.find {
                    val start = it.startTime?.time ?: 0L
                    start > now.time
                }

                // The card is updated on the main thread. When no program matches, a null title is
                // passed along with the channel name and logo.
                withContext(Dispatchers.Main) {
                    updateProgramInfoCard(channel.name, channel.logo, currentProgram?.title)
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error fetching program info for channel ${channel.name}: ${e.message}", e)
            }
        }
    }

    private fun getResizeModeForAspectRatio(aspectRatioMode: Int): Int {
        // Any index outside 0–4, such as 7 or -1, falls back to RESIZE_MODE_FIT, the same as 0.
        return when (aspectRatioMode) {
            0 -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            1 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            2 -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            3 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            4 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    private data class DateInfo(val displayDate: String, val fullDate: String)

}
