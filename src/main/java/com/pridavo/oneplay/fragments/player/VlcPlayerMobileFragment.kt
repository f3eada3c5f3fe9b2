package com.pridavo.oneplay.fragments.player

import android.app.PictureInPictureParams
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.Rational
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.pridavo.oneplay.R
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.FragmentVlcPlayerMobileBinding
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.models.WatchItem
import com.pridavo.oneplay.player.VlcPlayerWrapper
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.SystemUiUtils
import com.pridavo.oneplay.utils.UserAgentManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.utils.WakeLockManager

import java.util.Calendar

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.launch

/**
 * Owns the player, its surface and all overlay state for one playback session. Everything tied to
 * the view is created in onViewCreated and torn down in onDestroyView.
 */
class VlcPlayerMobileFragment : Fragment() {
    
    companion object {
        private const val TAG = "VlcPlayerMobileFragment"
    }
    
    private var _binding: FragmentVlcPlayerMobileBinding? = null
    /**
     * Throws once _binding is null after onDestroyView. Code that can run from late callbacks,
     * such as safeNavigateUp, showControls and hideSeekIndicatorRunnable, checks _binding directly
     * instead.
     */
    private val binding get() = _binding!!
    
    /**
     * Supplies videoType, id and title, which are used by the ViewModel factory, the database
     * lookups and the title view.
     */
    private val args: PlayerMobileFragmentArgs by navArgs()
    private val database by lazy { AppDatabase.getInstance(requireContext()) }
    /**
     * Resolved once, on first use. With no active provider it falls back to an empty id. The same
     * value is the second key of every movie and episode lookup, so progress is read and written
     * under a single provider id.
     */
    private val playbackProviderId: String by lazy {
        CustomProviderManager.getActiveProviderSync()?.id ?: ""
    }
    
    /**
     * Navigates up only while the fragment is added and still has its view and binding. Any
     * exception from the navigation call is logged rather than thrown. It is used by the
     * end-of-playback callback, which comes from the player rather than from a user action.
     */
    private fun safeNavigateUp() {
        try {
            if (isAdded && view != null && _binding != null) {
                findNavController().navigateUp()
            } else {
                Log.w(TAG, "Fragment not attached, skipping navigation")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Safe navigation failed", e)
        }
    }
    
    /**
     * The custom factory passes the video type and id into the PlayerViewModel constructor. The
     * viewModels delegate keeps one instance per fragment, so the factory runs only when no
     * instance exists yet.
     */
    private val playerViewModel: PlayerViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return PlayerViewModel(args.videoType, args.id) as T
            }
        }
    }
    
    private var vlcPlayer: VlcPlayerWrapper? = null
    private var vlcSurfaceView: SurfaceView? = null
    /**
     * Last URL handed to playVideo. restartStreamFromCurrentSource replays it, and does nothing
     * while it is still empty.
     */
    private var currentVideoSource: String = ""
    /**
     * Server list from the last SuccessLoadingServers event. It is used both for error fallback
     * and for the settings sheet.
     */
    private var servers: List<Video.Server> = emptyList()
    /**
     * Index into servers of the one in use. handlePlaybackError advances it, and a selection in
     * the settings sheet sets it.
     */
    private var currentServerIndex = 0
    /**
     * With a limit of 3, a fourth error in a row without an onPlaying in between shows the final
     * error overlay instead of retrying.
     */
    private val maxErrorRetryAttempts = 3
    /**
     * Gate for saveWatchProgress. It is set in onPlaying and cleared in onStopped, so nothing is
     * written before the stream has actually played.
     */
    private var isPlaybackStarted = false
    /**
     * Counts errors since the last successful onPlaying. hideErrorOverlay, which onPlaying calls,
     * resets it to 0.
     */
    private var errorRetryAttempts = 0
    /**
     * Holds the 1 s delayed retry posts from handlePlaybackError.
     */
    private val errorHandler = Handler(Looper.getMainLooper())
    
    // Track if we're in PiP mode to prevent pausing during transition
    private var isInPipMode = false
    
    // Touch gesture controls
    private val hideControlsHandler = Handler(Looper.getMainLooper())
    /**
     * The pending auto-hide post, kept so that cancelAutoHide can remove exactly that one.
     */
    private var hideControlsRunnable: Runnable? = null
    private var gestureDetector: GestureDetectorCompat? = null
    /**
     * Mirrors whether the vlc_controls overlay is shown. updateTimeDisplay does no work while it
     * is false.
     */
    private var controlsVisible = false
    /**
     * While true, single taps, double taps and scroll gestures are all ignored, and only the
     * unlock button responds.
     */
    private var controlsLocked = false
    /**
     * Every call to scheduleAutoHide restarts this full delay. The overlay therefore disappears 3
     * s after the last interaction, not the first.
     */
    private val CONTROLS_AUTO_HIDE_DELAY = 3000L // 3 seconds
    
    // Time update handler
    private val timeUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * Self-reposting loop started by startTimeUpdates. It is kept so that stopTimeUpdates can
     * remove it.
     */
    private var timeUpdateRunnable: Runnable? = null
    
    // Brightness/Volume gesture controls
    private var isAdjustingBrightness = false
    private var isAdjustingVolume = false
    /**
     * Start values for a swipe. Changes are measured from where the swipe began rather than added
     * up step by step, so the level follows the finger up and back down.
     */
    private var gestureStartY = 0f
    private var gestureStartBrightness = 0f
    private var gestureStartVolume = 0f
    /**
     * Lazy because requireContext only works once the fragment is attached. It is first used in
     * onViewCreated.
     */
    private val audioManager by lazy { requireContext().getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager }
    /**
     * Number of volume steps of the music stream. currentVolume and gestureStartVolume are
     * measured in these steps, not as a fraction.
     */
    private val maxVolume by lazy { audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC) }
    
    // Seek indicator
    private val hideSeekIndicatorRunnable = Runnable { 
        _binding?.seekIndicator?.visibility = View.GONE 
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVlcPlayerMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Initialize brightness and volume from current system values
        currentVolume = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC).toFloat()
        // Uses the window's brightness override when it is 0 or more. A negative value means there
        // is no override, such as BRIGHTNESS_OVERRIDE_NONE. Otherwise the system setting is scaled
        // from 0..255 to 0..1, so 128 becomes about 0.5. If the setting cannot be read, 0.5 is
        // used.
        currentBrightness = activity?.window?.attributes?.screenBrightness?.takeIf { it >= 0 } 
            ?: try { Settings.System.getInt(requireContext().contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255f } catch (e: Exception) { 0.5f }
        
        updateBrightnessIndicator((currentBrightness * 100).toInt())
        // Step-based volume becomes a percent. For example, 7 of 15 steps gives 700 / 15 = 46.67,
        // truncated to 46.
        updateVolumeIndicator((currentVolume * 100 / maxVolume).toInt())
        
        // setupGestures and setupControls need the binding from onCreateView. loadVideo runs last
        // so that a video event finds vlcPlayer already created; if vlcPlayer were still null, the
        // safe calls in playVideo would skip playback.
        setupFullscreen()
        setupGestures()
        initializeVlcPlayer()
        setupControls()
        loadVideo()
    }
    
    /**
     * Each step here is reversed in onDestroyView: portrait lock, visible system bars and a
     * cleared keep-screen-on flag.
     */
    private fun setupFullscreen() {
        activity?.let { OrientationUtils.lockLandscapeOnPhones(it) }
        activity?.window?.let { window ->
            SystemUiUtils.hideSystemBars(window)
        }
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    
    private fun setupGestures() {
        // onSingleTapConfirmed fires only after the double-tap timeout passes without a second
        // tap. A double tap to seek therefore never also toggles the controls.
        gestureDetector = GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (!controlsLocked) {
                    toggleControls()
                }
                return true
            }
            
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (controlsLocked) return true
                // The screen is split into thirds with integer math. On a 1920 px wide root, x <
                // 640 rewinds 10 s, x > 1280 skips forward 10 s, and the middle toggles play and
                // pause.
                val screenWidth = binding.root.width
                val x = e.x
                when {
                    x < screenWidth / 3 -> { skipTime(-10); showSeekIndicator(-10) }
                    x > screenWidth * 2 / 3 -> { skipTime(10); showSeekIndicator(10) }
                    else -> togglePlayPause()
                }
                return true
            }
            
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // Returning false leaves scrolls unhandled while locked, or when the detector has
                // no down event to measure from.
                if (controlsLocked || e1 == null) return false
                
                val screenWidth = binding.root.width
                val screenHeight = binding.root.height
                
                // Check if this is a vertical swipe on left or right side
                if (!isAdjustingBrightness && !isAdjustingVolume) {
                    // A move counts as vertical when |distanceY| > 0.5 × |distanceX|, which is
                    // steeper than about 27° from horizontal.
                    val isVerticalScroll = kotlin.math.abs(distanceY) > kotlin.math.abs(distanceX) * 0.5f
                    if (isVerticalScroll) {
                        // Brightness starts only left of 40% of the width and volume only right of
                        // 60%. On 1920 px those bounds are 768 and 1152, and swipes that start in
                        // the middle band adjust neither.
                        if (e1.x < screenWidth * 0.4f) {
                            // Left side - brightness control
                            isAdjustingBrightness = true
                            gestureStartY = e1.y
                            gestureStartBrightness = currentBrightness
                        } else if (e1.x > screenWidth * 0.6f) {
                            // Right side - volume control
                            isAdjustingVolume = true
                            gestureStartY = e1.y
                            gestureStartVolume = currentVolume
                        }
                    }
                }
                
                if (isAdjustingBrightness) {
                    val deltaY = gestureStartY - e2.y
                    // A swipe over the full height changes brightness by 1.5. For example,
                    // starting at 0.5 and moving up 360 px of 1080 gives 0.5 + 0.333 × 1.5 = 1.0.
                    // The result is clamped to 0..1.
                    val newBrightness = (gestureStartBrightness + (deltaY / screenHeight) * 1.5f).coerceIn(0f, 1f)
                    currentBrightness = newBrightness
                    
                    // Apply brightness to window
                    activity?.window?.let { window ->
                        val layoutParams = window.attributes
                        layoutParams.screenBrightness = newBrightness
                        // The attributes object is assigned back to the window because the window
                        // applies changed attributes only when they are set again.
                        window.attributes = layoutParams
                    }
                    
                    updateBrightnessIndicator((newBrightness * 100).toInt())
                    return true
                }
                
                if (isAdjustingVolume) {
                    val deltaY = gestureStartY - e2.y
                    // Uses the same 1.5 factor, scaled to steps. For example, with 15 steps,
                    // starting at 7 and moving up 216 of 1080 px adds 0.2 × 15 × 1.5 = 4.5, giving
                    // 11.5.
                    val volumeDelta = (deltaY / screenHeight) * maxVolume * 1.5f
                    val newVolume = (gestureStartVolume + volumeDelta).coerceIn(0f, maxVolume.toFloat())
                    // The fractional value is kept, so the stored level is not rounded on each
                    // event. Only the value passed to setStreamVolume is truncated, so 11.5
                    // becomes 11.
                    currentVolume = newVolume
                    
                    // Flags of 0 ask for no system volume panel, so the fragment's own indicator
                    // is the only feedback.
                    audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, newVolume.toInt(), 0)
                    val percent = (newVolume * 100 / maxVolume).toInt()
                    updateVolumeIndicator(percent)
                    return true
                }
                
                return false
            }
        })
        
        // Set touch listener on root view
        binding.root.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // Clearing both modes when the finger lifts lets the next swipe choose brightness
                // or volume again from its own start position.
                isAdjustingBrightness = false
                isAdjustingVolume = false
            }
            gestureDetector?.onTouchEvent(event)
            // Consuming every event keeps the whole gesture stream on the root, which the detector
            // needs in order to recognise double taps and scrolls.
            true
        }
    }
    
    /**
     * Window brightness in the range 0..1. It is set in onViewCreated and updated during swipes.
     */
    private var currentBrightness = 0f
    /**
     * Volume in stream steps, possibly fractional. It is set in onViewCreated and updated during
     * swipes.
     */
    private var currentVolume = 0f
    
    private fun initializeVlcPlayer() {
        try {
            Log.d(TAG, "Initializing VLC Player")
            
            // The SurfaceView is created in code to fill its container. Any earlier child of the
            // container is removed first, so only one surface is ever present.
            vlcSurfaceView = SurfaceView(requireContext()).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
            
            // Add SurfaceView to container
            binding.vlcSurfaceContainer.removeAllViews()
            binding.vlcSurfaceContainer.addView(vlcSurfaceView)
            
            // Initialize VLC wrapper
            vlcPlayer = VlcPlayerWrapper(requireContext())
            
            // Wait for SurfaceView to be ready before attaching
            vlcSurfaceView!!.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        vlcSurfaceView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        
                        // Only attach if view is actually laid out
                        val width = vlcSurfaceView?.width ?: 0
                        val height = vlcSurfaceView?.height ?: 0
                        
                        if (width > 0 && height > 0) {
                            Log.d(TAG, "Surface ready with size: ${width}x${height}")
                            vlcPlayer?.attachSurface(vlcSurfaceView!!)
                        }
                    }
                }
            )
            
            // Update window size when view layout changes
            vlcSurfaceView?.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
                val width = right - left
                val height = bottom - top
                if (width > 0 && height > 0) {
                    vlcPlayer?.updateWindowSize(width, height)
                }
            }
            
            // Set up player listener
            vlcPlayer?.setPlayerListener(object : VlcPlayerWrapper.PlayerListener {
                // Marks playback as started, which enables saving, and starts the time loop. It
                // also applies the stored aspect ratio, shows the controls, and hides the error
                // overlay, which resets the retry count.
                override fun onPlaying() {
                    isPlaybackStarted = true
                    updatePlayPauseButton(true)
                    startTimeUpdates()
                    applyAspectRatio()
                    showControls()
                    hideErrorOverlay()
                    // Acquire wake lock to prevent device from sleeping during playback
                    WakeLockManager.acquireWakeLock(requireContext(), "VlcPlayerMobile")
                }
                
                override fun onPaused() {
                    updatePlayPauseButton(false)
                }
                
                override fun onStopped() {
                    // Turns off progress saving until the next onPlaying.
                    isPlaybackStarted = false
                }
                
                override fun onBuffering(percent: Float) {
                    Log.d(TAG, "VLC buffering: $percent%")
                }
                
                override fun onError() {
                    // All recovery, including retry counting, server fallback and the final
                    // overlay, is done in handlePlaybackError.
                    handlePlaybackError()
                }
                
                override fun onEndReached() {
                    Log.d(TAG, "Video playback ended")
                    // Progress is saved before leaving, while isPlaybackStarted and the binding
                    // still let saveWatchProgress write.
                    saveWatchProgress()
                    safeNavigateUp()
                }
                
                override fun onTimeChanged(timeMs: Long) {
                    // Time updates handled by periodic runnable
                }
            })
            
            Log.d(TAG, "VLC Player initialized successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing VLC Player", e)
            // If setup fails, the fragment shows a toast and leaves the screen, because nothing
            // else here can work without the player.
            Toast.makeText(requireContext(), getString(R.string.toast_vlc_init_failed), Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
        }
    }
    
    private fun setupControls() {
        // Every control lives inside the vlc_controls view, which is hidden at the end of this
        // method until a tap or onPlaying shows it.
        val controlsView = binding.root.findViewById<View>(R.id.vlc_controls)
        
        // Title
        controlsView.findViewById<TextView>(R.id.tv_vlc_title).text = args.title
        
        // Back button
        controlsView.findViewById<View>(R.id.btn_vlc_back).setOnClickListener {
            findNavController().navigateUp()
        }
        
        // PiP button (Android 8+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            controlsView.findViewById<View>(R.id.btn_vlc_pip).apply {
                visibility = View.VISIBLE
                setOnClickListener { enterPictureInPictureMode() }
            }
        } else {
            controlsView.findViewById<View>(R.id.btn_vlc_pip).visibility = View.GONE
        }
        
        // Settings button
        controlsView.findViewById<View>(R.id.btn_vlc_settings).setOnClickListener {
            showSettingsBottomSheet()
        }
        
        // Play/Pause button
        controlsView.findViewById<View>(R.id.btn_vlc_play_pause).setOnClickListener {
            // Each button press reschedules auto-hide, so the overlay stays for a full 3 s after
            // the last press.
            togglePlayPause()
            scheduleAutoHide()
        }
        
        // Rewind button
        controlsView.findViewById<View>(R.id.btn_vlc_rewind).setOnClickListener {
            skipTime(-10)
            scheduleAutoHide()
        }
        
        // Forward button
        controlsView.findViewById<View>(R.id.btn_vlc_forward).setOnClickListener {
            skipTime(10)
            scheduleAutoHide()
        }
        
        // Lock button
        controlsView.findViewById<View>(R.id.btn_vlc_lock).setOnClickListener {
            toggleControlsLock()
        }
        
        // Aspect ratio button
        controlsView.findViewById<View>(R.id.btn_vlc_aspect_ratio).setOnClickListener {
            // Cycles through the resize modes by ordinal, wrapping from the last mode back to the
            // first. The new mode is written to UserPreferences, which applyAspectRatio reads.
            val currentMode = UserPreferences.playerResize
            val modes = UserPreferences.PlayerResize.values()
            val nextIndex = (currentMode.ordinal + 1) % modes.size
            UserPreferences.playerResize = modes[nextIndex]
            
            Toast.makeText(requireContext(), getString(UserPreferences.playerResize.stringRes), Toast.LENGTH_SHORT).show()
            applyAspectRatio()
            scheduleAutoHide()
        }
        
        // Unlock button
        binding.root.findViewById<View>(R.id.btn_vlc_unlock).setOnClickListener {
            toggleControlsLock()
        }
        
        // Progress bar with position display and seeking
        val progressBar = controlsView.findViewById<SeekBar>(R.id.vlc_progress)
        
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Remembers, across one drag, whether playback should resume after the seek.
                private var wasPlaying = false
                
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // While dragging, only the position text changes. For example, with a duration
                    // of 3,600,000 ms, progress 25 shows 15:00. The actual seek waits until
                    // release.
                    if (fromUser) {
                        val duration = vlcPlayer?.getDuration() ?: 0L
                        if (duration > 0) {
                            val newTime = (duration * progress / 100)
                            try {
                                controlsView.findViewById<TextView>(R.id.vlc_position)?.text = formatTime(newTime)
                            } catch (e: Exception) {
                                Log.e(TAG, "Error updating seek position display", e)
                            }
                        }
                    }
                }
                
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // The time loop is stopped during a drag so its once-per-second progress
                    // update does not pull the thumb back. Playback is paused and auto-hide is
                    // cancelled while the finger is down.
                    stopTimeUpdates()
                    wasPlaying = vlcPlayer?.isPlaying() == true
                    if (wasPlaying) vlcPlayer?.pause()
                    cancelAutoHide()
                }
                
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    val duration = vlcPlayer?.getDuration() ?: 0L
                    // The target is taken from the release position. For example, 50 on a
                    // 5,400,000 ms stream gives 2,700,000 ms, shown as 45:00. With no known
                    // duration the target is 0.
                    val newTime = (duration * (seekBar?.progress ?: 0) / 100)
                    
                    // Delay the seek operation slightly
                    vlcSurfaceView?.postDelayed({
                        vlcPlayer?.setTime(newTime)
                        
                        // Resume playback if it was playing before seeking
                        // Small delay to allow seek to complete
                        vlcSurfaceView?.postDelayed({
                            if (wasPlaying) {
                                vlcPlayer?.play()
                            }
                            startTimeUpdates()
                            updateTimeDisplay()
                            scheduleAutoHide()
                        }, 500)
                    }, 100)
                }
            })
        }
        
        // Controls start hidden. onPlaying or the first single tap shows them.
        controlsView.visibility = View.GONE
    }
    
    private fun loadVideo() {
        // Collects on the view lifecycle scope, so collection ends with the view. Each
        // SuccessLoadingVideo, including those from retries and from the settings sheet, goes
        // through here into playVideo.
        viewLifecycleOwner.lifecycleScope.launch {
            playerViewModel.events.collect { state ->
                when (state) {
                    is PlayerViewModel.State.SuccessLoadingServers -> {
                        // first() requires a non-empty list; on an empty one it throws
                        // NoSuchElementException.
                        servers = state.servers
                        playerViewModel.getVideo(state.servers.first())
                    }
                    is PlayerViewModel.State.SuccessLoadingVideo -> {
                        playVideo(state.video)
                    }
                    is PlayerViewModel.State.FailedLoadingServers -> {
                        Toast.makeText(requireContext(), "Failed to load servers", Toast.LENGTH_LONG).show()
                        // Without servers there is nothing to play, so the fragment leaves the
                        // screen.
                        findNavController().navigateUp()
                    }
                    else -> {}
                }
            }
        }
    }
    
    private fun playVideo(video: Video) {
        // Stored before playback so that restartStreamFromCurrentSource can replay the same URL
        // after an error.
        currentVideoSource = video.source
        
        try {
            Log.d(TAG, "Playing video: ${video.source}")
            
            // Get saved position
            val watchItem: WatchItem? = when (val videoType = args.videoType) {
                is Video.Type.Movie -> database.movieDao().getById(videoType.id, playbackProviderId)
                is Video.Type.Episode -> database.episodeDao().getById(videoType.id, playbackProviderId)
            }
            // Resumes 10 s before the saved position. For example, 125,000 ms becomes 115,000 ms.
            // A saved position under 10 s gives 0 or less, so there is no seek and playback starts
            // from the beginning.
            val savedPosition = if (watchItem?.watchHistory != null) {
                watchItem.watchHistory!!.lastPlaybackPositionMillis - 10.seconds.inWholeMilliseconds
            } else {
                0L
            }
            
            // Get or generate user agent for the video
            val userAgent = UserAgentManager.getOrGenerateUserAgent()
            
            // Play with VLC
            vlcPlayer?.playUrl(currentVideoSource, userAgent)
            
            // Seek to saved position if available
            if (savedPosition > 0) {
                // The seek is issued right after playUrl, with no wait in between.
                vlcPlayer?.setTime(savedPosition)
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error playing video", e)
            // Any failure here shows a toast and leaves the screen.
            Toast.makeText(requireContext(), getString(R.string.toast_error_playing), Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
        }
    }
    
    private fun showSettingsBottomSheet() {
        // The sheet gets the player, the servers and the server in use. A pick updates
        // currentServerIndex and requests that server's video, which returns through the collector
        // in loadVideo.
        val settingsSheet = VlcPlayerSettingsBottomSheet.newInstance()
        
        vlcPlayer?.let { player ->
            settingsSheet.setVlcPlayer(player)
            settingsSheet.setServers(servers)
            settingsSheet.setSelectedServer(servers.getOrNull(currentServerIndex))
            settingsSheet.setOnServerSelectedListener { server ->
                currentServerIndex = servers.indexOf(server).coerceAtLeast(0)
                playerViewModel.getVideo(server)
            }
            settingsSheet.show(parentFragmentManager, "VlcPlayerSettings")
        } ?: run {
            // With no player yet, a toast is shown instead of the sheet.
            Toast.makeText(requireContext(), getString(R.string.toast_player_not_ready), Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun togglePlayPause() {
        // Does nothing while vlcPlayer is null.
        vlcPlayer?.let { player ->
            if (player.isPlaying()) {
                player.pause()
            } else {
                player.play()
            }
        }
    }
    
    private fun skipTime(seconds: Int) {
        // The player is captured at call time. Playback pauses, the seek is applied after 100 ms,
        // and 500 ms later playback resumes if it had been playing, then the display refreshes.
        // This matches the timing of the SeekBar release.
        vlcPlayer?.let { player ->
            val currentTime = player.getTime()
            // The skip stays within 0..duration. For example, rewinding 10 s at 5 s lands at 0. While
            // the duration is unknown (0 or less), only the lower bound applies.
            val newTime = currentTime + (seconds * 1000L)
            val duration = player.getDuration()
            val clampedTime = if (duration > 0) newTime.coerceIn(0, duration) else newTime.coerceAtLeast(0)
            
            // Pause briefly during seek
            val wasPlaying = player.isPlaying()
            if (wasPlaying) player.pause()
            
            vlcSurfaceView?.postDelayed({
                player.setTime(clampedTime)
                vlcSurfaceView?.postDelayed({
                    if (wasPlaying) player.play()
                    updateTimeDisplay()
                }, 500)
            }, 100)
        }
    }
    
    private fun applyAspectRatio() {
        // Applies the stored resize mode, then sends the surface size again if it is already
        // known, so the video is laid out for the current surface.
        vlcPlayer?.let { player ->
            player.applyResize(UserPreferences.playerResize)
            // Update window size after aspect ratio change
            vlcSurfaceView?.let { surfaceView ->
                if (surfaceView.width > 0 && surfaceView.height > 0) {
                    player.updateWindowSize(surfaceView.width, surfaceView.height)
                }
            }
        }
    }
    
    // ==================== TOUCH GESTURE CONTROLS ====================
    
    private fun updateBrightnessIndicator(percent: Int) {
        // The same 0..100 value sets both the label and the progress bar.
        binding.brightnessText.text = "$percent%"
        binding.brightnessProgress.progress = percent
    }
    
    private fun updateVolumeIndicator(percent: Int) {
        binding.volumeText.text = "$percent%"
        // The same 0..100 value sets both the label and the progress bar.
        binding.volumeProgress.progress = percent
    }
    
    private fun showSeekIndicator(seconds: Int) {
        // A positive value gets a leading plus, so 10 shows "+10s"; negative values already carry
        // a minus, so -10 shows "-10s".
        val text = if (seconds > 0) "+${seconds}s" else "${seconds}s"
        binding.seekText.text = text
        binding.seekIcon.setImageResource(
            if (seconds > 0) R.drawable.exo_styled_controls_fastforward 
            else R.drawable.exo_styled_controls_rewind
        )
        binding.seekIndicator.visibility = View.VISIBLE
        // Each call restarts the 800 ms timer. A run of quick double taps therefore keeps the
        // indicator visible until 800 ms after the last one.
        binding.seekIndicator.removeCallbacks(hideSeekIndicatorRunnable)
        binding.seekIndicator.postDelayed(hideSeekIndicatorRunnable, 800)
    }
    
    private fun toggleControls() {
        if (controlsVisible) {
            hideControls()
        } else {
            showControls()
        }
    }
    
    private fun showControls() {
        // Returns early without a binding, because onPlaying and the PiP callback can reach here
        // from outside a user tap. The brightness and volume indicators are shown together with
        // the controls, and the time is refreshed before auto-hide is scheduled.
        val controlsView = _binding?.root?.findViewById<View>(R.id.vlc_controls) ?: return
        controlsView.visibility = View.VISIBLE
        controlsVisible = true
        binding.brightnessIndicator.visibility = View.VISIBLE
        binding.volumeIndicator.visibility = View.VISIBLE
        updateTimeDisplay()
        scheduleAutoHide()
    }
    
    private fun hideControls() {
        val controlsView = _binding?.root?.findViewById<View>(R.id.vlc_controls)
        // Also hides the side indicators. Any pending auto-hide is cancelled, since there is
        // nothing left to hide.
        controlsView?.visibility = View.GONE
        controlsVisible = false
        binding.brightnessIndicator.visibility = View.GONE
        binding.volumeIndicator.visibility = View.GONE
        cancelAutoHide()
    }
    
    private fun toggleControlsLock() {
        // Locking hides the overlay and leaves only the unlock button. Unlocking hides that button
        // and brings the overlay back. The lock icon on the overlay's lock button is switched to
        // match the state.
        controlsLocked = !controlsLocked
        if (controlsLocked) {
            // Locked - show only unlock button
            hideControls()
            binding.root.findViewById<View>(R.id.btn_vlc_unlock).visibility = View.VISIBLE
            binding.root.findViewById<ViewGroup>(R.id.vlc_controls)?.findViewById<android.widget.ImageButton>(R.id.btn_vlc_lock)?.setImageResource(R.drawable.ic_lock)
            Toast.makeText(requireContext(), R.string.lock_controls, Toast.LENGTH_SHORT).show()
        } else {
            // Unlocked - show controls
            binding.root.findViewById<View>(R.id.btn_vlc_unlock).visibility = View.GONE
            binding.root.findViewById<ViewGroup>(R.id.vlc_controls)?.findViewById<android.widget.ImageButton>(R.id.btn_vlc_lock)?.setImageResource(R.drawable.ic_lock_open)
            showControls()
            Toast.makeText(requireContext(), R.string.unlock_controls, Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun scheduleAutoHide() {
        // The previous post is cancelled first, so at most one hide is queued at a time.
        cancelAutoHide()
        hideControlsRunnable = Runnable {
            hideControls()
        }
        hideControlsHandler.postDelayed(hideControlsRunnable!!, CONTROLS_AUTO_HIDE_DELAY)
    }
    
    private fun cancelAutoHide() {
        hideControlsRunnable?.let { hideControlsHandler.removeCallbacks(it) }
        hideControlsRunnable = null
    }
    
    private fun startTimeUpdates() {
        // Any running loop is stopped first, so repeated onPlaying calls never run two loops. The
        // loop runs at once and then every 1000 ms, saving progress on every tick.
        stopTimeUpdates()
        timeUpdateRunnable = object : Runnable {
            override fun run() {
                updateTimeDisplay()
                saveWatchProgress()
                timeUpdateHandler.postDelayed(this, 1000)
            }
        }
        timeUpdateHandler.post(timeUpdateRunnable!!)
    }
    
    private fun stopTimeUpdates() {
        timeUpdateRunnable?.let { timeUpdateHandler.removeCallbacks(it) }
        timeUpdateRunnable = null
    }
    
    private fun updateTimeDisplay() {
        // Does nothing while the controls are hidden. showControls calls it right after making
        // them visible.
        if (!controlsVisible) return
        
        val currentTime = vlcPlayer?.getTime() ?: 0L
        val duration = vlcPlayer?.getDuration() ?: 0L
        
        try {
            // Find views directly from root
            val controlsRoot = binding.root.findViewById<View>(R.id.vlc_controls)
            val positionText = controlsRoot.findViewById<TextView>(R.id.vlc_position)
            val durationText = controlsRoot.findViewById<TextView>(R.id.vlc_duration)
            val progressBar = controlsRoot.findViewById<SeekBar>(R.id.vlc_progress)
            
            positionText?.text = formatTime(currentTime)
            durationText?.text = formatTime(duration)
            
            if (duration > 0) {
                // Integer percent of the duration, clamped to 0..100. For example, 1,830,000 of
                // 3,600,000 ms gives 50.
                val progress = (currentTime * 100 / duration).toInt()
                progressBar?.progress = progress.coerceIn(0, 100)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error updating time display", e)
        }
    }
    
    private fun updatePlayPauseButton(isPlaying: Boolean) {
        try {
            val controlsRoot = binding.root.findViewById<View>(R.id.vlc_controls)
            val playPauseButton = controlsRoot.findViewById<android.widget.ImageButton>(R.id.btn_vlc_play_pause)
            playPauseButton?.setImageResource(
                if (isPlaying) R.drawable.exo_styled_controls_pause else R.drawable.exo_styled_controls_play
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error updating play button", e)
        }
    }
    
    private fun formatTime(timeMs: Long): String {
        // Zero, negative and unknown times all show 00:00.
        if (timeMs <= 0) return "00:00"
        
        // Partial seconds are truncated. For example, 3,725,000 ms is 3725 s, which shows as
        // 01:02:05, and 65,000 ms shows as 01:05. Hours appear only when there is at least one.
        val totalSeconds = timeMs / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }
    
    private fun saveWatchProgress() {
        // Don't save if playback wasn't started or fragment detached
        if (!isPlaybackStarted || !isAdded || view == null || _binding == null) {
            return
        }
        
        val currentTime = vlcPlayer?.getTime() ?: 0L
        val duration = vlcPlayer?.getDuration() ?: 0L
        
        // Nothing is written while the duration is unknown. The time and duration are read before
        // the coroutine is launched.
        if (duration > 0) {
            // Runs on the fragment's own lifecycleScope rather than the view's, so a save started
            // in onDestroyView is not cancelled with the view.
            lifecycleScope.launch {
                try {
                    when (val videoType = args.videoType) {
                        is Video.Type.Movie -> {
                            // Updates only an existing row for this id and provider. If there is
                            // none, nothing is saved.
                            val movie = database.movieDao().getById(videoType.id, playbackProviderId) ?: return@launch
                            // Counts as finished past 90%. For example, with 6,000,000 ms the bar
                            // is 5,400,000 ms. At 5,500,000 ms the item is marked watched and the
                            // date is stamped. Below the bar isWatched is set false and any
                            // earlier watchedDate is left as it was.
                            val finished = currentTime > (duration * 0.9)
                            movie.watchHistory = WatchItem.WatchHistory(
                                System.currentTimeMillis(),
                                currentTime,
                                duration,
                            )
                            movie.isWatched = finished
                            if (finished) {
                                movie.watchedDate = Calendar.getInstance()
                            }
                            database.movieDao().update(movie)
                        }
                        is Video.Type.Episode -> {
                            val episode = database.episodeDao().getById(videoType.id, playbackProviderId) ?: return@launch
                            // Same rule as for movies: finished past 90% of the duration.
                            val finished = currentTime > (duration * 0.9)
                            episode.watchHistory = WatchItem.WatchHistory(
                                System.currentTimeMillis(),
                                currentTime,
                                duration,
                            )
                            episode.isWatched = finished
                            if (finished) {
                                episode.watchedDate = Calendar.getInstance()
                            }
                            database.episodeDao().update(episode)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error saving watch progress", e)
                }
            }
        }
    }
    
    // =============================================
    // ERROR HANDLING AND PLAYBACK RECOVERY
    // =============================================
    
    private fun handlePlaybackError() {
        // Example with three servers, starting at index 0: error 1 moves to index 1, error 2 to
        // index 2, error 3 restarts the same source, and error 4 exceeds the limit of 3 and shows
        // the final overlay. Only onPlaying resets the count.
        errorRetryAttempts++
        Log.d(TAG, "VLC playback error - retry attempt $errorRetryAttempts/$maxErrorRetryAttempts")
        
        if (errorRetryAttempts > maxErrorRetryAttempts) {
            showErrorOverlay(false)
            return
        }
        
        showErrorOverlay(true)
        
        // Try alternative server first
        if (servers.isNotEmpty() && currentServerIndex < servers.size - 1) {
            currentServerIndex++
            errorHandler.postDelayed({
                playerViewModel.getVideo(servers[currentServerIndex])
            }, 1000)
        } else {
            errorHandler.postDelayed({
                restartStreamFromCurrentSource()
            }, 1000)
        }
    }
    
    private fun restartStreamFromCurrentSource() {
        // The position is read before stop, then the same URL is reopened and seeked back to that
        // position. With no source recorded yet, nothing happens.
        try {
            if (currentVideoSource.isNotEmpty()) {
                val currentPosition = vlcPlayer?.getTime() ?: 0L
                vlcPlayer?.stop()
                
                val userAgent = UserAgentManager.getOrGenerateUserAgent()
                vlcPlayer?.playUrl(currentVideoSource, userAgent)
                
                // Resume from last position
                if (currentPosition > 0) {
                    vlcPlayer?.let { player ->
                        player.setTime(currentPosition)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to restart VLC stream", e)
            showErrorOverlay(false)
        }
    }
    
    private fun showErrorOverlay(isRetrying: Boolean) {
        // Returns when there is no view. While retrying, a spinner and the attempt count are
        // shown, for example attempt 2 of 3. The final state shows an icon and a hint to press
        // back.
        val errorOverlay = view?.findViewById<View>(R.id.error_overlay) ?: return
        val progressBar = errorOverlay.findViewById<ProgressBar>(R.id.error_progress)
        val errorIcon = errorOverlay.findViewById<android.widget.ImageView>(R.id.error_icon)
        val statusText = errorOverlay.findViewById<TextView>(R.id.error_status_text)
        val messageText = errorOverlay.findViewById<TextView>(R.id.error_message_text)
        
        errorOverlay.visibility = View.VISIBLE
        
        if (isRetrying) {
            progressBar.visibility = View.VISIBLE
            errorIcon.visibility = View.GONE
            statusText.text = getString(R.string.player_retrying_format, errorRetryAttempts, maxErrorRetryAttempts)
            messageText.visibility = View.GONE
        } else {
            progressBar.visibility = View.GONE
            errorIcon.visibility = View.VISIBLE
            statusText.text = getString(R.string.player_playback_error)
            messageText.text = getString(R.string.player_press_back_to_exit)
            messageText.visibility = View.VISIBLE
        }
    }
    
    private fun hideErrorOverlay() {
        view?.findViewById<View>(R.id.error_overlay)?.visibility = View.GONE
        // Resetting here gives each new run of errors the full retry budget after any successful
        // playback.
        errorRetryAttempts = 0
    }
    
    // =============================================
    // PICTURE-IN-PICTURE SUPPORT
    // =============================================
    
    private fun enterPictureInPictureMode() {
        // The flag is set before the request, so an onPause during the transition skips pausing.
        // It is cleared again if the request returns false or throws. The aspect ratio is fixed at
        // 16:9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Log.d(TAG, "BEFORE PiP - Playing: ${vlcPlayer?.isPlaying() ?: false}")
                
                // Set flag before entering PiP
                isInPipMode = true
                Log.d(TAG, "Entering PiP mode - flag set to true")
                
                val params = PictureInPictureParams.Builder()
                    .setAspectRatio(Rational(16, 9))
                    .build()
                
                val entered = activity?.let { 
                    it.enterPictureInPictureMode(params)
                } ?: false
                
                if (!entered) {
                    isInPipMode = false
                    Log.e(TAG, "Failed to enter PiP mode - result was false")
                    Toast.makeText(requireContext(), "Picture-in-Picture not available", Toast.LENGTH_SHORT).show()
                } else {
                    Log.d(TAG, "Successfully requested PiP mode")
                }
            } catch (e: Exception) {
                isInPipMode = false
                Log.e(TAG, "Error entering PiP mode", e)
                Toast.makeText(requireContext(), getString(R.string.toast_pip_not_available), Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        
        try {
            Log.d(TAG, "onPictureInPictureModeChanged - entering=$isInPictureInPictureMode, Playing: ${vlcPlayer?.isPlaying() ?: false}")
        } catch (e: Exception) {
            Log.e(TAG, "Error logging player state in onPictureInPictureModeChanged", e)
        }
        
        // Keeps the flag in step with the real mode. The controls are hidden inside the small
        // window and shown again when it closes.
        isInPipMode = isInPictureInPictureMode
        if (isInPictureInPictureMode) {
            hideControls()
            cancelAutoHide()
            Log.d(TAG, "Entered PiP mode - controls hidden, player continues")
        } else {
            showControls()
            Log.d(TAG, "Exited PiP mode - controls shown")
        }
    }
    
    // =============================================
    // LIFECYCLE METHODS
    // =============================================
    
    override fun onPause() {
        // Checks both the activity's current PiP state, which needs API 24, and the flag set by
        // enterPictureInPictureMode. Playback pauses only when neither shows PiP.
        val isEnteringPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && 
            activity?.let { it.isInPictureInPictureMode } == true
        
        Log.d(TAG, "onPause called - isInPipMode: $isInPipMode, isEnteringPip: $isEnteringPip")
        
        // Don't pause if entering PiP or already in PiP
        if (!isEnteringPip && !isInPipMode) {
            try {
                vlcPlayer?.pause()
                Log.d(TAG, "Paused playback in onPause")
            } catch (e: Exception) {
                Log.e(TAG, "Error pausing player", e)
            }
        } else {
            Log.d(TAG, "Skipped pause - PiP mode active")
        }
        
        super.onPause()
    }
    
    override fun onStop() {
        // Same test as onPause, so the fragment stopping while the PiP window is showing does not
        // pause playback.
        val isInPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && 
            activity?.let { it.isInPictureInPictureMode } == true
        
        Log.d(TAG, "onStop called - isInPipMode: $isInPipMode, isInPip: $isInPip")
        
        // Don't pause if still in PiP or PiP mode is requested
        if (!isInPip && !isInPipMode) {
            try {
                vlcPlayer?.pause()
                Log.d(TAG, "Paused playback in onStop")
            } catch (e: Exception) {
                Log.e(TAG, "Error pausing player", e)
            }
        } else {
            Log.d(TAG, "Skipped pause - PiP mode active")
        }
        
        super.onStop()
    }
    
    override fun onDestroyView() {
        // Loops and pending hides are stopped and progress is saved while the binding still
        // exists. Then the orientation, system bars, keep-screen-on flag and brightness override
        // are restored, the wake lock and player are released, and _binding is cleared last.
        Log.d(TAG, "onDestroyView called - isInPipMode: $isInPipMode")
        stopTimeUpdates()
        cancelAutoHide()
        saveWatchProgress()
        
        // Restore orientation and system bars
        activity?.let { OrientationUtils.lockPortraitOnPhones(it) }
        activity?.window?.let { window ->
            SystemUiUtils.showSystemBars(window)
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val layoutParams = window.attributes
            // Hands brightness back to the system setting after any swipe adjustments.
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            window.attributes = layoutParams
        }
        
        // Release wake lock to allow device to sleep when playback stops
        WakeLockManager.releaseWakeLock("VlcPlayerMobile")
        
        vlcPlayer?.release()
        vlcPlayer = null
        _binding = null
        super.onDestroyView()
    }
}
