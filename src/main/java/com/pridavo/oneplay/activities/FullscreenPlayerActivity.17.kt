/*
 * Runs a fullscreen video screen that shows either one stream through the player attached to
 * playerView, or a grid of streams run by MultiscreenManager inside multiscreenContainer.
 * isInMultiscreenMode decides which path onResume and onPause take. In grid mode they pause and
 * resume the manager's players. Otherwise they act on the player from getActivePlayer,
 * coordinating with ActivePlayerManager's transition flag. Entering the grid stops and detaches
 * the single player before the manager is built, and both exit paths stop the manager, clear the
 * container and reattach the player before switching channel. Catch-up state feeds both the view
 * model and the channel copies given to grid cells.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.player.MultiscreenManager
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.SystemUiUtils
import com.pridavo.oneplay.utils.WakeLockManager
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel
import java.util.concurrent.TimeUnit

class FullscreenPlayerActivity : BaseActivity() {

    internal lateinit var viewModel: FullscreenPlayerViewModel
    internal lateinit var playerView: PlayerView
    private lateinit var btnSeekBackward: ImageView
    private lateinit var btnPlayPause: ImageView
    private lateinit var btnSeekForward: ImageView
    
    // Multiscreen mode
    private lateinit var multiscreenContainer: FrameLayout
    private lateinit var btnMultiscreenBack: ImageView
    /**
     * Non-null only between enterMultiscreenMode and one of the two exit methods, which both stop
     * the manager before dropping the reference.
     */
    private var multiscreenManager: MultiscreenManager? = null
    private var isInMultiscreenMode = false
    /**
     * Set together with multiscreenTargetCellIndex by showChannelPickerForMultiscreen; true means
     * the pick adds a new cell rather than replacing one.
     */
    private var multiscreenAddingNew = false
    /**
     * -1 when no cell is targeted, which is the default when adding a new screen.
     */
    private var multiscreenTargetCellIndex = -1
    /**
     * Read by onPause: while true in grid mode, the cell players keep running when the activity
     * pauses.
     */
    private var multiscreenSearchOpen = false

    // Player management
    private var sharedPlayer: SimpleExoPlayer? = null
    internal var isUsingSharedPlayer = false
    /**
     * When true, onPause neither pauses the player nor ends the ActivePlayerManager transition.
     */
    private var isReturningToPreview = false  // Track if we're returning to preview mode
    
    // Content data
    internal var currentChannel: Channel? = null
    internal var currentProgram: Program? = null
    internal var contentType: String? = null
    internal var livePausedAtTime: Long = 0  // Track when we paused a live stream
    internal var isLiveContent: Boolean = false  // Whether current content is live
    internal var liveTotalPausedMs: Long = 0  // Accumulated paused milliseconds
    /**
     * Set by playCatchupUrl; getCurrentChannelForMultiscreen falls back to it when currentProgram
     * has no catch-up URL.
     */
    private var currentCatchupStreamUrl: String? = null  // Catch-up URL currently playing
    internal var hasPendingCatchupSeek: Boolean = false  // Whether a catch-up seek is pending
    /**
     * Only used while hasPendingCatchupSeek is true; playCatchupUrl passes null otherwise.
     */
    internal var pendingCatchupSeekPositionMs: Long = 0  // Pending seek position in ms
    
    // Loading visibility tracking to prevent duplicate events
    private var isLoadingIndicatorShown = false
    
    /**
     * Format milliseconds to HH:mm:ss format
     */
    private fun formatTime(timeMs: Long): String {
        // Zero and negative durations both format as all zeros.
        if (timeMs <= 0) return "00:00:00"
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMs)
        // Hours are not wrapped at 24. For example, 3,725,000 ms gives 3725 s, which is 1 h, 2 min
        // and 5 s, or "01:02:05". 90,000,000 ms gives "25:00:00".
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }
    
    /**
     * Log loading start/finish once per change and, when loading ends, show the playback buttons
     */
    internal fun showLoadingIndicator(show: Boolean) {
        if (show) {
            // Only log started event once
            if (!isLoadingIndicatorShown) {
                isLoadingIndicatorShown = true
                RemoteLogger.playerLoadingStarted("fullscreen_player", metadata = mapOf(
                    "content_type" to contentType,
                    "channel_name" to (currentChannel?.name ?: "unknown"),
                    "using_shared_player" to isUsingSharedPlayer
                ))
            }
        } else {
            // Only log finished event once
            if (isLoadingIndicatorShown) {
                isLoadingIndicatorShown = false
                RemoteLogger.playerLoadingFinished("fullscreen_player", mapOf(
                    "content_type" to contentType
                ))
            }
        }
        
        // When loading finishes, ensure essential buttons are visible
        if (!show) {
            // These buttons are shown on every call with false, even when no finish event was
            // logged. A call with true never hides them here.
            btnPlayPause.visibility = View.VISIBLE
            btnSeekBackward.visibility = View.VISIBLE
            btnSeekForward.visibility = View.VISIBLE
        }
    }

    private fun hideSystemUI() {
        val window = window
        SystemUiUtils.hideSystemBars(window)
        
        // Keep screen on during video playback
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
    
    override fun onResume() {
        super.onResume()
        hideSystemUI()
        WakeLockManager.acquireFireOSWakeLock(this, "FullscreenPlayer-Resume")
        
        // Grid mode returns early, so the single-player resume and live-edge logic below never
        // runs while cells are playing.
        if (isInMultiscreenMode) {
            multiscreenManager?.resumeAll()
            return
        }

        // When returning from background, ensure playback resumes
        // This handles cases where player was paused in onPause() (real HOME/background)
        // but should continue playing
        val player = getActivePlayer()
        // Only acts when something is loaded and stopped. An already playing player, or one
        // emptied by enterMultiscreenMode, is left alone.
        if (player.mediaItemCount > 0 && !player.isPlaying) {
            Log.d("FullscreenPlayerActivity", "Resuming playback after returning from background, isLive=$isLiveContent")
            
            // For live content, seek to live edge when returning from background
            // to avoid playing old buffered content
            if (isLiveContent) {
                // seekToDefaultPosition jumps to the live edge of a live stream. The paused-time
                // bookkeeping is zeroed because time paused earlier no longer separates playback
                // from live.
                player.seekToDefaultPosition()
                livePausedAtTime = 0
                liveTotalPausedMs = 0
            }
            
            // playWhenReady is set as well as calling play(), so playback continues once buffering
            // completes.
            player.playWhenReady = true
            player.play()
            // Restart progress updates
            startProgressUpdates()
        }
    }
    
    override fun onPause() {
        super.onPause()

        // In multiscreen mode only the manager's players are paused,
        // and not while the search dialog is open.
        if (isInMultiscreenMode) {
            // The wake lock is still released on this early-return path, matching the
            // single-player path below.
            if (!multiscreenSearchOpen) {
                multiscreenManager?.pauseAll()
            }
            WakeLockManager.releaseWakeLock("FullscreenPlayer-Pause")
            return
        }
        
        // Check if we're returning to preview (seamless transition)
        val isReturning = isReturningToPreview
        // Read only for the debug log. The decision below uses isReturningToPreview alone.
        val isTransitioning = ActivePlayerManager.isTransitioning()
        
        Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onPause: isReturningToPreview=$isReturning, isTransitioning=$isTransitioning, " +
              "sharedPlayer=${sharedPlayer?.hashCode()}, sharedIsPlaying=${sharedPlayer?.isPlaying}, " +
              "activePlayer=${getActivePlayer().hashCode()}")
        
        // Skip pausing if we're explicitly returning to preview (seamless transition)
        if (isReturningToPreview) {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onPause: SKIPPING pause - seamless return transition to preview")
        } else {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onPause: pausing player (HOME/background)")
            getActivePlayer().pause()
            // Clear isTransitioning when we're NOT returning to preview,
            // so EPG can resume preview
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onPause: clearing isTransitioning so EPG can resume preview")
            // Ending the transition only on this path keeps it in place during a seamless return,
            // so the preview can take the same player over.
            ActivePlayerManager.endTransition()
        }
        WakeLockManager.releaseWakeLock("FullscreenPlayer-Pause")
    }
    
    // ========== Multiscreen Support ==========
    
    /**
     * Enter multiscreen mode with the current channel.
     */
    private fun enterMultiscreenMode() {
        Log.d("FullscreenPlayerActivity", "Entering multiscreen mode")
        isInMultiscreenMode = true

        // Stop the single player and detach it from the view
        getActivePlayer().stop()
        getActivePlayer().clearMediaItems()
        playerView.player = null  // Detach from playerView
        playerView.visibility = View.GONE
        multiscreenContainer.visibility = View.VISIBLE
        // The on-screen back button is shown only on the phone layout.
        btnMultiscreenBack.visibility = if (isPhoneUi()) View.VISIBLE else View.GONE
        hideControls(false)

        val manager = MultiscreenManager(this)
        // The listener is attached before addScreen, so callbacks from the first cell already
        // reach these handlers.
        manager.listener = object : MultiscreenManager.Listener {
            override fun onCellSelected(cellIndex: Int, channel: Channel?) {
                Log.d("FullscreenPlayerActivity", "Multiscreen cell selected: $cellIndex - ${channel?.name}")
            }

            override fun onRequestMenu(cellIndex: Int) {
                showMultiscreenContextMenu(cellIndex)
            }

            override fun onRequestAddScreen() {
                showChannelPickerForMultiscreen(true)
            }

            override fun onRequestChangeChannel(cellIndex: Int) {
                showChannelPickerForMultiscreen(false, cellIndex)
            }

            override fun onRequestSearchAndAdd() {
                showMultiscreenSearchDialog()
            }

            override fun onRequestFullScreen(cellIndex: Int, channel: Channel) {
                exitMultiscreenToFullscreen(channel)
            }

            override fun onMultiscreenExited() {
                Log.d("FullscreenPlayerActivity", "Multiscreen exited")
            }
        }

        multiscreenManager = manager
        // The first cell gets the current channel, turned into a catch-up copy when catch-up is
        // playing. With no current channel, the grid starts with no cell.
        currentChannel?.let { manager.addScreen(multiscreenContainer, getCurrentChannelForMultiscreen(it)) }
        // The hints are added after the first cell, so they come later in the container's child
        // order and FrameLayout draws them on top.
        addMultiscreenHintTexts()
    }

    /**
     * Show hint and warning text overlays in multiscreen mode.
     */
    private fun addMultiscreenHintTexts() {
        val isPhone = isPhoneUi()
        val hint = TextView(this).apply {
            text = if (isPhone) "Tap a screen for audio • Long-press for menu" else "Press OK to show menu"
            setTextColor(android.graphics.Color.parseColor("#AAFFFFFF"))
            textSize = if (isPhone) 12f else 14f
            gravity = android.view.Gravity.CENTER
            setPadding(16, 0, 16, 0)
            // The tags let removeMultiscreenHintTexts find these views among the cell views.
            tag = "multiscreen_hint"
        }
        val hintParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
            // The margin is a fraction of screen height. On a 1080-pixel-tall phone the hint sits
            // 75 px up and the warning (0.035) 37 px up, so the warning appears below the hint.
            bottomMargin = (resources.displayMetrics.heightPixels * if (isPhone) 0.07f else 0.12f).toInt()
        }
        multiscreenContainer.addView(hint, hintParams)

        val warning = TextView(this).apply {
            text = "Your IPTV provider may limit the number of concurrent connections"
            setTextColor(android.graphics.Color.parseColor("#77FFFFFF"))
            textSize = if (isPhone) 10f else 12f
            gravity = android.view.Gravity.CENTER
            setPadding(16, 0, 16, 0)
            tag = "multiscreen_warning"
        }
        val warningParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
            bottomMargin = (resources.displayMetrics.heightPixels * if (isPhone) 0.035f else 0.08f).toInt()
        }
        multiscreenContainer.addView(warning, warningParams)
    }

    private fun removeMultiscreenHintTexts() {
        // Matching views are collected first and removed afterwards, because removing inside the
        // index loop would shift later children down and skip one.
        val toRemove = mutableListOf<View>()
        for (i in 0 until multiscreenContainer.childCount) {
            val child = multiscreenContainer.getChildAt(i)
            if (child.tag == "multiscreen_hint" || child.tag == "multiscreen_warning") {
                toRemove.add(child)
            }
        }
        toRemove.forEach { multiscreenContainer.removeView(it) }
    }

    /**
     * Exit multiscreen mode and return to single player.
     */
    private fun exitMultiscreenMode() {
        Log.d("FullscreenPlayerActivity", "Exiting multiscreen mode")
        isInMultiscreenMode = false

        // The manager is stopped before removeAllViews, which also deletes the hint and warning
        // texts.
        multiscreenManager?.stop()
        multiscreenManager = null

        multiscreenContainer.visibility = View.GONE
        multiscreenContainer.removeAllViews()
        btnMultiscreenBack.visibility = View.GONE
        playerView.visibility = View.VISIBLE
        // The player is reattached because enterMultiscreenMode set it to null.
        playerView.player = getActivePlayer()
        
        // Switch back to the current channel
        currentChannel?.let { switchToChannel(it) }
    }

    /**
     * Exit multiscreen mode and directly play the given channel in fullscreen.
     */
    private fun exitMultiscreenToFullscreen(channel: Channel) {
        Log.d("FullscreenPlayerActivity", "Exiting multiscreen to fullscreen: ${channel.name}")
        isInMultiscreenMode = false

        multiscreenManager?.stop()
        multiscreenManager = null

        multiscreenContainer.visibility = View.GONE
        multiscreenContainer.removeAllViews()
        btnMultiscreenBack.visibility = View.GONE
        playerView.visibility = View.VISIBLE
        playerView.player = getActivePlayer()
        
        // Plays the cell's channel rather than currentChannel, so the tapped cell's stream becomes
        // the fullscreen one.
        switchToChannel(channel)
    }

    /**
     * Show channel picker for adding/changing a multiscreen cell.
     */
    private fun showChannelPickerForMultiscreen(addingNew: Boolean, targetCellIndex: Int = -1) {
        // Show the built-in channel overlay
        multiscreenAddingNew = addingNew
        multiscreenTargetCellIndex = targetCellIndex
        // The overlay opens after both fields are set, so they already describe the pending action
        // when a channel is picked.
        showChannelOverlay()
    }

    private fun buildMultiscreenChannelForProgram(channel: Channel, program: Program): Channel {
        val catchupUrl = program.catchupUrl
        // A program counts as ended when its end time is before the current clock time.
        val isEndedProgram = program.endTime.time < System.currentTimeMillis()
        Log.d("FullscreenPlayerActivity", "buildMultiscreenChannelForProgram: channel=${channel.name}, program=${program.title}, ended=$isEndedProgram, programHasCatchup=${program.hasCatchup}, urlPresent=${!catchupUrl.isNullOrEmpty()}")
        // Only an ended program with a non-empty catch-up URL becomes a catch-up copy. Live,
        // upcoming or URL-less programs return the channel unchanged, and program.hasCatchup is
        // only logged.
        return if (isEndedProgram && !catchupUrl.isNullOrEmpty()) {
            channel.copy(catchupUrl = catchupUrl, hasCatchup = true).apply {
                currentProgram = program
            }
        } else {
            channel
        }
    }

    private fun getCurrentChannelForMultiscreen(channel: Channel): Channel {
        val activeProgram = currentProgram
        // The program's own catch-up URL wins; the last played catch-up stream URL is the
        // fallback.
        val activeCatchupUrl = activeProgram?.catchupUrl ?: currentCatchupStreamUrl
        Log.d("FullscreenPlayerActivity", "getCurrentChannelForMultiscreen: channel=${channel.name}, contentType=$contentType, urlPresent=${!activeCatchupUrl.isNullOrEmpty()}")
        // Unless contentType is exactly "catchup" and a URL exists, the channel is returned as is.
        // For example, with contentType "live", a stored catch-up URL is ignored.
        if (contentType != "catchup" || activeCatchupUrl.isNullOrEmpty()) {
            return channel
        }

        return channel.copy(
            catchupUrl = activeCatchupUrl,
            hasCatchup = true
        ).apply {
            activeProgram?.let { currentProgram = it }
        }
    }

    /**
     * Play a catchup URL in the current fullscreen player.
     */
    private fun playCatchupUrl(url: String) {
        // Store catchup URL and update timeshift indicator
        currentCatchupStreamUrl = url
        // The URL is stored before the view model call, so a later grid entry can reuse it through
        // getCurrentChannelForMultiscreen.
        updateCatchupTimeshiftIndicator()
        
        // Pass the pending seek position, if any, along with the URL
        val seekPosMs = if (hasPendingCatchupSeek) pendingCatchupSeekPositionMs else null
        viewModel.playCatchup(url, seekPosMs)
    }

}
