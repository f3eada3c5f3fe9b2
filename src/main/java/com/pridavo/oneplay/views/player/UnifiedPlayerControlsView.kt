/*
 * Overlays playback controls and program details on a TV player, mirroring the state of a
 * PlayerController it registers with and passing user actions on to a ControlsListener.
 * Construction inflates the layout, finds every child view and then wires clicks, the seekbar and
 * D-pad focus. setConfig decides which buttons and program fields appear, and updateLiveContent
 * can refresh program text later. A single main-thread Handler runs the five-second auto-hide, the
 * once-a-minute clock while the controls are shown and a delayed focus request. Playback position
 * is mapped onto a 0–1000 seekbar scale, and user seeks are converted back to milliseconds by
 * scaling with the controller's duration.
 */
package com.pridavo.oneplay.views.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.player.PlayerController

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Configurable control overlay for the player.
 * Features auto-hide, D-pad navigation and a periodically updated clock.
 */
class UnifiedPlayerControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PlayerController.Listener {

    /**
     * SEEK_INCREMENT_MS is the step for the skip buttons, and DATE_FORMAT is a SimpleDateFormat
     * pattern giving weekday, month, day and a 12-hour time with AM/PM.
     */
    companion object {
        private const val TAG = "UnifiedPlayerControls"
        private const val AUTO_HIDE_DELAY_MS = 5000L
        private const val SEEK_INCREMENT_MS = 30000L // 30 seconds
        private const val DATE_FORMAT = "EEE, MMM d, h:mm a"
    }

    // Configuration
    private var config: PlayerControlsConfig? = null
    /**
     * For play/pause and the skip buttons the listener is told only after the view has already
     * acted on the controller itself, while previous, next, live, settings, aspect and favorite
     * are only forwarded.
     */
    private var listener: ControlsListener? = null
    /**
     * Kept so this view can unregister itself when the controller is replaced or the view is
     * detached.
     */
    private var playerController: PlayerController? = null

    // State
    private var isVisible = false
    /**
     * True while the user drags the seekbar by touch, so position callbacks don't move the thumb
     * and hide() does nothing.
     */
    private var isSeeking = false

    // Handlers
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single instance is reused so that removeCallbacks can find and cancel the pending hide.
     */
    private val autoHideRunnable = Runnable { hide() }
    /**
     * Reposts itself every 60000 ms, so the loop runs until removeCallbacks drops the pending
     * post; two separate posts would start two parallel loops.
     */
    private val dateTimeRunnable = object : Runnable {
        override fun run() {
            updateDateTime()
            handler.postDelayed(this, 60000) // Update every minute
        }
    }

    // Views
    private val controlsRoot: View
    private val tvTitleTop: TextView
    private val tvDatetime: TextView
    private val ivContentLogo: ImageView
    private val tvTitle: TextView
    private val tvSubtitle: TextView
    private val tvInfo: TextView
    private val tvTimeRange: TextView
    private val tvProgramDuration: TextView
    private val pbProgramProgress: ProgressBar
    private val qualityBadgesContainer: LinearLayout
    private val progressSeekbar: SeekBar
    private val tvDurationCombined: TextView
    private val btnPrevious: ImageView
    private val btnSeekBackward: ImageView
    private val btnPlayPause: ImageView
    private val btnSeekForward: ImageView
    private val btnNext: ImageView
    private val btnGoLive: ImageView
    private val btnSettings: ImageView
    private val btnAspectRatio: ImageView
    private val btnFavorite: ImageView
    private val badgeLive: TextView

    /**
     * The container itself takes no focus and lets its children take it first, so D-pad focus
     * lands on the buttons.
     */
    init {
        isFocusable = false
        isFocusableInTouchMode = false
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        
        // Inflate layout
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated views become children of this FrameLayout and
        // findViewById below can find them.
        inflater.inflate(R.layout.unified_player_controls_tv, this, true)

        // Find views
        controlsRoot = findViewById(R.id.controls_root)
        tvTitleTop = findViewById(R.id.tv_title_top)
        tvDatetime = findViewById(R.id.tv_datetime_top)
        ivContentLogo = findViewById(R.id.iv_content_logo)
        tvTitle = findViewById(R.id.tv_title)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        tvInfo = findViewById(R.id.tv_info)
        tvTimeRange = findViewById(R.id.tv_time_range)
        tvProgramDuration = findViewById(R.id.tv_program_duration)
        pbProgramProgress = findViewById(R.id.pb_program_progress_small)
        qualityBadgesContainer = findViewById(R.id.quality_badges_container)
        progressSeekbar = findViewById(R.id.progress_seekbar)
        tvDurationCombined = findViewById(R.id.tv_duration_combined)
        btnPrevious = findViewById(R.id.btn_previous)
        btnSeekBackward = findViewById(R.id.btn_seek_backward)
        btnPlayPause = findViewById(R.id.btn_play_pause)
        btnSeekForward = findViewById(R.id.btn_seek_forward)
        btnNext = findViewById(R.id.btn_next)
        btnGoLive = findViewById(R.id.btn_go_live)
        btnSettings = findViewById(R.id.btn_settings)
        btnAspectRatio = findViewById(R.id.btn_aspect_ratio)
        btnFavorite = findViewById(R.id.btn_favorite)
        badgeLive = findViewById(R.id.badge_live)

        // These must run after every view field is assigned, since the listeners and focus ids
        // they install refer to those views.
        setupClickListeners()
        setupSeekBar()
        setupFocusNavigation()
    }

    /**
     * Set the player controller
     */
    fun setPlayerController(controller: PlayerController) {
        // Unregisters from the previous controller so its callbacks stop reaching this view.
        playerController?.setListener(null)
        playerController = controller
        controller.setListener(this)
        // Sets the icon now rather than waiting for the next playback-state callback.
        updatePlayPauseButton()
    }

    /**
     * Set configuration for current content type
     */
    fun setConfig(config: PlayerControlsConfig) {
        this.config = config
        // Each call re-applies the whole configuration to the views.
        applyConfig()
    }

    /**
     * Set controls listener
     */
    fun setControlsListener(listener: ControlsListener) {
        this.listener = listener
    }

    /**
     * Show controls and restart the auto-hide timer
     */
    fun show() {
        // The guard keeps repeated show() calls from posting the clock runnable again and starting
        // a second update loop.
        if (!isVisible) {
            controlsRoot.visibility = View.VISIBLE
            isVisible = true
            updateDateTime()
            startDateTimeUpdates()
        }
        // The timer restarts on every call, so calling show() again keeps the controls up for
        // another full delay.
        resetAutoHideTimer()
        updatePlayPauseButton()
        
        // Request focus on play button for keyboard navigation
        handler.postDelayed({
            // Runs 100 ms later and checks again, because hide() may have run in between or the
            // config may have hidden the button.
            if (isVisible && btnPlayPause.visibility == View.VISIBLE) {
                btnPlayPause.isFocusable = true
                btnPlayPause.isFocusableInTouchMode = true
                val success = btnPlayPause.requestFocus()
                Log.d(TAG, "Focus requested on play button: $success")
            }
        }, 100)
    }

    /**
     * Hide controls
     */
    fun hide() {
        // A hide during a touch drag is ignored, but the timer is still cancelled, so the controls
        // stay until onStopTrackingTouch restarts it.
        if (isVisible && !isSeeking) {
            controlsRoot.visibility = View.GONE
            isVisible = false
            stopDateTimeUpdates()
        }
        cancelAutoHideTimer()
    }

    /**
     * Toggle controls visibility
     */
    fun toggle() {
        if (isVisible) hide() else show()
    }

    /**
     * Check if controls are visible
     */
    fun isControlsVisible(): Boolean = isVisible

    /**
     * Set favorite state
     */
    fun setFavorite(isFavorite: Boolean) {
        btnFavorite.setImageResource(
            if (isFavorite) R.drawable.ic_favorite_enable 
            else R.drawable.ic_favorite_disable
        )
    }

    /**
     * Update live content info
     */
    fun updateLiveContent(
        programTitle: String? = null,
        programTimeRange: String? = null,
        programDuration: String? = null,
        nextProgramInfo: String? = null,
        programProgress: Int = 0
    ) {
        // A null argument leaves that field as it is; an empty time range or duration clears the
        // text and hides the view, while title and subtitle take any non-null value.
        programTitle?.let { tvTitle.text = it }
        programTimeRange?.let { 
            tvTimeRange.text = it
            tvTimeRange.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
        }
        programDuration?.let { 
            tvProgramDuration.text = it
            tvProgramDuration.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
        }
        nextProgramInfo?.let { tvSubtitle.text = it }
        // Always applied, so leaving out programProgress resets the bar to 0.
        pbProgramProgress.progress = programProgress
    }

    // PlayerController.Listener implementation
    override fun onPlaybackStateChanged(isPlaying: Boolean) {
        updatePlayPauseButton()
    }

    /**
     * Zero or negative durations skip the update. For example, 90,000 ms of 3,600,000 ms gives
     * progress 25 on the 0–1000 scale.
     */
    override fun onPositionChanged(positionMs: Long, durationMs: Long) {
        if (!isSeeking && durationMs > 0) {
            progressSeekbar.progress = ((positionMs.toFloat() / durationMs) * 1000).toInt()
            tvDurationCombined.text = "${formatTime(positionMs)} / ${formatTime(durationMs)}"
        }
    }

    override fun onBuffering(isBuffering: Boolean, percent: Float) {
    }

    override fun onError(message: String?) {
        Log.e(TAG, "Player error: $message")
    }

    override fun onEnded() {
        updatePlayPauseButton()
    }

    override fun onTracksReady() {
    }

    /**
     * Setup click listeners
     */
    private fun setupClickListeners() {
        // Each handler acts in the same order: controller first where it applies, then the
        // listener, then the auto-hide timer.
        btnPlayPause.setOnClickListener {
            playerController?.togglePlayPause()
            listener?.onPlayPause()
            resetAutoHideTimer()
        }

        btnSeekBackward.setOnClickListener {
            playerController?.seekBy(-SEEK_INCREMENT_MS)
            listener?.onSeekBackward()
            resetAutoHideTimer()
        }

        btnSeekForward.setOnClickListener {
            playerController?.seekBy(SEEK_INCREMENT_MS)
            listener?.onSeekForward()
            resetAutoHideTimer()
        }

        btnPrevious.setOnClickListener {
            listener?.onPrevious()
            resetAutoHideTimer()
        }

        btnNext.setOnClickListener {
            listener?.onNext()
            resetAutoHideTimer()
        }

        btnGoLive.setOnClickListener {
            listener?.onGoLive()
            resetAutoHideTimer()
        }

        // The timer is cancelled instead of reset, so the controls stay up with settings open
        // until another action restarts the timer.
        btnSettings.setOnClickListener {
            listener?.onSettings()
            cancelAutoHideTimer()
        }

        btnAspectRatio.setOnClickListener {
            listener?.onAspectRatio()
            resetAutoHideTimer()
        }

        btnFavorite.setOnClickListener {
            listener?.onFavorite()
            resetAutoHideTimer()
        }
    }

    /**
     * Setup seekbar listener
     */
    private fun setupSeekBar() {
        progressSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only a preview during a touch drag: the time text follows the thumb but no seek
            // happens. For example, progress 500 with a duration of 7,200,000 ms shows "1:00:00 /
            // 2:00:00".
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val duration = playerController?.getDuration() ?: 0L
                    if (duration > 0) {
                        val seekTo = (progress.toFloat() / 1000 * duration).toLong()
                        tvDurationCombined.text = "${formatTime(seekTo)} / ${formatTime(duration)}"
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
                cancelAutoHideTimer()
            }

            // The seek is committed on release; with no positive duration it is skipped, but
            // isSeeking is still cleared and the timer restarted.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val duration = playerController?.getDuration() ?: 0L
                if (duration > 0) {
                    val seekTo = (progressSeekbar.progress.toFloat() / 1000 * duration).toLong()
                    playerController?.seekTo(seekTo)
                    listener?.onSeekTo(seekTo)
                }
                isSeeking = false
                resetAutoHideTimer()
            }
        })

        // D-pad navigation for seekbar
        progressSeekbar.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Each D-pad press moves 20 of the 1000 units, or 2% of the duration
                        // (72,000 ms for a one-hour item), and seeks at once. Unlike a touch
                        // release it doesn't call listener.onSeekTo, and setting progress in code
                        // reaches onProgressChanged with fromUser false, so the time text waits
                        // for the next position callback.
                        val newProgress = (progressSeekbar.progress - 20).coerceAtLeast(0)
                        progressSeekbar.progress = newProgress
                        val duration = playerController?.getDuration() ?: 0L
                        if (duration > 0) {
                            val seekTo = (newProgress.toFloat() / 1000 * duration).toLong()
                            playerController?.seekTo(seekTo)
                        }
                        resetAutoHideTimer()
                        // Returning true consumes the key, so the SeekBar's own key handling
                        // doesn't move the thumb a second time.
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val newProgress = (progressSeekbar.progress + 20).coerceAtMost(1000)
                        progressSeekbar.progress = newProgress
                        val duration = playerController?.getDuration() ?: 0L
                        if (duration > 0) {
                            val seekTo = (newProgress.toFloat() / 1000 * duration).toLong()
                            playerController?.seekTo(seekTo)
                        }
                        resetAutoHideTimer()
                        return@setOnKeyListener true
                    }
                }
            }
            // Key-up events and other keys fall through to the default handling, including focus
            // moves.
            false
        }
    }

    /**
     * Setup focus navigation for D-pad
     */
    private fun setupFocusNavigation() {
        // Request focus on play button immediately when created
        btnPlayPause.requestFocus()
        
        // SeekBar navigation
        progressSeekbar.nextFocusDownId = R.id.btn_play_pause
        
        // Control buttons navigation - horizontal chain
        btnSeekBackward.nextFocusLeftId = R.id.btn_previous
        // Left and right moves are set only for these three buttons; previous, next and the other
        // buttons keep default focus search.
        btnSeekBackward.nextFocusRightId = R.id.btn_play_pause
        btnPlayPause.nextFocusLeftId = R.id.btn_seek_backward
        btnPlayPause.nextFocusRightId = R.id.btn_seek_forward
        btnSeekForward.nextFocusLeftId = R.id.btn_play_pause
        btnSeekForward.nextFocusRightId = R.id.btn_next
        
        // Moving up from the control buttons goes to the seekbar
        btnPlayPause.nextFocusUpId = R.id.progress_seekbar
        // Up from any of the three central buttons moves to the seekbar, and down from the seekbar
        // returns to play/pause.
        btnSeekBackward.nextFocusUpId = R.id.progress_seekbar
        btnSeekForward.nextFocusUpId = R.id.progress_seekbar
    }

    /**
     * Apply configuration to UI
     */
    private fun applyConfig() {
        // Without a configuration this does nothing, so views keep their layout defaults.
        val cfg = config ?: return

        // Title
        tvTitleTop.text = cfg.title
        tvTitle.text = cfg.title
        tvSubtitle.text = cfg.subtitle
        tvInfo.text = cfg.channelInfo

        // Logo
        if (!cfg.logoUrl.isNullOrEmpty()) {
            // The logo is loaded only for a non-empty URL; otherwise the image view keeps whatever
            // it already showed.
            Glide.with(context).load(cfg.logoUrl)
                .placeholder(R.drawable.notfound)
                .error(R.drawable.notfound)
                .into(ivContentLogo)
        }

        // Button visibility
        btnPrevious.visibility = if (cfg.showPreviousNext) View.VISIBLE else View.GONE
        btnNext.visibility = if (cfg.showPreviousNext) View.VISIBLE else View.GONE
        btnGoLive.visibility = if (cfg.showGoLive) View.VISIBLE else View.GONE
        badgeLive.visibility = if (cfg.showLiveBadge) View.VISIBLE else View.GONE
        btnFavorite.visibility = if (cfg.showFavorite) View.VISIBLE else View.GONE
        btnSettings.visibility = if (cfg.showSettings) View.VISIBLE else View.GONE
        btnAspectRatio.visibility = if (cfg.showAspectRatio) View.VISIBLE else View.GONE
        qualityBadgesContainer.visibility = if (cfg.showQualityBadges) View.VISIBLE else View.GONE

        // Program info visibility
        tvTimeRange.visibility = if (cfg.showProgramProgress && cfg.programTimeRange.isNotEmpty()) 
            View.VISIBLE else View.GONE
        tvProgramDuration.visibility = if (cfg.showProgramProgress && cfg.programDuration.isNotEmpty()) 
            View.VISIBLE else View.GONE
        pbProgramProgress.visibility = if (cfg.showProgramProgress) View.VISIBLE else View.GONE

        // Program info values
        if (cfg.programTimeRange.isNotEmpty()) tvTimeRange.text = cfg.programTimeRange
        if (cfg.programDuration.isNotEmpty()) tvProgramDuration.text = cfg.programDuration

        // Settings icon becomes a channel-list icon when the channel list is enabled
        btnSettings.setImageResource(
            if (cfg.showChannelList) R.drawable.ic_filter_list 
            else R.drawable.ic_settings
        )
    }

    /**
     * Update play/pause button state
     */
    private fun updatePlayPauseButton() {
        // With no controller the play icon is shown.
        val isPlaying = playerController?.isPlaying ?: false
        btnPlayPause.setImageResource(
            if (isPlaying) R.drawable.exo_styled_controls_pause 
            else R.drawable.exo_styled_controls_play
        )
    }

    /**
     * Update date/time display
     */
    private fun updateDateTime() {
        // A new formatter is created on each call, so it follows the default locale at that
        // moment.
        val sdf = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        tvDatetime.text = sdf.format(Date())
    }

    /**
     * Start periodic date/time updates
     */
    private fun startDateTimeUpdates() {
        // The first run happens right away, and later runs come from the runnable reposting
        // itself.
        handler.post(dateTimeRunnable)
    }

    /**
     * Stop date/time updates
     */
    private fun stopDateTimeUpdates() {
        handler.removeCallbacks(dateTimeRunnable)
    }

    /**
     * Reset auto-hide timer
     */
    private fun resetAutoHideTimer() {
        // Removing first leaves at most one pending hide, so each action pushes the hide out to a
        // full five seconds from now.
        cancelAutoHideTimer()
        handler.postDelayed(autoHideRunnable, AUTO_HIDE_DELAY_MS)
    }

    /**
     * Cancel auto-hide timer
     */
    private fun cancelAutoHideTimer() {
        handler.removeCallbacks(autoHideRunnable)
    }

    /**
     * Format milliseconds to time string
     */
    private fun formatTime(timeMs: Long): String {
        // Integer division drops partial seconds. For example, 3,725,000 ms gives 3725 s, shown as
        // "1:02:05", and 65,000 ms gives "01:05".
        val totalSeconds = timeMs / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Passing null removes every pending post on this handler: auto-hide, clock and the
        // delayed focus request.
        handler.removeCallbacksAndMessages(null)
        playerController?.setListener(null)
    }

    /**
     * Listener interface for control interactions
     */
    interface ControlsListener {
        fun onPlayPause()
        fun onSeekBackward()
        fun onSeekForward()
        /**
         * Called with the target in milliseconds only when a touch drag on the seekbar ends.
         */
        fun onSeekTo(positionMs: Long)
        fun onPrevious()
        fun onNext()
        fun onGoLive()
        fun onSettings()
        fun onAspectRatio()
        fun onFavorite()
    }
}
