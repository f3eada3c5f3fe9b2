/*
 * Shows one channel, program or catchup item fullscreen and routes remote-control keys by what is
 * on screen and what kind of content is playing. The flags for visible controls, info bar, content
 * type, catchup origin and multiscreen mode are shared between the key handler and the time-info
 * updater, and they pick the branch each key takes. updateProgramTimeInfo turns the program's
 * start and end times into a time range, a progress bar and a remaining-time label. On BACK, the
 * activity returns the channel, program start and playback position as a result. When a preview is
 * waiting, it hands its shared player and catchup state to ActivePlayerManager before finishing.
 */
package com.pridavo.oneplay.activities

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.fragments.player.settings.PlayerSettingsTvView
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.player.MultiscreenManager
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel
import com.pridavo.oneplay.views.player.ChannelOverlayView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Plays content fullscreen on top of BaseActivity. It keeps the player, overlay and catchup state
 * that its key handling and time display read.
 */
class FullscreenPlayerActivity : BaseActivity() {

    lateinit var viewModel: FullscreenPlayerViewModel
    var currentChannel: Channel? = null
    /**
     * When true, and not in standalone catchup, the up and down keys switch channels instead of
     * opening controls, and the fast-forward and rewind keys go unhandled.
     */
    var isLiveContent: Boolean = false
    /**
     * While both this and infoOnlyVisible are false, BACK finishes the activity instead of only
     * hiding controls.
     */
    private var controlsVisible = false
    private var infoOnlyVisible = false

    // Audio settings dialog
    private lateinit var audioSettingsView: PlayerSettingsTvView

    // Channel list overlay
    private lateinit var channelOverlay: ChannelOverlayView

    // Player views
    private lateinit var btnPlayPause: ImageView
    private lateinit var seekBar: SeekBar
    private lateinit var tvProgramTimeRange: TextView
    private lateinit var pbProgramProgressSmall: ProgressBar
    private lateinit var tvProgramDuration: TextView

    // Content type for catchup mode
    var contentType: String = "live"
    /**
     * Passed unchanged to ActivePlayerManager on BACK, together with the program index and offset
     * below.
     */
    private var catchupDurationMinutes: Int = 0
    private var currentCatchupProgramIndex: Int = 0
    private var catchupOffsetSeconds: Long = 0
    /**
     * When true, the time display shows only a fixed range, and channel switching on up or down
     * still depends on isLiveContent.
     */
    private var isCatchupFromLive: Boolean = false

    // Current program info
    var currentProgram: Program? = null
    /**
     * Epoch milliseconds of the program's start. A value of zero or less means unknown and makes
     * the time display show placeholders.
     */
    var programStartTime: Long = 0
    var programEndTime: Long = 0

    // Total time live playback has been paused
    var liveTotalPausedMs: Long = 0

    // Standalone catchup player state
    private var isStandaloneCatchup: Boolean = false

    // Shared player from preview (for seamless transition)
    private var sharedPlayer: SimpleExoPlayer? = null
    /**
     * Removed from the shared player on BACK, so this activity stops receiving that player's
     * callbacks after handing it off.
     */
    private var playerListener: Player.Listener? = null
    var isUsingSharedPlayer: Boolean = false
    /**
     * Decides on BACK whether the player is handed back for a preview or stopped.
     */
    private var hasPreviewToReturnTo: Boolean = false
    /**
     * Set just before finishing, to record that the exit goes back to a preview.
     */
    private var isReturningToPreview: Boolean = false

    // Multiscreen mode
    private var multiscreenManager: MultiscreenManager? = null
    /**
     * While true and the channel overlay is hidden, keys move the multiscreen selection instead of
     * controlling a single player.
     */
    private var isInMultiscreenMode: Boolean = false

    /**
     * Refreshes the time range, progress bar, remaining-time label and live seek bar from
     * programStartTime, programEndTime and the wall clock. It should be called repeatedly to keep
     * live progress current, because nothing here schedules it.
     */
    fun updateProgramTimeInfo() {

        val start = programStartTime

        val end = programEndTime

        // Unknown times reset the views to placeholders and stop before any division by the
        // duration.
        if (start <= 0 || end <= 0) {
            tvProgramTimeRange.text = "--:-- - --:--"
            tvProgramDuration.text = ""
            pbProgramProgressSmall.progress = 0
            return
        }

        val totalDuration = end - start

        // Catchup content shows only the clock range and hides the progress and remaining-time
        // views. Only the live path below shows them again.
        if (isCatchupFromLive || isStandaloneCatchup || contentType == "catchup") {
            // Just show fixed time range for catchup
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            val startStr = sdf.format(Date(start))
            val endStr = sdf.format(Date(end))

            tvProgramTimeRange.isVisible = true
            tvProgramTimeRange.text = "$startStr - $endStr"
            pbProgramProgressSmall.isVisible = false
            tvProgramDuration.isVisible = false
            return
        } else {
            // Shows these views again, because a previous catchup call may have hidden them.
            tvProgramTimeRange.isVisible = true
            pbProgramProgressSmall.isVisible = true
            tvProgramDuration.isVisible = true
        }

        // Standard logic for live content
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        val startStr = sdf.format(Date(start))
        val endStr = sdf.format(Date(end))
        tvProgramTimeRange.text = "$startStr - $endStr"

        val currentTime = System.currentTimeMillis()
        // Moves "now" back by the total time live playback has been paused. For example, at 20:30
        // with 10 minutes paused, progress is measured as if it were 20:20.
        val adjustedTime = currentTime - liveTotalPausedMs
        val elapsed = (adjustedTime - start).coerceAtLeast(0)

        // Clamped to zero, so a program that has already ended shows "Ending" rather than a
        // negative time.
        val remainingMs = (end - adjustedTime).coerceAtLeast(0)
        // Integer division rounds down. For example, 59,999 ms gives 0 minutes and shows "Ending",
        // and 90 minutes gives 1h 30m.
        val remainingMin = (remainingMs / 60000).toInt()
        val remainingH = remainingMin / 60
        val remainingM = remainingMin % 60

        if (totalDuration > 0) {
            // For example, with start 20:00, end 21:00 and an adjusted time of 20:15, the bar
            // shows 25. The result is clamped to 0–100 in case the adjusted time falls outside the
            // program.
            val pct = ((elapsed.toFloat() / totalDuration) * 100).toInt().coerceIn(0, 100)
            pbProgramProgressSmall.progress = pct
        }

        tvProgramDuration.text = when {
            remainingMin <= 0 -> "Ending"
            remainingH > 0 -> "${remainingH}h ${remainingM}m left"
            else -> "${remainingM}m left"
        }

        // Update SeekBar
        if (isLiveContent && !isCatchupFromLive && totalDuration > 0) {
            // The seek bar uses a 0–1000 scale, so the same 20:15 example gives 250 here. Only
            // live content moves it.
            val sProgress = ((elapsed.toFloat() / totalDuration) * 1000).toInt().coerceIn(0, 1000)
            seekBar.progress = sProgress
        }
    }

     /**
      * Routes keys by priority: audio settings dialog, then multiscreen grid, then channel
      * overlay, then single-player controls. Each step either consumes the key or hands it to
      * default dispatch, so the later steps never see it.
      */
     override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // If audio settings dialog is showing, let it handle ALL keys first
        if (::audioSettingsView.isInitialized) {
            // The isInitialized check guards this lateinit view, because keys can arrive before it
            // has been set up.
            val view = audioSettingsView
            if (view.isVisible) {
                // Only handle BACK key to close, let everything else pass through to the view
                if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    // BACK closes only the dialog. Every other key goes to the dialog's own views
                    // through default dispatch.
                    view.hide()
                    return true
                }
                // Let the dialog's children handle arrow keys and center for selection
                return super.dispatchKeyEvent(event)
            }
        }

        // Handle keys for multiscreen mode
        if (isInMultiscreenMode && multiscreenManager != null) {
            // Allow channel overlay to take priority
            if (channelOverlay.isVisible) {
                // Fall through to handle small overlay
            } else {
                // Direction keys are consumed only when navigateSelection reports a move.
                // Otherwise they fall through to default dispatch, as do key-up events.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER -> {
                            showMultiscreenContextMenu()
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            if (multiscreenManager?.navigateSelection(View.FOCUS_DOWN) == true) return true
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            if (multiscreenManager?.navigateSelection(View.FOCUS_UP) == true) return true
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            if (multiscreenManager?.navigateSelection(View.FOCUS_LEFT) == true) return true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            if (multiscreenManager?.navigateSelection(View.FOCUS_RIGHT) == true) return true
                        }
                        KeyEvent.KEYCODE_BACK -> {
                            exitMultiscreenMode()
                            return true
                        }
                    }
                }
                // Any multiscreen key not handled above skips the single-player handling below.
                return super.dispatchKeyEvent(event)
            }
        }

        // While the channel list is open, it gets all keys except channel up and down.
        if (channelOverlay.isShowing()) {
            // Detailed logging for Overlay
            if (event.action == KeyEvent.ACTION_DOWN) {
                android.util.Log.d(
                    "FullscreenPlayerActivity",
                    "Overlay KEY: keyCode=${event.keyCode}"
                )
            }


            // Explicitly suppress Channel Up/Down if passed here.
            if (event.keyCode == KeyEvent.KEYCODE_CHANNEL_UP || event.keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                // Consumed for both key-down and key-up, so channel up and down do nothing while
                // the list is open.
                return true
            }

            return super.dispatchKeyEvent(event)
        }

        // Only key-down events are handled here, and key-up events go to default dispatch. Cases
        // that do not return fall through to default dispatch, so visible controls get their own
        // focus handling.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // While buffering, BACK exits even when controls are showing.
                    val isBuffering = getActivePlayer().playbackState == Player.STATE_BUFFERING
                    if ((!controlsVisible && !infoOnlyVisible) || isBuffering) {
                        val channelId = currentChannel?.id
                        val playerHash = sharedPlayer?.hashCode()
                        val isPlaying = sharedPlayer?.isPlaying
                        android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK pressed: finishing with channelId=$channelId, sharedPlayer=$playerHash, isPlaying=$isPlaying")

                        // The result carries the channel id, the program start (only when known)
                        // and the current position, so the caller can resume.
                        val resultIntent = Intent()
                        currentChannel?.let { resultIntent.putExtra("result_channel_id", it.id) }
                        if (programStartTime > 0) resultIntent.putExtra("result_program_start_time", programStartTime)
                        resultIntent.putExtra("result_playback_position", getActivePlayer().currentPosition)
                        setResult(RESULT_OK, resultIntent)

                        // The mobile layout always stops the player and finishes without a
                        // shared-element transition or a handoff.
                        if (isMobileLayout()) {
                            android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK: mobile layout - stopping player and finishing")
                            getActivePlayer().stop()
                            finish()
                            return true
                        }

                        val previewActive = hasPreviewToReturnTo
                        if (previewActive && isUsingSharedPlayer && sharedPlayer != null) {
                            sharedPlayer?.let { player ->
                                val hash = player.hashCode()
                                val playing = player.isPlaying
                                android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK: preparing sharedPlayer=$hash for return transition, isPlaying=$playing")
                            }
                            
                            // The listener is detached before the handoff, so this activity's
                            // callbacks do not fire on a player it no longer owns.
                            playerListener?.let {
                                sharedPlayer?.removeListener(it)
                                android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK: removed listener from sharedPlayer")
                            }
                            
                            // Takes the loader, EPG program and manifest out of the view model.
                            // The manifest falls back to the channel id when null.
                            val (loader, epgProg, manifest) = viewModel.transferP2POut()
                            // Unlinks the player from the view model after the transfer.
                            viewModel.setExternalPlayer(null)
                            
                            // Hands the live player and all catchup and program state to
                            // ActivePlayerManager, so the preview can pick up playback where
                            // fullscreen left it.
                            ActivePlayerManager.prepareForReturnTransition(
                                sharedPlayer!!, currentChannel, currentProgram,
                                isCatchupFromLive, catchupDurationMinutes,
                                currentCatchupProgramIndex, catchupOffsetSeconds,
                                programStartTime, programEndTime,
                                loader, epgProg, manifest ?: currentChannel?.id
                            )
                            // Drops this activity's reference after the handoff, so nothing here
                            // touches that player again.
                            sharedPlayer = null
                            isUsingSharedPlayer = false
                        } else if (!previewActive) {
                            // When a preview exists but no shared player is in use, neither branch
                            // runs and the player is neither handed off nor stopped here.
                            android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK: no preview to return to, stopping player")
                            getActivePlayer().stop()
                        }
                        isReturningToPreview = previewActive
                        // Finishes the activity and runs the exit transition, if there is one,
                        // instead of a plain finish.
                        supportFinishAfterTransition()
                        return true
                    } else {
                        // While controls or the info bar are showing, BACK only hides them.
                        hideControls()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER -> {
                    // When controls are already visible, the key falls through to default
                    // dispatch, so the focused control receives the press.
                    if (!controlsVisible) {
                        showControls()
                        btnPlayPause.requestFocus()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!controlsVisible) {
                        // Seekable or live content puts focus on the seek bar, and other content
                        // puts it on the play/pause button.
                        val focusTarget = if (isLiveContent || isCatchupFromLive || isStandaloneCatchup || contentType == "catchup") seekBar else btnPlayPause
                        showControls(focusTarget)
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (!controlsVisible) {
                        // For catchup mode, only show controls (no channel overlay)
                        if (isCatchupFromLive || isStandaloneCatchup || contentType == "catchup") {
                            // Catchup opens controls with focus on the seek bar and never opens
                            // the channel list.
                            showControls(seekBar)
                        } else if (isLiveContent) {
                            // For live content, show channel list overlay
                            hideInfoOnly()
                            // The info bar is hidden first, so it does not stay on screen behind
                            // the channel list.
                            showChannelOverlay()
                        } else {
                            // For VOD content, just show controls
                            showControls(btnPlayPause)
                        }
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (!controlsVisible) {
                        // DPAD_DOWN goes to the previous channel, which mirrors DPAD_UP and
                        // CHANNEL_DOWN.
                        if (isLiveContent && !isStandaloneCatchup) {
                            // Live content logic: Switch to previous channel
                            switchToPreviousChannel()
                            // Show info for new channel
                            if (infoOnlyVisible) {
                                // If the info bar is already up, only its hide timer is restarted.
                                // Otherwise the info bar is shown for the new channel.
                                scheduleHideControls()
                            } else {
                                showInfoOnly()
                            }
                            return true
                        } else {
                            showControls()
                            btnPlayPause.requestFocus()
                            return true
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (!controlsVisible) {
                        if (isLiveContent && !isStandaloneCatchup) {
                            // Live content logic: Switch to next channel
                            switchToNextChannel()
                            // Show info for new channel
                            if (infoOnlyVisible) {
                                scheduleHideControls()
                            } else {
                                showInfoOnly()
                            }
                            return true
                        } else {
                            showControls()
                            btnPlayPause.requestFocus()
                            return true
                        }
                    }
                }
                // Always consumed, whatever overlay or content state applies, once the earlier
                // checks have passed.
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    togglePlayPause()
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    // Pausing also stops progress updates and brings up the controls, so the
                    // paused state is visible.
                    getActivePlayer().pause()
                    stopProgressUpdates()
                    updatePlayPauseButton()
                    showControls() // Show controls when paused
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    // Only allow seeking in VOD content
                    if (!isLiveContent) {
                        // Live content leaves this key unhandled, and it falls through to default
                        // dispatch.
                        seekForward()
                        return true
                    }
                }
                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    // Only allow seeking in VOD content
                    if (!isLiveContent) {
                        seekBackward()
                        return true
                    }
                }
                // Always consumed. Live switches channel, catchup that is not standalone moves to
                // the next program, and anything else does nothing.
                KeyEvent.KEYCODE_CHANNEL_UP -> {
                    // For live content, switch to next channel and show info
                    if (isLiveContent && !isStandaloneCatchup) {
                        switchToNextChannel()
                        if (infoOnlyVisible) {
                            scheduleHideControls()
                        } else {
                            showInfoOnly()
                        }
                    } else if (contentType == "catchup" && !isStandaloneCatchup) {
                        // Navigate to next catchup program
                        navigateToNextCatchupProgram()
                    }
                    return true
                }
                KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    // For live content, switch to previous channel and show info
                    if (isLiveContent && !isStandaloneCatchup) {
                        switchToPreviousChannel()
                        if (infoOnlyVisible) {
                            scheduleHideControls()
                        } else {
                            showInfoOnly()
                        }
                    } else if (contentType == "catchup" && !isStandaloneCatchup) {
                        // Navigate to previous catchup program
                        navigateToPreviousCatchupProgram()
                    }
                    return true
                }
            }
        }
        // Keys not consumed above get the activity's default dispatch, which includes focus
        // movement within visible controls.
        return super.dispatchKeyEvent(event)
    }

}
