/*
 * Runs fullscreen playback and decides how playback ends: either a plain finish, or a handover of
 * the live ExoPlayer to ActivePlayerManager so a preview screen can take it over. PIN dialogs gate
 * restricted channels and catchup, and their outcomes either start playback through the view model
 * or close the activity with the current channel id as the result. Next-channel switching reads
 * the channel list from the EPG fragment and asks for more channels near its end. Teardown in
 * onDestroy cancels pending jobs, callbacks, dialogs, listeners and the wake lock before calling
 * the superclass.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel
import com.pridavo.oneplay.views.CatchupPlayerView

/**
 * Playback itself goes through FullscreenPlayerViewModel or an externally shared SimpleExoPlayer,
 * and the activity keeps the state needed to hand that player back on exit.
 */
class FullscreenPlayerActivity : BaseActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var viewModel: FullscreenPlayerViewModel
    private lateinit var tvTitle: TextView
    private lateinit var tvSubtitle: TextView
    private var contentType: String? = null
    private var currentChannel: Channel? = null
    private var currentProgram: com.pridavo.oneplay.models.Program? = null
    private var isLiveContent: Boolean = false
    /**
     * Program start and end are kept in milliseconds and are passed unchanged to the return
     * handover as programStartMs and programEndMs.
     */
    private var programStartTime: Long = 0L
    private var programEndTime: Long = 0L
    /**
     * Cancelled in onDestroy so a program overlay load still in progress does not outlive the
     * activity.
     */
    private var overlayProgramsJob: kotlinx.coroutines.Job? = null
    private var recoveryDialog: AlertDialog? = null

    // Catchup player properties
    private var catchupDurationMinutes: Int = 0
    private var catchupOffsetSeconds: Long = 0  // Offset in seconds to start playback at
    private var isCatchupFromLive: Boolean = false  // Whether catchup was launched from live TV

    // Return transition tracking
    private var isReturningToPreview: Boolean = false
    /**
     * finish() reads this to choose a plain exit or a player handover; when it is false, the
     * player is never given to ActivePlayerManager.
     */
    private var hasPreviewToReturnTo: Boolean = false

    /**
     * The checks run in a fixed order: mobile layout, then no preview, then a transition already
     * running, then shared player versus internal player. isReturningToPreview is set only after
     * the first two checks pass, so it also stays true when neither player branch runs.
     */
    override fun finish() {
        if (isMobileLayout()) {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): mobile layout - clean finish without return transition")
            super.finish()
            return
        }

        // Only store for return transition if we have a preview to return to
        if (!hasPreviewToReturnTo) {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): no preview to return to - normal cleanup")
            super.finish()
            return
        }

        // This is set before the transition check, so it is true even when the handover below is
        // skipped.
        isReturningToPreview = true

        // Skip player prep if a transition is already in progress
        if (ActivePlayerManager.isTransitioning()) {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): skipping player prep - already transitioning")
            super.finish()
            return
        }

        // Shared player - store for return transition
        if (isUsingSharedPlayer && sharedPlayer != null) {
            Log.d("FullscreenPlayerActivity", "Preparing shared player for return transition to preview")
            playerListener?.let {
                sharedPlayer?.removeListener(it)
                Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): removed listener from sharedPlayer")
            }
            // The third value, contentIdToRestart, is preferred over the channel id when it is
            // non-null. For example, a null value with channel id "42" hands over "42".
            val (p2pManager, p2pContentId, contentIdToRestart) = viewModel.transferP2POut()
            viewModel.setExternalPlayer(null)
            playerView.player = null
            ActivePlayerManager.prepareForReturnTransition(
                player = sharedPlayer!!,
                channel = currentChannel,
                program = currentProgram,
                isCatchupFromLive = isCatchupFromLive,
                catchupDurationMinutes = catchupDurationMinutes,
                currentCatchupProgramIndex = currentCatchupProgramIndex,
                playbackOffsetSeconds = catchupOffsetSeconds,
                programStartMs = programStartTime,
                programEndMs = programEndTime,
                p2pManager = p2pManager,
                p2pContentId = p2pContentId,
                contentId = contentIdToRestart ?: currentChannel?.id
            )
            // Drop the local reference only after the player has been handed over
            sharedPlayer = null
        }
        // Internal player - store for return transition
        else if (currentChannel != null) {
            // In this branch the handed-over catchup flag comes from !isLiveContent and not from
            // the isCatchupFromLive field. For example, a non-live program reports true even when
            // the field is false.
            val isCatchup = !isLiveContent
            Log.d("FullscreenPlayerActivity", "Preparing ${if (isCatchup) "catchup" else "live"} player for return transition to preview")
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] finish(): storing INTERNAL player for return transition, player=${viewModel.player.hashCode()}, isPlaying=${viewModel.player.isPlaying}, isLiveContent=$isLiveContent, contentType=${contentType}")
            playerListener?.let {
                viewModel.player.removeListener(it)
                Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): removed listener from internal player")
            }
            val (p2pManager, p2pContentId, contentIdToRestart) = viewModel.transferP2POut()
            // Marking the internal player as shared before the handover stops the view model from
            // treating it as its own player from this point on.
            viewModel.markInternalPlayerAsShared()
            playerView.player = null
            ActivePlayerManager.prepareForReturnTransition(
                player = viewModel.player,
                channel = currentChannel,
                program = currentProgram,
                isCatchupFromLive = isCatchup,
                catchupDurationMinutes = catchupDurationMinutes,
                currentCatchupProgramIndex = currentCatchupProgramIndex,
                playbackOffsetSeconds = catchupOffsetSeconds,
                programStartMs = programStartTime,
                programEndMs = programEndTime,
                p2pManager = p2pManager,
                p2pContentId = p2pContentId,
                contentId = contentIdToRestart ?: currentChannel?.id
            )
        }

        super.finish()
    }

    // Player listener
    private var playerListener: Player.Listener? = null

    /**
     * Read by switchToNextChannel together with lastChannelSwitchTime to reject switch requests
     * that arrive while a switch is running or too close after the last one.
     */
    private var isSwitchingChannel: Boolean = false

    private var lastChannelSwitchTime: Long = 0

    // Pending channel focus callback
    private val channelFocusHandler = android.os.Handler(android.os.Looper.getMainLooper())
    /**
     * Kept so onDestroy can remove the pending channel focus callback from the main-thread
     * handler.
     */
    private var channelFocusRunnable: Runnable? = null

    // EPG loading for more channels
    private var isLoadingMoreChannels: Boolean = false

    // Channel list dialog
    private var channelListDialog: android.app.Dialog? = null

    // EPG channels listener, removed in onDestroy
    private var channelsAddedListener: NewEpgTvFragment.OnChannelsAddedListener? = null

    // Catchup navigation properties
    private var currentCatchupProgramIndex: Int = 0
    /**
     * Used only when NewEpgTvFragment reports no current channels.
     */
    private var channelsList: ArrayList<Channel>? = null

    // Shared player mode support
    private var isUsingSharedPlayer: Boolean = false
    private var sharedPlayer: SimpleExoPlayer? = null  // Local reference for cleanup

    /**
     * Only the program overlay job, the recovery dialog, the handler callback, the channel list
     * dialog and the EPG listener are cleared here. The player is not released in this method.
     */
    override fun onDestroy() {
        // Cancel any pending program overlay load to prevent memory leak
        overlayProgramsJob?.cancel()

        // Dismiss recovery dialog to prevent window leak if destroyed during dialog display
        recoveryDialog?.dismiss()
        recoveryDialog = null

        // The log records whether a shared player was in use, which shows whether finish() could
        // have handed it over.
        RemoteLogger.player("activity_destroyed", mapOf(
            "content_type" to contentType,
            "using_shared_player" to isUsingSharedPlayer
        ))

        // ===== DIAGNOSTIC =====
        val sharedPlayerHash = sharedPlayer?.hashCode()
        val sharedIsPlaying = sharedPlayer?.isPlaying

        android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onDestroy: sharedPlayer=$sharedPlayerHash, sharedIsPlaying=$sharedIsPlaying, isUsingSharedPlayer=$isUsingSharedPlayer, isTransitioning=${ActivePlayerManager.isTransitioning()}")
        // ===== END DIAGNOSTIC =====

        stopProgressUpdates()
        cancelHideControls()
        cancelHideChannelInfo()
        // Cleanup channel focus callback to prevent memory leaks
        channelFocusRunnable?.let { channelFocusHandler.removeCallbacks(it) }
        // Cleanup channel list dialog
        channelListDialog?.dismiss()
        // Cleanup EPG channels listener
        channelsAddedListener?.let {
            // The listener is removed only when an EPG fragment instance exists. The reference is
            // cleared either way, so it is never removed twice.
            NewEpgTvFragment.getCurrentInstance()?.removeChannelsAddedListener(it)
            channelsAddedListener = null
        }
        // Release wake lock as safety net
        com.pridavo.oneplay.utils.WakeLockManager.releaseWakeLock("FullscreenPlayer-Cleanup")
        Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onDestroy: cleanup complete, calling super.onDestroy()")
        super.onDestroy()
    }

    /**
     * This override stops only catchup players, so any preview player held elsewhere keeps
     * playing. Any exception is logged and never reaches the caller.
     */
    override fun stopAllPlayersAndCleanup() {
        // Stop catchup players, but preserve preview playback
        try {
            CatchupPlayerView.stopAllPlayers()
            Log.d("FullscreenPlayerActivity", "Cleanup complete - preview playback preserved")
        } catch (e: Exception) {
            Log.e("FullscreenPlayerActivity", "Error during cleanup", e)
        }
    }

    /**
     * On success the channel plays. Both failure and cancel close the activity with RESULT_OK and
     * the id of the channel that was current, and the extra is left out when there was none.
     */
    private fun showPinEntryDialogForInitialChannel(channel: Channel) {
        try {
            val pinEntryDialog = com.pridavo.oneplay.ui.PinEntryDialog.newInstance()

            pinEntryDialog.setPinEntryListener(object : com.pridavo.oneplay.ui.PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    // PIN verified - play the channel
                    viewModel.playLiveChannel(channel)
                }

                override fun onPinFailed() {
                    // PIN failed - return with current channel
                    val resultIntent = android.content.Intent()
                    currentChannel?.let { currentChannel ->
                        resultIntent.putExtra("result_channel_id", currentChannel.id)
                    }
                    setResult(android.app.Activity.RESULT_OK, resultIntent)
                    finish()
                }

                override fun onPinCancelled() {
                    // User cancelled - return with current channel
                    val resultIntent = android.content.Intent()
                    currentChannel?.let { currentChannel ->
                        resultIntent.putExtra("result_channel_id", currentChannel.id)
                    }
                    setResult(android.app.Activity.RESULT_OK, resultIntent)
                    finish()
                }
            })

            pinEntryDialog.show(supportFragmentManager, "PinEntryDialog")
        } catch (e: Exception) {
            android.util.Log.e("FullscreenPlayerActivity", "Error showing PIN dialog for initial channel: ${e.message}", e)
        }
    }

    /**
     * A verified PIN starts the catchup URL. Cancel closes the activity with the current channel
     * id as the result. onPinFailed has an empty body, so a failed PIN neither plays nor closes.
     */
    private fun showPinEntryDialogForCatchup(catchupUrl: String) {
        try {
            val pinEntryDialog = com.pridavo.oneplay.ui.PinEntryDialog.newInstance()

            pinEntryDialog.setPinEntryListener(object : com.pridavo.oneplay.ui.PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    // PIN verified - start the catchup
                    playCatchupUrl(catchupUrl)
                }

                override fun onPinFailed() {
                }

                override fun onPinCancelled() {
                    // User cancelled - return with current channel
                    val resultIntent = android.content.Intent()
                    currentChannel?.let { currentChannel ->
                        resultIntent.putExtra("result_channel_id", currentChannel.id)
                    }
                    setResult(android.app.Activity.RESULT_OK, resultIntent)
                    finish()
                }
            })

            pinEntryDialog.show(supportFragmentManager, "PinEntryDialog")
        } catch (e: Exception) {
            android.util.Log.e("FullscreenPlayerActivity", "Error showing PIN dialog for catchup: ${e.message}", e)
        }
    }

    /**
     * After a verified PIN, playback starts before the current channel, title, subtitle and info
     * card are updated, and then the watch is recorded. Failure and cancel leave the existing
     * channel playing.
     */
    private fun showPinEntryDialogForChannelChange(channel: Channel) {
        try {
            val pinEntryDialog = com.pridavo.oneplay.ui.PinEntryDialog.newInstance()

            pinEntryDialog.setPinEntryListener(object : com.pridavo.oneplay.ui.PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    // PIN verified - play the channel
                    viewModel.playLiveChannel(channel)
                    currentChannel = channel
                    tvTitle.text = channel.name
                    tvSubtitle.text = "Live Stream"
                    // Update program info card for new channel
                    updateProgramInfoCard(channel.name, channel.logo, null)
                    // Record the channel watch
                    recordChannelWatch(channel)
                }

                override fun onPinFailed() {
                    // Just stay on current channel
                }

                override fun onPinCancelled() {
                    // User cancelled - just stay on current channel
                }
            })

            pinEntryDialog.show(supportFragmentManager, "PinEntryDialog")
        } catch (e: Exception) {
            android.util.Log.e("FullscreenPlayerActivity", "Error showing PIN dialog for channel change: ${e.message}", e)
        }
    }

    /**
     * Switching works for live content only and is skipped while a switch is running or within 200
     * ms of the last one. For example, a request 150 ms after a switch is ignored.
     */
    private fun switchToNextChannel() {
        if (!isLiveContent) return

        val currentTime = System.currentTimeMillis()
        if (isSwitchingChannel || currentTime - lastChannelSwitchTime < 200) {
            Log.d("FullscreenPlayerActivity", "Ignoring rapid channel switch request (debouncing)")
            return
        }

        // The EPG fragment's list is used first, then channelsList, then an empty list.
        val channels = NewEpgTvFragment.getCurrentChannels().ifEmpty { channelsList ?: emptyList() }
        if (channels.isEmpty()) {
            Log.d("FullscreenPlayerActivity", "No channels available for switching")
            return
        }

        val currentIndex = channels.indexOfFirst { channel ->
            channel.id == currentChannel?.id
        }

        // If the current channel is missing from the list, playback jumps to the first entry. The
        // list is known to be non-empty at this point.
        if (currentIndex == -1) {
            Log.d("FullscreenPlayerActivity", "Current channel not found in channels list")
            val firstChannel = channels[0]
            switchToChannel(firstChannel)
            return
        }

        // At the last channel - don't wrap around to first
        if (currentIndex >= channels.size - 1) {
            Log.d("FullscreenPlayerActivity", "Already at the last channel, not wrapping around")
            return
        }

        val nextIndex = currentIndex + 1
        val nextChannel = channels[nextIndex]

        // Auto-load more channels when near end of list
        val remainingChannels = channels.size - nextIndex
        // isLoadingMoreChannels keeps repeated switches near the end of the list from starting
        // more than one load at a time.
        if (remainingChannels <= 10 && !isLoadingMoreChannels) {
            Log.d("FullscreenPlayerActivity", "Approaching end of channel list ($remainingChannels remaining), loading more...")
            loadMoreChannels()
        }

        Log.d("FullscreenPlayerActivity", "Switching to next channel: ${nextChannel.name} (index: $nextIndex)")
        switchToChannel(nextChannel)
    }

    companion object
}
