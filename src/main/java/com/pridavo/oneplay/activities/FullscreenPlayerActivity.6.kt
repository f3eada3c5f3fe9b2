/*
 * Sets up the fullscreen player's on-screen controls: setupControls attaches click, seek bar,
 * D-pad key, focus and touch listeners that call the activity's playback, navigation and dialog
 * methods and the view model. The fields isLiveContent, contentType, isCatchupFromLive and
 * currentChannel are read each time a listener fires, so they pick the branch: live, catchup or
 * regular seeking. Seek bar progress runs 0–1000 and is scaled to the player's duration, or to the
 * catchup display duration for catchup. While dragging, catchup only updates the display, and the
 * real seek happens when the drag is released.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel

class FullscreenPlayerActivity : BaseActivity() {
    
    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }
    
    /**
     * Public and lateinit, so it must be assigned before any listener that calls seekToLiveEdge
     * fires.
     */
    lateinit var viewModel: FullscreenPlayerViewModel
    
    lateinit var playerView: PlayerView
    private lateinit var btnPlayPause: ImageView
    private lateinit var btnSeekBackward: ImageView
    private lateinit var btnSeekForward: ImageView
    private lateinit var btnPrevious: ImageView
    private lateinit var btnNext: ImageView
    private lateinit var btnAspectRatio: ImageView
    private lateinit var btnSettings: ImageView
    private lateinit var btnAudioTrack: ImageView
    private lateinit var btnFavorite: ImageView
    private lateinit var btnExternalPlayer: ImageView
    private lateinit var btnGoLive: ImageView  // Go to live button
    private lateinit var btnMultiscreen: ImageView  // Multiscreen button (live only)
    private lateinit var seekBar: SeekBar
    /**
     * Nullable, unlike the other views, so the drag preview writes to it with ?. and skips it when
     * it is absent.
     */
    private var tvCurrentTime: TextView? = null
    private lateinit var tvDurationCombined: TextView  // Shows "current / duration"
    
    var currentChannel: Channel? = null
    /**
     * Compared against the literal "catchup" by the previous/next buttons; any other value makes
     * those buttons do nothing unless the content is live.
     */
    var contentType: String? = null
    /**
     * When true, seek bar dragging is ignored and the Go Live button seeks to the live edge
     * instead of leaving.
     */
    var isLiveContent = false
    /**
     * Starts at -1, which is below any position the seek bar can produce (0 or more); the drag and
     * release handlers store the chosen catchup position here in milliseconds.
     */
    private var catchupDisplayPositionOverrideMs: Long = -1L
    
    /**
     * Read by the touch listener to decide whether a tap hides or shows the controls.
     */
    private var controlsVisible = false

    /**
     * Checked before isLiveContent in both the Go Live handler and the key listener, so it wins
     * when both are true.
     */
    private var isCatchupFromLive: Boolean = false

    /**
     * Every lateinit view above must be bound before this runs, or the first access throws
     * UninitializedPropertyAccessException.
     */
    private fun setupControls() {
        // Previous, next, Go Live, multiscreen and the seek bar keep their focusability even on
        // mobile.
        if (DeviceTypeDetector.isMobile(this)) {
            // Mobile: controls are touch-only, so the buttons are not focusable.
            btnPlayPause.isFocusable = false
            btnSeekBackward.isFocusable = false
            btnSeekForward.isFocusable = false
            btnAspectRatio.isFocusable = false
            btnSettings.isFocusable = false
            btnAudioTrack.isFocusable = false
            btnFavorite.isFocusable = false
            btnExternalPlayer.isFocusable = false
        }
        
        btnPlayPause.setOnClickListener { togglePlayPause() }
        btnSeekBackward.setOnClickListener { seekBackward() }
        btnSeekForward.setOnClickListener { seekForward() }
        btnAspectRatio.setOnClickListener { cycleAspectRatio() }
        btnSettings.setOnClickListener {
            // Mobile shows the channel list dialog, other devices the channel overlay
            if (DeviceTypeDetector.isMobile(this)) {
                showChannelListDialog()
            } else {
                showChannelOverlay()
            }
        }
        btnAudioTrack.setOnClickListener { showAudioTrackDialog() }
        btnFavorite.setOnClickListener { toggleFavorite() }
        // Only logs; no player is launched here.
        btnExternalPlayer.setOnClickListener {
            Log.d(TAG, "External player button clicked")
        }
        
        // Previous channel/program button
        btnPrevious.setOnClickListener {
            // Content that is neither live nor catchup, such as VOD, makes this button a no-op.
            if (isLiveContent) {
                // Live: switch to previous channel
                switchToPreviousChannel()
            } else if (contentType == "catchup") {
                // Catchup: navigate to previous program
                navigateToPreviousCatchupProgram()
            }
        }
        
        // Next channel/program button
        btnNext.setOnClickListener {
            if (isLiveContent) {
                // Live: switch to next channel
                switchToNextChannel()
            } else if (contentType == "catchup") {
                // Catchup: navigate to next program
                navigateToNextCatchupProgram()
            }
        }
        
        // Go to live button
        btnGoLive.setOnClickListener {
            Log.d(TAG, "Live button clicked: isCatchupFromLive=$isCatchupFromLive, isLiveContent=$isLiveContent, contentType=$contentType")
            // The order matters: a catchup opened from live returns to live even if isLiveContent
            // is also set. Only plain live content seeks to the edge, and every other case calls
            // returnToLive.
            if (isCatchupFromLive) {
                // Opened from Live TV: return to live
                Log.d(TAG, "Calling returnToLive()")
                returnToLive()
            } else if (isLiveContent) {
                // Already on live content, seek to live edge
                Log.d(TAG, "Seeking to live edge")
                viewModel.seekToLiveEdge()
                showToast("Live")
            } else {
                // Catchup/VOD: return to live
                Log.d(TAG, "Catchup/VOD mode - returning to live")
                returnToLive()
            }
            // Runs after every branch, so the controls auto-hide whichever action was taken.
            scheduleHideControls()
        }

        // Multiscreen button (live only)
        btnMultiscreen.setOnClickListener {
            // Both conditions must hold; otherwise the tap is ignored.
            if (isLiveContent && currentChannel != null) {
                enterMultiscreenMode()
            }
        }
        
        // Seek bar - for VOD/Catchup only
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser filters out progress changes the code sets itself, and live content
                // never previews.
                if (fromUser && !isLiveContent) {
                    // Calculate time from seekbar progress (0-1000 range)
                    // For catchup, use the catchup display duration for a UI-only preview
                    val duration = if (isCatchupPlayback()) {
                        getCatchupDisplayDuration(getActivePlayer().duration)
                    } else {
                        getActivePlayer().duration
                    }
                    if (duration > 0) {
                        // Example: progress 250 with a duration of 7,200,000 ms gives 0.25 ×
                        // 7,200,000 = 1,800,000 ms.
                        val seekPosition = (progress.toFloat() / 1000f * duration).toLong()
                        // During the drag, catchup only stores the override and refreshes its
                        // progress display, and other content only updates the time text. No
                        // seekTo happens until the touch ends.
                        if (isCatchupPlayback()) {
                            catchupDisplayPositionOverrideMs = seekPosition
                            logCatchupTimeshiftSeek(seekPosition, "seekbar-preview")
                            updateCatchupProgress()
                        } else {
                            // Update the time display with the preview position
                            tvCurrentTime?.text = formatTime(seekPosition)
                            tvDurationCombined.text = "${formatTime(seekPosition)} / ${formatTime(duration)}"
                        }
                    }
                }
            }
            
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Live returns before cancelHideControls, so a pending auto-hide is not cancelled.
                if (isLiveContent) {
                    // Disable seeking for live content
                    Log.d(TAG, "Seeking disabled for live content")
                    return
                }
                cancelHideControls()
            }
            
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Live content skips the seek but still reaches scheduleHideControls below.
                if (!isLiveContent && seekBar != null) {
                    val duration = getActivePlayer().duration
                    // Use same duration source as during drag: for catchup use the catchup display duration
                    val seekDuration = if (isCatchupPlayback())
                        getCatchupDisplayDuration(duration)
                    else
                        duration
                    Log.d(TAG, "[CATCHUP-DEBUG] onStopTrackingTouch: duration=$seekDuration, progress=${seekBar.progress}, isLiveContent=$isLiveContent, isCatchupFromLive=$isCatchupFromLive")
                    if (seekDuration > 0) {
                        val seekPosition = (seekBar.progress.toFloat() / 1000f * seekDuration).toLong()
                        if (isCatchupPlayback()) {
                            // A target at the live edge switches back to live and returns early,
                            // which skips both the override and seekTo.
                            if (shouldReturnToLiveForCatchupSeek(seekPosition)) {
                                Log.d(TAG, "[CATCHUP-DEBUG] SeekBar target reached live edge, returning to live: position=${seekPosition}ms")
                                returnToLive()
                                scheduleHideControls()
                                return
                            }
                            catchupDisplayPositionOverrideMs = seekPosition
                            logCatchupTimeshiftSeek(seekPosition, "seekbar-stop")
                        }
                        // Receives the same scaled value that was stored as the override for
                        // catchup.
                        getActivePlayer().seekTo(seekPosition)
                        Log.d(TAG, "Seeked to: ${formatTime(seekPosition)}")
                    } else {
                        Log.d(TAG, "[CATCHUP-DEBUG] onStopTrackingTouch: SEEK SKIPPED - duration not valid")
                    }
                }
                scheduleHideControls()
            }
        })
        
        // D-pad key handling on SeekBar for live TV catchup navigation
        seekBar.setOnKeyListener { _, keyCode, event ->
            Log.d(TAG, "[CATCHUP-DEBUG] SeekBar key: $keyCode, isLive=$isLiveContent, isCatchupFromLive=$isCatchupFromLive, hasCatchup=${currentChannel?.hasCatchup}, channel=${currentChannel?.name}, seekBarFocused=${seekBar.isFocused}")
            // Check if we're in catchup navigation mode:
            // 1. isCatchupFromLive - came from Live TV
            // 2. isLiveContent - currently playing live with catchup available
            val currentChannel = this.currentChannel
            // The property is copied into a local val so the check and the log use one snapshot.
            // Comparing hasCatchup with == true also treats a null channel as having no catchup.
            if (isCatchupFromLive || (isLiveContent && currentChannel?.hasCatchup == true)) {
                Log.d(TAG, "Catchup navigation mode - handling key $keyCode")
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Only ACTION_DOWN is handled. The matching ACTION_UP falls through to
                        // false at the end and is not consumed.
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            Log.d(TAG, "Seeking catchup back")
                            seekCatchupBack()
                            return@setOnKeyListener true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            Log.d(TAG, "Seeking catchup forward")
                            seekCatchupForward()
                            return@setOnKeyListener true
                        }
                    }
                }
            } else if (isLiveContent) {
                // Live without catchup: disable seeking
                Log.d(TAG, "Live without catchup - seeking disabled")
                // Returns false for every key so none is consumed and default handling applies.
                return@setOnKeyListener false
            } else {
                // Regular seeking mode for VOD/playlist
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            // Each left or right press moves one minute, 60,000 ms, in either
                            // direction.
                            seekByAmount(-60000L)
                            return@setOnKeyListener true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            seekByAmount(60000L)
                            return@setOnKeyListener true
                        }
                    }
                }
            }
            // Keys not handled above, such as up and down, are left unconsumed so they can move
            // focus away from the seek bar.
            false
        }
        
        // Swap SeekBar drawables when focus changes
        seekBar.setOnFocusChangeListener { _, hasFocus ->
            // Preserve current progress when changing focus state
            val currentProgress = seekBar.progress
            // Progress is saved before the drawables are swapped and written back afterwards.
            if (hasFocus) {
                // Highlight SeekBar when focused
                seekBar.progressDrawable = resources.getDrawable(R.drawable.seekbar_progress_focused, null)
                seekBar.thumb = resources.getDrawable(R.drawable.seekbar_thumb_focused, null)
            } else {
                // Normal state when not focused
                seekBar.progressDrawable = resources.getDrawable(R.drawable.seekbar_progress, null)
                seekBar.thumb = resources.getDrawable(R.drawable.seekbar_thumb, null)
            }
            // Restore progress after changing drawables
            seekBar.progress = currentProgress
        }
        
        // Tap/touch to toggle controls on player for mobile/tablet
        if (DeviceTypeDetector.isMobile(this) || DeviceTypeDetector.isTablet(this)) {
            // Only on mobile and tablet. Each ACTION_DOWN toggles the controls and is consumed;
            // move and up events return false.
            playerView.setOnTouchListener { _, event ->
                if (event.action == android.view.MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "Touch detected - toggling controls")
                    if (controlsVisible) {
                        // Controls are visible - hide them
                        hideControls()
                    } else {
                        // Controls are hidden - show them
                        showControls()
                    }
                    true  // Consume the event
                } else {
                    false
                }
            }
        }
        
        // Hide all controls initially
        hideControls(false)
    }
    

}
