package com.pridavo.oneplay.views

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegLibrary
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.norrovo.p2pml.native_.NativeP2PMediaLoader
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.WakeLockManager
import com.pridavo.oneplay.viewmodel.ChannelPreviewViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A preview view that plays one channel at a time. Adult channels stay behind a PIN that is asked
 * for once per session. Only one preview and one catchup player are kept active at once.
 */
class ChannelPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    companion object {
        /**
         * Everything in this companion is process-wide state shared by every preview instance.
         */
        private const val TAG = "ChannelPreviewView"
        
        // Track if user has verified PIN for this session (only asks once)
        private var isPinVerifiedForSession = false
        
        // Track if PIN dialog is currently showing
        private var isPinDialogShowing = false
        
        // Reset PIN verification (call when starting new app session)
        fun resetPinVerification() {
            // The dialog flag is cleared too, so one left set when a dialog closed unseen can't
            // block prompts in the new session.
            isPinVerifiedForSession = false
            isPinDialogShowing = false
            Log.d(TAG, "PIN verification reset for new session")
        }
        
        // Check if PIN is verified for current session
        fun isPinVerifiedForSession(): Boolean {
            return isPinVerifiedForSession
        }
        
        // Currently active players; only one of each is kept playing
        private var activeCatchupPlayer: CatchupPlayerView? = null
        private var activeChannelPreview: ChannelPreviewView? = null
        
        /**
         * Register the active CatchupPlayerView, stopping the previously active one
         */
        fun setActiveCatchupPlayer(player: CatchupPlayerView?) {
            // Players are compared by equality. Passing the current player keeps it playing.
            // Passing null stops the old one and clears the slot.
            val oldHash = activeCatchupPlayer?.hashCode()
            val newHash = player?.hashCode()
            Log.d(TAG, "[PLAYER-DEBUG] setActiveCatchupPlayer: old=$oldHash, new=$newHash")
            
            // If a different player is becoming active, stop the old one first
            if (activeCatchupPlayer != null && activeCatchupPlayer != player) {
                Log.d(TAG, "[PLAYER-DEBUG] setActiveCatchupPlayer: stopping old player ${activeCatchupPlayer.hashCode()}")
                activeCatchupPlayer?.stopPlayer()
            }
            activeCatchupPlayer = player
        }
        
        /**
         * Register the active ChannelPreviewView, stopping the previously active one
         */
        fun setActiveChannelPreview(preview: ChannelPreviewView?) {
            val oldHash = activeChannelPreview?.hashCode()
            val newHash = preview?.hashCode()
            val oldPlayerHash = activeChannelPreview?.viewModel?.player?.hashCode()
            val newPlayerHash = preview?.viewModel?.player?.hashCode()
            Log.d(TAG, "[PLAYER-DEBUG] setActiveChannelPreview: old=$oldHash, new=$newHash, oldPlayerHash=$oldPlayerHash, newPlayerHash=$newPlayerHash")
            
            // Skip if it's the same preview - don't stop and re-register
            if (activeChannelPreview == preview) {
                Log.d(TAG, "Same preview already active, skipping")
                return
            }
            
            // The reference is swapped before the old preview is stopped. stopAllPlayback() clears
            // activeChannelPreview only when it still points to itself, so this order keeps the
            // new preview registered.
            val oldPreview = activeChannelPreview
            activeChannelPreview = preview
            
            // Stop the previous active preview if different
            if (oldPreview != null) {
                Log.d(TAG, "Stopping previous active channel preview: ${oldPreview.hashCode()}")
                oldPreview.stopAllPlayback()
            }
            
            Log.d(TAG, "Active channel preview set to: ${preview?.hashCode()}")
        }

        /**
         * Stop all player types
         */
        fun stopAllPlayers() {
            val catchupHash = activeCatchupPlayer?.hashCode()
            val previewHash = activeChannelPreview?.hashCode()
            val previewPlayerHash = activeChannelPreview?.viewModel?.player?.hashCode()
            Log.d(TAG, "[PLAYER-DEBUG] stopAllPlayers: activeCatchupPlayer=$catchupHash, activeChannelPreview=$previewHash, activePreviewPlayer=$previewPlayerHash")
            // Both slots are stopped and then explicitly set to null, so nothing stays registered
            // afterwards.
            activeCatchupPlayer?.stopPlayer()
            activeCatchupPlayer = null
            activeChannelPreview?.stopAllPlayback()
            activeChannelPreview = null
        }
    }
    
    private var viewModel: ChannelPreviewViewModel? = null
    private var playerView: PlayerView? = null
    private var overlayView: View? = null
    private var blurOverlay: View? = null
    private var adultContentMessage: android.widget.TextView? = null
    var currentChannel: com.pridavo.oneplay.models.Channel? = null
        private set
    var currentProgram: com.pridavo.oneplay.models.Program? = null
        private set
    private var channelInfoOverlay: View? = null
    private val channelInfoHandler = android.os.Handler(android.os.Looper.getMainLooper())
    private var hideChannelInfoRunnable: Runnable? = null
    private var savedChannelForResume: com.pridavo.oneplay.models.Channel? = null
    private var playerListener: Player.Listener? = null
    private var isPlayerInitialized = false

    private var wasPlayingBeforeBackground = false
    private var savedProgramForResume: com.pridavo.oneplay.models.Program? = null
    
    // P2P data captured on detach, handed over via consumeDetachedP2P()
    private var detachedP2PLoader: NativeP2PMediaLoader? = null
    private var detachedP2PManifestUrl: String? = null
    private var detachedP2PChannelId: String? = null
    
    init {
        // Make the view focusable for D-pad navigation
        isFocusable = true
        isFocusableInTouchMode = true
        isClickable = true
        
        // Add rounded border drawable
        setBackgroundResource(R.drawable.rounded_preview_background)
        
        // Apply rounded corner clipping
        outlineProvider = android.view.ViewOutlineProvider.BACKGROUND
        clipToOutline = true
        
        // ViewModel must be created after view is attached to Activity
        post {
            val activity = context as? android.app.Activity
            // A ViewModel is only made when the context is an Activity that is also a
            // ViewModelStoreOwner. Otherwise viewModel stays null and updateChannelInternal()
            // returns before playing anything.
            if (activity != null && activity is androidx.lifecycle.ViewModelStoreOwner) {
                viewModel = ViewModelProvider(activity).get(ChannelPreviewViewModel::class.java)
                Log.d(TAG, "[PLAYER-DEBUG] init: ViewModel created, player=${viewModel?.player?.hashCode()}")
                setupPlayerView()
            }
        }
    }

    private fun setupPlayerView() {
        viewModel?.let { vm ->
            // Clean up any existing views before re-inflating
            // This prevents duplicate PlayerView instances from accumulating
            removeAllViews()
            
            val view = LayoutInflater.from(context).inflate(R.layout.channel_preview_layout, this, true)
            
            playerView = view.findViewById(R.id.player_view)
            overlayView = view.findViewById(R.id.overlay_view)
            blurOverlay = view.findViewById(R.id.blur_overlay)
            adultContentMessage = view.findViewById(R.id.adult_content_message)
            
            // Set transition name for shared element animation
            playerView?.transitionName = "shared_player_view"
            
            Log.d(TAG, "Views initialized - playerView: $playerView, blurOverlay: $blurOverlay, adultMessage: $adultContentMessage")
            
            // Ensure FFmpeg is available
            if (!FfmpegLibrary.isAvailable()) {
                Log.w(TAG, "FFmpeg extension not available - MP3 streams may not work")
            }
            
            // Attach the error/state listener to the ViewModel's player
            vm.player?.let { playerInstance ->
                Log.d(TAG, "[PLAYER-DEBUG] setupPlayerView: player=${playerInstance.hashCode()}, isPlaying=${playerInstance.isPlaying}")
                
                playerListener = object : Player.Listener {
                    override fun onPlayerError(error: com.google.android.exoplayer2.PlaybackException) {
                        // A behind-live-window error returns before the retry counter, so it never
                        // counts toward the limit.
                        if (error.cause is com.google.android.exoplayer2.source.BehindLiveWindowException) {
                            Log.w(TAG, "Behind live window — seeking to live edge (not counted as error)")
                            vm.seekToLiveEdge()
                            return
                        }

                        Log.e(TAG, "Player error: ${error.message}", error)

                        // retry_count is logged before the increment below, so it shows how many
                        // errors came before this one.
                        com.pridavo.oneplay.utils.RemoteLogger.playerError(
                            error.message ?: "ChannelPreviewView playback error",
                            error,
                            mapOf(
                                "player_component" to "ChannelPreviewView",
                                "error_code" to error.errorCode,
                                "retry_count" to errorRetryCount
                            )
                        )

                        // Errors only accumulate while each one comes within 10 s of the previous
                        // one. For example, errors at 0 s, 4 s and 8 s reach the limit of 3.
                        // Errors at 0 s and 12 s leave the count at 1.
                        val now = System.currentTimeMillis()
                        if (now - lastErrorTimeMs > errorWindowMs) {
                            errorRetryCount = 0
                        }
                        lastErrorTimeMs = now
                        errorRetryCount++

                        if (errorRetryCount >= maxErrorRetries) {
                            Log.e(TAG, "Player error retry limit reached ($maxErrorRetries): ${error.message}")
                            errorRetryCount = 0
                            if (vm.isP2PActive()) {
                                Log.w(TAG, "P2P was active — falling back to direct HTTP")
                                if (vm.fallbackToDirectPlayback()) {
                                    return
                                }
                            }
                            vm.stopPlayback()
                            return
                        }

                        // Below the retry limit: seek to live edge and retry
                        Log.w(TAG, "Error (attempt $errorRetryCount/$maxErrorRetries) - seeking to live edge: ${error.cause?.javaClass?.simpleName ?: error.message}")
                        vm.seekToLiveEdge()
                    }

                    override fun onPlaybackStateChanged(playbackState: Int) {
                        when (playbackState) {
                            Player.STATE_IDLE -> Log.d(TAG, "Player idle")
                            Player.STATE_BUFFERING -> Log.d(TAG, "Player buffering")
                            // Reaching READY ends zapping and clears the error counter, so a
                            // stream that recovers starts the next error run from zero.
                            Player.STATE_READY -> {
                                isZapping = false
                                if (errorRetryCount > 0) {
                                    Log.d(TAG, "Player recovered after $errorRetryCount retries - resetting error counter")
                                    errorRetryCount = 0
                                }
                                Log.d(TAG, "Player ready")
                            }
                            Player.STATE_ENDED -> Log.d(TAG, "Player ended")
                        }
                    }
                    
                    override fun onVideoSizeChanged(videoSize: com.google.android.exoplayer2.video.VideoSize) {
                        // A frame with a real size has arrived, so zapping is over
                        if (videoSize.width > 0 && videoSize.height > 0) {
                            isZapping = false
                        }
                    }
                    
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        // Wake lock handling on play state changes happens only on Fire OS
                        // devices.
                        if (DeviceTypeDetector.isFireOS(context)) {
                            if (isPlaying) {
                                // Re-acquire wake lock if it was released
                                WakeLockManager.acquireFireOSWakeLock(context, "ChannelPreviewView-Playing")
                            } else {
                                WakeLockManager.releaseWakeLock("ChannelPreviewView-NotPlaying")
                            }
                        }
                    }

                    override fun onSurfaceSizeChanged(width: Int, height: Int) {}
                }
                // The listener is kept in a field so the same instance can be removed on detach or
                // hand-off and added again on attach or reattachPlayer().
                playerInstance.addListener(playerListener!!)
                
                isPlayerInitialized = true
                
                WakeLockManager.acquireFireOSWakeLock(context, "ChannelPreviewView-Active")
            }
            
            // Leave the PlayerView unbound here; updateChannel()/resumePlaybackIfNeeded() bind the player when ready.
            Log.d(TAG, "[PREVIEW-NAV] setupPlayerView: player=${viewModel?.player?.hashCode()}, isPlaying=${viewModel?.player?.isPlaying}, mediaItems=${viewModel?.player?.mediaItemCount}, playbackState=${viewModel?.player?.playbackState}")
            playerView?.apply {
                // Binding is left to updateChannel(), onAttachedToWindow() or reattachPlayer().
                // Each of them sets the player when playback should show.
                player = null  // Safe default — updateChannel() will set the real player
                Log.d(TAG, "[PREVIEW-NAV] setupPlayerView: PlayerView created (player will bind on updateChannel)")
                useController = false
                // Show loading indicator while buffering during playback
                setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                // Fit the video inside the preview, with background for rounded corners
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                
                // Apply rounded corner background to PlayerView
                setBackgroundResource(R.drawable.rounded_preview_background)
                clipToOutline = true
                
                // Disable all interactions to prevent control panel
                isFocusable = false
                isFocusableInTouchMode = false
                isClickable = false
                
                // Black shutter behind the video
                try {
                    setShutterBackgroundColor(android.graphics.Color.BLACK)
                } catch (e: Exception) {
                }
                
                try {
                    setKeepContentOnPlayerReset(true)
                } catch (e: Exception) {
                }
                
                // Disable artwork display
                try {
                    setUseArtwork(false)
                } catch (e: Exception) {
                }
            }
            
            overlayView?.apply {
                // Overlay is kept visible but non-interactive
                isFocusable = false
                isFocusableInTouchMode = false
                isClickable = false
            }
        }
    }

    
    private fun showChannelListDialog() {
        // Show a placeholder channel list dialog
        val activity = context as? android.app.Activity ?: return
        
        androidx.appcompat.app.AlertDialog.Builder(activity)
            .setTitle("Channels")
            .setMessage("Channel list will be displayed here")
            .setPositiveButton("OK", null)
            .show()
    }

    fun updateChannel(channel: com.pridavo.oneplay.models.Channel?, program: com.pridavo.oneplay.models.Program?) {
        Log.d(TAG, "[PLAYER-DEBUG] updateChannel: channel=${channel?.name}, program=${program?.title}, player=${viewModel?.player?.hashCode()}, isPlaying=${viewModel?.player?.isPlaying}")
        updateChannelInternal(channel, program)
    }
    
    /**
     * Update channel with option to prompt for PIN (used when user presses OK on adult channel)
     * This triggers playback which will check PIN and show dialog
     */
    fun updateChannel(channel: com.pridavo.oneplay.models.Channel?, program: com.pridavo.oneplay.models.Program?, promptForPin: Boolean) {
        Log.d(TAG, "[PLAYER-DEBUG] updateChannel: channel=${channel?.name}, program=${program?.title}, promptForPin=$promptForPin")
        updateChannelInternal(channel, program, promptForPin = promptForPin)
    }
    
    fun updateChannel(channel: com.pridavo.oneplay.models.Channel?, program: com.pridavo.oneplay.models.Program?, seekToPositionMs: Long) {
        Log.d(TAG, "[PLAYER-DEBUG] updateChannel: channel=${channel?.name}, program=${program?.title}, seekToPositionMs=$seekToPositionMs")
        updateChannelInternal(channel, program, seekToPositionMs, promptForPin = false)
    }
    
    // Error recovery tracking
    private var errorRetryCount = 0
    private var lastErrorTimeMs = 0L
    private var isZapping = false  // Set true during channel zapping, false once playback is ready
    private val maxErrorRetries = 3
    private val errorWindowMs = 10000L
    
    /**
     * Each call resets the error counter. A null channel hides the blocked screen and stops
     * playback.
     */
    private fun updateChannelInternal(channel: com.pridavo.oneplay.models.Channel?, program: com.pridavo.oneplay.models.Program?, seekToPositionMs: Long = 0, promptForPin: Boolean = false) {
        Log.d(TAG, "[PREVIEW-NAV] updateChannelInternal: preview=${hashCode()}, channel=${channel?.name}, program=${program?.title}, player=${viewModel?.player?.hashCode()}, isPlaying=${viewModel?.player?.isPlaying}, playerViewPlayer=${playerView?.player?.hashCode()}")
        
        // Reset error recovery state for new channel
        errorRetryCount = 0
        
        // Clean up orphaned P2P loader from the old active channel before switching
        val orphanedChannelId = ActivePlayerManager.getP2pChannelId()
        // This also runs when channel is null and before the ViewModel check. Any loader tied to
        // another channel is taken out of ActivePlayerManager even if nothing new plays.
        if (orphanedChannelId != null && orphanedChannelId != channel?.id) {
            Log.d(TAG, "Cleaning up orphaned P2P loader (was for channel=$orphanedChannelId, now playing ${channel?.id})")
            val orphanedLoader = ActivePlayerManager.consumeP2PLoader().first
            if (orphanedLoader != null) {
                // The loader is stopped on the IO dispatcher, off the main thread. A failure is
                // only logged.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        orphanedLoader.stop()
                        Log.d(TAG, "Orphaned P2P loader stopped")
                    } catch (e: Exception) {
                        Log.e(TAG, "Error stopping orphaned P2P loader: ${e.message}", e)
                    }
                }
            }
        }
        
        // Ensure playerView has the player (in case it was detached)
        if (viewModel == null) {
            Log.w(TAG, "ViewModel is null, cannot update channel")
            return
        }
        
        // Always reattach player if PlayerView doesn't have it
        if (playerView?.player == null) {
            Log.d(TAG, "Reattaching player to PlayerView")
            playerView?.player = viewModel?.player
        }
        
        Log.d(TAG, "About to register this as active channel preview: ${this.hashCode()}")
        // Registering as active stops any catchup player and any other preview. After this, only
        // this view plays.
        setActiveCatchupPlayer(null)
        setActiveChannelPreview(this)
        WakeLockManager.acquireFireOSWakeLock(context, "ChannelPreviewView-ActivePreview")
        
        // The channel is recorded before the PIN check, so a blocked adult channel is still the
        // current one. Resume and isPinVerified() read it.
        currentChannel = channel
        currentProgram = program
        
        if (channel != null) {
            Log.d(TAG, "Processing channel: name=${channel.name}, id=${channel.id}, isAdult=${channel.isAdult}")
            
            // Check if channel is adult-restricted and PIN is configured
            if (channel.isAdult && PinManager.isPinSet()) {
                Log.d(TAG, "Adult channel with PIN configured - promptForPin=$promptForPin, sessionVerified=$isPinVerifiedForSession")
                // The flag lives in the companion, so one successful entry unlocks adult channels
                // in every preview until resetPinVerification().
                if (isPinVerifiedForSession) {
                    // PIN already verified this session, play normally
                    hideAdultContentBlocked()
                    // isZapping stays true until the player reports STATE_READY or a frame with
                    // non-zero size arrives.
                    isZapping = true
                    viewModel?.playChannel(channel, program, seekToPositionMs)
                    isFirstChannelUpdate = false
                    return
                } else {
                    // PIN not verified - stop playback and show black screen with dialog
                    viewModel?.stopPlayback()
                    viewModel?.player?.playWhenReady = false
                    
                    // Show black screen with adult content message
                    showAdultContentBlocked()
                    
                    // Prompt for PIN if requested (user pressed OK) and not already showing
                    if (promptForPin && !isPinDialogShowing) {
                        isPinDialogShowing = true
                        showPinEntryDialogForPreview(channel, program)
                    }
                    isFirstChannelUpdate = false
                    return
                }
            }
            
            // Not adult channel OR no PIN configured - play normally
            if (channel.isAdult) {
                Log.d(TAG, "Adult channel but NO PIN configured - playing normally")
            }
            hideAdultContentBlocked()
            isZapping = true
            Log.d(TAG, "Playing channel in preview mode")
            viewModel?.playChannel(channel, program, seekToPositionMs)
            isFirstChannelUpdate = false
        } else {
            Log.d(TAG, "Channel is null, stopping playback")
            hideAdultContentBlocked()
            viewModel?.stopPlayback()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "[PREVIEW-NAV] onAttachedToWindow: preview=${hashCode()}, currentChannel=${currentChannel?.name}, player=${viewModel?.player?.hashCode()}, isPlaying=${viewModel?.player?.isPlaying}, mediaItems=${viewModel?.player?.mediaItemCount}, isPlayerInitialized=$isPlayerInitialized, savedChannel=${savedChannelForResume?.name}, wasPlayingBg=$wasPlayingBeforeBackground")
        
        // Re-register listener that may have been removed on detach
        playerListener?.let { listener ->
            viewModel?.player?.let { player ->
                player.removeListener(listener)
                player.addListener(listener)
            }
        }

        val player = viewModel?.player
        if (player != null) {
            // Resume here only when there is a channel, the player still holds media and it is not
            // playing. This path returns before the saved-state path below is checked.
            if (currentChannel != null && player.mediaItemCount > 0 && !player.isPlaying) {
                Log.d(TAG, "[PREVIEW-NAV] onAttachedToWindow: resuming paused playback for channel=${currentChannel?.name}")
                setActiveChannelPreview(this)
                WakeLockManager.acquireFireOSWakeLock(context, "ChannelPreviewView-Resume")
                playerView?.player = player

                player.playWhenReady = true
                player.play()
                return
            }
            
            Log.d(TAG, "[PREVIEW-NAV] onAttachedToWindow: NOT resuming - currentChannel=${currentChannel?.name}, mediaItems=${player.mediaItemCount}, isPlaying=${player.isPlaying}")
        }
        
        // Check if we have instance-saved resume state that requires attaching to window
        if (wasPlayingBeforeBackground && savedChannelForResume != null) {
            Log.d(TAG, "[PREVIEW-NAV] onAttachedToWindow: restoring from instance saved state: channel=${savedChannelForResume?.name}")
            // Posting defers resumePlaybackIfNeeded() until attach has finished. That call
            // consumes the saved state.
            post {
                resumePlaybackIfNeeded()
            }
            return
        }
        
        Log.d(TAG, "[PREVIEW-NAV] onAttachedToWindow: no saved state to restore (wasPlayingBg=$wasPlayingBeforeBackground, savedChannel=${savedChannelForResume?.name})")
    }
    
    /**
     * Detach only pauses and removes the listener. It doesn't stop the player, release it or
     * unbind it from the PlayerView, so onAttachedToWindow() can resume the same media.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pause playback and clean up
        Log.d(TAG, "[PREVIEW-NAV] onDetachedFromWindow: preview=${hashCode()}, currentChannel=${currentChannel?.name}, player=${viewModel?.player?.hashCode()}, isPlaying=${viewModel?.player?.isPlaying}")
        WakeLockManager.releaseWakeLock("ChannelPreviewView-Detached")
        
        // Remove listener; the player stays bound to the PlayerView
        playerListener?.let { listener ->
            viewModel?.player?.removeListener(listener)
        }
        
        // Pause playback but don't detach surface
        viewModel?.player?.let { player ->
            if (player.isPlaying) {
                player.pause()
            }
        }
        
        // Cancel pending hide runnable and remove channel info overlay
        hideChannelInfoRunnable?.let { channelInfoHandler.removeCallbacks(it) }
        
        hideChannelInfoOverlay()
    }
    
    /**
     * Create channel info overlay from its layout
     */
    private fun createChannelInfoOverlay(): View {
        val overlay = LayoutInflater.from(context).inflate(R.layout.channel_info_overlay, null)
        
        // Set full-width layout params
        overlay.layoutParams = android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        
        // Position at top
        val layoutParams = overlay.layoutParams as? android.view.ViewGroup.MarginLayoutParams
        layoutParams?.apply {
            topMargin = 60
            leftMargin = 40
            rightMargin = 40
        }
        
        overlay.setBackgroundColor(0x00000000) // Transparent
        
        // Pass window insets through unchanged
        overlay.setOnApplyWindowInsetsListener { _, insets -> insets }
        
        return overlay
    }
    
    /**
     * Show channel info overlay at top of window
     */
    private fun showChannelInfoOverlay(channel: Channel, program: Program? = null) {
        // The overlay needs an Activity context. It is added to the window's decor view, so it
        // covers the whole window, not just this preview.
        val window = (context as? android.app.Activity)?.window ?: return
        val decorView = window.decorView as? android.view.ViewGroup ?: return
        
        // Remove existing overlay safely
        channelInfoOverlay?.let { oldOverlay ->
            if (oldOverlay.parent == decorView) {
                decorView.removeView(oldOverlay)
            } else {
                // Try to remove from any parent
                (oldOverlay.parent as? android.view.ViewGroup)?.removeView(oldOverlay)
            }
        }
        
        // Create new overlay
        channelInfoOverlay = createChannelInfoOverlay()
        
        // Populate channel info
        val channelName = channelInfoOverlay?.findViewById<android.widget.TextView>(R.id.tv_channel_name)
        val programTitle = channelInfoOverlay?.findViewById<android.widget.TextView>(R.id.tv_program_title)
        val programTime = channelInfoOverlay?.findViewById<android.widget.TextView>(R.id.tv_program_time)
        
        channelName?.text = channel.name
        programTitle?.text = program?.title ?: "No program info"
        
        // Format program time
        if (program != null) {
            // Times are shown in 24-hour HH:mm. If either end is missing, the time line is left
            // blank.
            val startTimeStr = program.startTime?.let { DateFormat.format("HH:mm", it) } ?: ""
            val endTimeStr = program.endTime?.let { DateFormat.format("HH:mm", it) } ?: ""
            if (startTimeStr.isNotEmpty() && endTimeStr.isNotEmpty()) {
                programTime?.text = "$startTimeStr - $endTimeStr"
            } else {
                programTime?.text = ""
            }
        } else {
            programTime?.text = ""
        }
        
        // Add to window
        decorView.addView(channelInfoOverlay)
        
        // Schedule hide
        scheduleHideChannelInfo()
    }
    
    /**
     * Schedule hiding the channel info overlay after 3 seconds
     */
    private fun scheduleHideChannelInfo() {
        // Any pending hide is cancelled first, so showing the overlay again restarts the 3 s
        // timer. An earlier hide can't remove the new overlay early.
        hideChannelInfoRunnable?.let { channelInfoHandler.removeCallbacks(it) }
        hideChannelInfoRunnable = Runnable {
            hideChannelInfoOverlay()
        }
        channelInfoHandler.postDelayed(hideChannelInfoRunnable!!, 3000)
    }
    
    /**
     * Hide channel info overlay
     */
    private fun hideChannelInfoOverlay() {
        // The overlay is removed from whatever parent it has. A failed removal is only logged, and
        // the field is cleared either way.
        channelInfoOverlay?.let { overlay ->
            try {
                (overlay.parent as? android.view.ViewGroup)?.removeView(overlay)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Failed to remove channel info overlay: ${e.message}")
            }
        }
        channelInfoOverlay = null
    }

    fun stopAllPlayback() {
        val playerHash = viewModel?.player?.hashCode()
        val isPlaying = viewModel?.player?.isPlaying
        val playbackState = viewModel?.player?.playbackState
        val channelName = currentChannel?.name
        Log.d(TAG, "[PREVIEW-NAV] stopAllPlayback: preview=${hashCode()}, player=$playerHash, isPlaying=$isPlaying, playbackState=$playbackState, channel=$channelName")
        
        // Save channel for resume if currently playing or buffering
        if (viewModel?.player?.isPlaying == true || viewModel?.player?.playbackState == Player.STATE_BUFFERING) {
            currentChannel?.let { channel ->
                savedChannelForResume = channel
                savedProgramForResume = currentProgram
                wasPlayingBeforeBackground = true
                Log.d(TAG, "[PREVIEW-NAV] stopAllPlayback: saved instance resume state: channel=${channel.name}, program=${currentProgram?.title}")
            }
        }

        WakeLockManager.releaseWakeLock("ChannelPreviewView-StopPlayback")
        
        // Clear active preview reference so we can start new one - don't unregister other players
        if (activeChannelPreview == this) {
            Log.d(TAG, "[PREVIEW-NAV] stopAllPlayback: clearing active preview reference")
            activeChannelPreview = null
        }
        
        // Detach player from PlayerView to clear the last frame
        Log.d(TAG, "[PREVIEW-NAV] stopAllPlayback: detaching player from PlayerView to clear stale frame")
        // The PlayerView is unbound and the video surface cleared after stopping.
        // setKeepContentOnPlayerReset(true) is in effect, and both steps together keep the last
        // frame from staying on screen.
        playerView?.player = null
        
        viewModel?.stopPlayback()
        
        // Also clear the player's video surface to ensure no cached frame, unless another
        // active preview shares this player and has already bound its own surface
        if (activeChannelPreview?.viewModel?.player !== viewModel?.player) {
            viewModel?.player?.clearVideoSurface()
        }
        Log.d(TAG, "[PREVIEW-NAV] stopAllPlayback: cleared video surface")
    }

    fun resumePlaybackIfNeeded() {
        // Simply call the result-returning version and discard result
        // This handles the case where the caller doesn't need to know if resumption occurred
        resumePlaybackIfNeededResult()
    }

    /**
     * Resume playback if needed, returns true if playback was resumed, false otherwise
     * Use this when the caller needs to know whether updateChannel() was called
     */
    fun resumePlaybackIfNeededResult(): Boolean {
        Log.d(TAG, "[PLAYER-DEBUG] resumePlaybackIfNeeded: wasPlayingBeforeBackground=$wasPlayingBeforeBackground, savedChannel=${savedChannelForResume?.name}, player=${viewModel?.player?.hashCode()}, isPlaying=${viewModel?.player?.isPlaying}")
        // Saved state is cleared before updateChannel() runs, so it is consumed exactly once even
        // if the call re-enters stop/resume logic.
        if (wasPlayingBeforeBackground && savedChannelForResume != null) {
            val channelToResume = savedChannelForResume
            val programToResume = savedProgramForResume
            
            // Clear saved state before resuming
            savedChannelForResume = null
            savedProgramForResume = null
            wasPlayingBeforeBackground = false
            
            // Resume playback
            Log.d(TAG, "[PLAYER-DEBUG] resumePlaybackIfNeeded: resuming playback for channel=${channelToResume?.name}")
            // No promptForPin is passed. An adult channel not yet unlocked resumes into the
            // blocked screen, not the PIN dialog.
            updateChannel(channelToResume, programToResume)
            
            return true // Playback was resumed
        }
        return false // No playback to resume
    }

    fun clearResumeState() {
        savedChannelForResume = null
        savedProgramForResume = null
        wasPlayingBeforeBackground = false
    }

    /**
     * Hands the ViewModel's player to another owner. The P2P loader moves into the detached
     * fields, the PlayerView is unbound, resume state is cleared, and this view stops counting as
     * active. May return null when no ViewModel exists.
     */
    fun detachPlayerForTransition(): SimpleExoPlayer? {
        val player = viewModel?.player
        Log.d(TAG, "[PLAYER-DEBUG] detachPlayerForTransition: player=${player?.hashCode()}, isPlaying=${player?.isPlaying}, channel=${currentChannel?.name}, hasP2P=${viewModel?.isP2PActive()}")

        // Transfer P2P loader out of ViewModel before clearing the player
        val (loader, manifestUrl, channelId) = viewModel?.transferP2POut() ?: Triple(null, null, null)
        detachedP2PLoader = loader
        detachedP2PManifestUrl = manifestUrl
        detachedP2PChannelId = channelId
        if (loader != null) {
            Log.d(TAG, "[PLAYER-DEBUG] detachPlayerForTransition: P2P loader detached, manifestUrl=$manifestUrl")
        }

        playerView?.player = null

        clearResumeState()

        // Clearing the active reference means a later setActiveChannelPreview() for another view
        // won't call stopAllPlayback() here. That call would stop the player that has just been
        // handed out.
        if (activeChannelPreview == this) {
            activeChannelPreview = null
        }

        playerListener?.let { listener ->
            player?.removeListener(listener)
        }

        return player
    }

    /**
     * Consume detached P2P data. Clears detached state so it's only consumed once.
     */
    fun consumeDetachedP2P(): Triple<NativeP2PMediaLoader?, String?, String?> {
        val loader = detachedP2PLoader
        val manifestUrl = detachedP2PManifestUrl
        // When nothing was detached, the channel id falls back to the current channel. The fields
        // are then cleared, so a second call returns a null loader and URL.
        val channelId = detachedP2PChannelId ?: currentChannel?.id
        detachedP2PLoader = null
        detachedP2PManifestUrl = null
        detachedP2PChannelId = null
        return Triple(loader, manifestUrl, channelId)
    }

    fun getCurrentPlaybackPosition(): Long {
        return viewModel?.player?.currentPosition ?: 0L
    }

    /**
     * The order is: swap the player into the ViewModel, re-add the listener, hand over P2P, set
     * metadata, and only then bind the view and register as active.
     */
    fun reattachPlayer(player: SimpleExoPlayer, p2pLoader: NativeP2PMediaLoader? = null, p2pManifestUrl: String? = null, channel: com.pridavo.oneplay.models.Channel? = null, program: com.pridavo.oneplay.models.Program? = null) {
         Log.d(TAG, "[PLAYER-DEBUG] reattachPlayer: player=${player.hashCode()}, isPlaying=${player.isPlaying}, preview=${hashCode()}, existingPlayer=${playerView?.player?.hashCode()}, hasP2P=${p2pLoader != null}, channel=${channel?.name}")
         viewModel?.swapPlayer(player)
         playerListener?.let { listener ->
             player.addListener(listener)
             Log.d(TAG, "[PLAYER-DEBUG] reattachPlayer: re-registered error listener on new player=${player.hashCode()}")
         }
         // Transfer P2P state before attaching the new player to the view
         if (p2pLoader != null && p2pManifestUrl != null) {
             viewModel?.acceptP2PLoader(p2pLoader, p2pManifestUrl, channel?.id)
         }
         // Set channel metadata so resume can use it
         if (channel != null) {
             this.currentChannel = channel
             this.currentProgram = program
         }
         playerView?.player = player
         setActiveChannelPreview(this)
     }

     /**
      * Stops playback and releases the wake lock. The active reference and resume state are left
      * as they are.
      */
     fun cleanup() {
        Log.d(TAG, "[PLAYER-DEBUG] cleanup: player=${viewModel?.existingPlayer?.hashCode()}, isPlaying=${viewModel?.existingPlayer?.isPlaying}, preview=${hashCode()}")
        WakeLockManager.releaseWakeLock("ChannelPreviewView-Cleanup")

        viewModel?.stopPlayback()
    }
   
   private fun showPinEntryDialogForPreview(channel: Channel, program: Program?) {
       try {
           val activity = context as? androidx.fragment.app.FragmentActivity
           if (activity != null) {
               val pinDialog = com.pridavo.oneplay.ui.PinEntryDialog.newInstance()
               pinDialog.setPinEntryListener(object : com.pridavo.oneplay.ui.PinEntryDialog.PinEntryListener {
                   override fun onPinVerified() {
                       // PIN verified - mark session as verified
                       isPinVerifiedForSession = true
                       isPinDialogShowing = false
                      Log.d(TAG, "PIN verified - session unlocked")
                       // Unlock and play the channel
                       hideAdultContentBlocked()
                       isZapping = true
                       // No seek position is passed here. An offset given in the original
                       // updateChannel() call is not carried over once the PIN is accepted.
                       viewModel?.playChannel(channel, program)
                       isFirstChannelUpdate = false
                   }
                   
                   override fun onPinFailed() {
                       // Both failure and cancel clear the showing flag, so a later OK press can
                       // open the dialog again.
                       isPinDialogShowing = false
                       Log.d(TAG, "PIN verification failed")
                       showAdultContentBlocked()
                       viewModel?.stopPlayback()
                   }
                   
                   override fun onPinCancelled() {
                       isPinDialogShowing = false
                       Log.d(TAG, "PIN verification cancelled")
                       showAdultContentBlocked()
                       viewModel?.stopPlayback()
                   }
               })
               pinDialog.show(activity.supportFragmentManager, "PinEntryDialog")
           } else {
               Log.e(TAG, "Could not get activity for PIN dialog in preview")
           }
       } catch (e: Exception) {
           Log.e(TAG, "Error showing PIN dialog for preview: ${e.message}", e)
       }
   }
   
   private fun showAdultContentBlocked() {
       Log.d(TAG, "showAdultContentBlocked called - showing black screen")
       // Show black screen with adult content message
       blurOverlay?.let {
           it.visibility = View.VISIBLE
           // bringToFront() places the overlay above the PlayerView so the video stays covered.
           it.bringToFront()
           Log.d(TAG, "Black screen set to VISIBLE")
       } ?: Log.e(TAG, "blurOverlay is NULL!")
       
       adultContentMessage?.let {
           it.visibility = View.VISIBLE
           it.bringToFront()
           Log.d(TAG, "Enter PIN message set to VISIBLE")
       } ?: Log.e(TAG, "adultContentMessage is NULL!")
       
       // Force refresh
       invalidate()
       requestLayout()
   }

   private fun hideAdultContentBlocked() {
       Log.d(TAG, "hideAdultContentBlocked called")
       // Hide black screen
       blurOverlay?.visibility = View.GONE
       
       adultContentMessage?.visibility = View.GONE
   }
   
   private var isFirstChannelUpdate = true
    
    /**
     * Check if user has already verified PIN this session
     */
    fun isPinVerified(): Boolean {
        // isAdult is only logged. The result is the session flag, whatever the current channel is.
        val isAdult = currentChannel?.isAdult ?: false
        Log.d(TAG, "isPinVerified() called - currentChannel: ${currentChannel?.name}, isAdult: $isAdult, sessionVerified: $isPinVerifiedForSession")
        return isPinVerifiedForSession
    }
}
