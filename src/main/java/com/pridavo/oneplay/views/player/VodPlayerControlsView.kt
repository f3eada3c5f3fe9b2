/*
 * Shows a D-pad driven overlay of playback controls for a movie or an episode, sitting on top of a
 * player. The host wires it with setPlayerController and setControlsListener, fills it with
 * setMovieInfo or setEpisodeInfo, then drives it with show, hide and toggle. Player state flows in
 * through the PlayerController.Listener callbacks, which move the per-mille seekbar and the time
 * label. Button presses act on the controller directly where they can and then notify the
 * ControlsListener. One main-looper Handler runs the auto-hide timer, the minute clock and the
 * delayed focus request, and everything posted to it is dropped on detach.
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
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.player.PlayerController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Custom VOD player controls overlay for movies and TV shows.
 * Shows title at top, controls at bottom center.
 *
 * Inflates the layout once via LayoutInflater,
 * then uses findViewById for all references.
 * Focus navigation between the controls is wired in code via nextFocus ids.
 */
class VodPlayerControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PlayerController.Listener {

    companion object {
        private const val TAG = "VodPlayerControls"
        /**
         * Idle time after the last reset before autoHideRunnable hides the controls.
         */
        private const val AUTO_HIDE_DELAY_MS = 5000L
        private const val DATE_FORMAT = "EEE, MMM d, h:mm a"
        /**
         * Each seek button press moves playback by this many milliseconds, 30 seconds, backward or
         * forward.
         */
        private const val SEEK_INCREMENT_MS = 30000L
    }

    /**
     * Callbacks to the host. Play/pause and the seek buttons reach it after this view has already
     * called the controller, while the other buttons only notify it. The two episode callbacks
     * default to doing nothing, so an implementer used only for movies can leave them out.
     */
    interface ControlsListener {
        fun onPlayPause()
        fun onSeekBackward()
        fun onSeekForward()
        fun onSeekTo(positionMs: Long)
        fun onSpeed()
        fun onSubtitles()
        fun onQuality()
        fun onAudio()
        fun onAspectRatio()
        fun onFavorite()
        fun onPreviousEpisode() {}
        fun onNextEpisode() {}
    }

    private var playerController: PlayerController? = null
    private var listener: ControlsListener? = null
    /**
     * Tracks whether controlsRoot is shown. show and hide test it, so repeat calls do not restart
     * the clock or post it twice.
     */
    private var isVisible = false
    /**
     * True only while a touch drag on the seekbar is in progress. During the drag,
     * onPositionChanged leaves the bar alone and hide does nothing.
     */
    private var isSeeking = false
    /**
     * Main-looper handler shared by the auto-hide timer, the clock refresh and the focus request
     * in show, so all of them run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Views - all found via findViewById after inflation
    private val controlsRoot: View
    private val tvTitleTop: TextView
    private val tvDatetime: TextView
    private val ivContentLogo: android.widget.ImageView
    private val tvTitle: TextView
    private val tvSubtitle: TextView
    private val tvInfo: TextView
    private val progressSeekbar: SeekBar
    private val tvDurationCombined: TextView
    private val btnSeekBackward: android.widget.ImageView
    private val btnPlayPause: android.widget.ImageView
    private val btnSeekForward: android.widget.ImageView
    private val btnPreviousEpisode: android.widget.ImageView
    private val btnNextEpisode: android.widget.ImageView
    private val btnSpeed: android.widget.ImageView
    private val btnSubtitles: android.widget.ImageView
    private val btnQuality: android.widget.ImageView
    private val btnAudio: android.widget.ImageView
    private val btnAspectRatio: android.widget.ImageView
    private val btnFavorite: android.widget.ImageView
    private val nextEpisodeContainer: View
    private val tvNextEpisodeTitle: TextView

    init {
        // Don't make this FrameLayout focusable
        isFocusable = false
        // With the two flags above, FOCUS_AFTER_DESCENDANTS means D-pad focus goes to the child
        // controls rather than to this container.
        isFocusableInTouchMode = false
        descendantFocusability = FOCUS_AFTER_DESCENDANTS

        // Inflate once into this view
        LayoutInflater.from(context).inflate(R.layout.vod_player_controls_tv, this, true)

        // Bind views via findViewById
        controlsRoot = findViewById(R.id.controls_root)
        tvTitleTop = findViewById(R.id.tv_title_top)
        tvDatetime = findViewById(R.id.tv_datetime_top)
        ivContentLogo = findViewById(R.id.iv_content_logo)
        tvTitle = findViewById(R.id.tv_title)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        tvInfo = findViewById(R.id.tv_info)
        progressSeekbar = findViewById(R.id.progress_seekbar)
        tvDurationCombined = findViewById(R.id.tv_duration_combined)
        btnSeekBackward = findViewById(R.id.btn_seek_backward)
        btnPlayPause = findViewById(R.id.btn_play_pause)
        btnSeekForward = findViewById(R.id.btn_seek_forward)
        btnPreviousEpisode = findViewById(R.id.btn_previous_episode)
        btnNextEpisode = findViewById(R.id.btn_next_episode)
        btnSpeed = findViewById(R.id.btn_speed)
        btnSubtitles = findViewById(R.id.btn_subtitles)
        btnQuality = findViewById(R.id.btn_quality)
        btnAudio = findViewById(R.id.btn_audio)
        btnAspectRatio = findViewById(R.id.btn_aspect_ratio)
        btnFavorite = findViewById(R.id.btn_favorite)
        nextEpisodeContainer = findViewById(R.id.next_episode_container)
        tvNextEpisodeTitle = findViewById(R.id.tv_next_episode_title)

        // These setup steps must run after every view field is bound, because each one
        // dereferences the views.
        setupClickListeners()
        setupSeekBar()
        setupFocusNavigation()
    }

    /**
     * Unregisters this view from any previous controller before registering with the new one, so
     * an old player stops pushing updates here. It then refreshes the play/pause icon from the new
     * controller's state.
     */
    fun setPlayerController(controller: PlayerController) {
        playerController?.setListener(null)
        playerController = controller
        controller.setListener(this)
        updatePlayPauseButton()
    }

    fun setControlsListener(listener: ControlsListener) {
        this.listener = listener
    }

    /**
     * Sets the movie info: title, year, genres and poster.
     */
    fun setMovieInfo(title: String, year: String? = null, genres: String? = null, posterUrl: String? = null) {
        tvTitleTop.text = title
        tvTitle.text = title
        // Joins year and genres with " | " only when both are non-empty. For example, "2021" and
        // "Drama" give "2021 | Drama", null and "Drama" give "Drama", and two nulls leave the info
        // text empty.
        tvInfo.text = buildString {
            year?.let { append(it) }
            if (!year.isNullOrEmpty() && !genres.isNullOrEmpty()) append(" | ")
            genres?.let { append(it) }
        }
        tvSubtitle.visibility = View.GONE
        // Movies hide the previous and next buttons, and the same call also greys them out and
        // makes them unclickable.
        setEpisodeNavigationVisible(false)
        loadPoster(posterUrl)
    }

    /**
     * Sets the TV show episode info. Title shown as "EpisodeName - S2E5".
     */
    fun setEpisodeInfo(
        showTitle: String,
        seasonNumber: Int,
        episodeNumber: Int,
        episodeTitle: String,
        posterUrl: String? = null
    ) {
        // For example, season 2, episode 5 and the title "Pilot" give "Pilot - S2E5" in both title
        // views.
        val episodeTag = "S${seasonNumber}E${episodeNumber}"
        val displayTitle = "$episodeTitle - $episodeTag"

        tvTitleTop.text = displayTitle
        tvTitle.text = displayTitle

        // Series title in the info slot; season/episode tag in the subtitle slot
        tvInfo.text = showTitle
        tvSubtitle.text = "S${seasonNumber}E${episodeNumber}"
        tvSubtitle.visibility = View.VISIBLE
        // Shows the episode buttons but does not enable them. Their enabled look comes later from
        // setEpisodeNavigation.
        setEpisodeNavigationVisible(true)
        loadPoster(posterUrl)
    }

    private fun loadPoster(posterUrl: String?) {
        // A null or empty URL leaves whatever image the logo view already shows. Otherwise Glide
        // shows the notfound drawable while loading and again if the load fails.
        if (!posterUrl.isNullOrEmpty()) {
            Glide.with(context)
                .load(posterUrl)
                .placeholder(R.drawable.notfound)
                .error(R.drawable.notfound)
                .into(ivContentLogo)
        }
    }

    fun show() {
        if (!isVisible) {
            controlsRoot.visibility = View.VISIBLE
            isVisible = true
            updateDateTime()
            startDateTimeUpdates()
        }
        // Runs on every call, even when the controls are already visible, so each show pushes the
        // auto-hide back by the full delay.
        resetAutoHideTimer()
        updatePlayPauseButton()

        // Request focus on the play/pause button after a short delay
        handler.postDelayed({
            if (isVisible && btnPlayPause.visibility == View.VISIBLE) {
                btnPlayPause.isFocusable = true
                btnPlayPause.isFocusableInTouchMode = true
                val result = btnPlayPause.requestFocus()
                Log.d(TAG, "Focus requested on play button: $result")
            }
        }, 100)
    }

    fun hide() {
        // A hide during a touch drag leaves the controls on screen. The auto-hide timer is still
        // cancelled below, and onStopTrackingTouch restarts it.
        if (isVisible && !isSeeking) {
            controlsRoot.visibility = View.GONE
            isVisible = false
            stopDateTimeUpdates()
        }
        cancelAutoHideTimer()
    }

    fun toggle() {
        if (isVisible) hide() else show()
    }

    fun isControlsVisible(): Boolean = isVisible

    fun setFavorite(isFavorite: Boolean) {
        btnFavorite.setImageResource(
            if (isFavorite) R.drawable.ic_favorite_enable else R.drawable.ic_favorite_disable
        )
    }

    /**
     * Call this after setEpisodeInfo, since setEpisodeNavigationVisible(false) in setMovieInfo, or
     * a later hide of the buttons, turns both back off.
     */
    fun setEpisodeNavigation(hasPrevious: Boolean, hasNext: Boolean) {
        setEpisodeButtonEnabled(btnPreviousEpisode, hasPrevious)
        setEpisodeButtonEnabled(btnNextEpisode, hasNext)
    }

    private fun setEpisodeNavigationVisible(visible: Boolean) {
        // Focus moves to play/pause before the buttons become GONE, so it is not left on a view
        // that is disappearing.
        if (!visible && (btnPreviousEpisode.hasFocus() || btnNextEpisode.hasFocus())) {
            btnPlayPause.requestFocus()
        }
        // Visibility is set before setEpisodeButtonEnabled runs, because that method decides
        // focusability from the current visibility.
        val visibility = if (visible) View.VISIBLE else View.GONE
        btnPreviousEpisode.visibility = visibility
        btnNextEpisode.visibility = visibility
        if (!visible) {
            setEpisodeButtonEnabled(btnPreviousEpisode, false)
            setEpisodeButtonEnabled(btnNextEpisode, false)
        }
    }

    /**
     * "Disabled" here means unclickable and drawn at 35% alpha. The button keeps isEnabled true
     * and stays focusable whenever it is visible, so D-pad focus can still pass through it. The
     * click and key listeners read isClickable as the state. setOnClickListener makes a view
     * clickable again, which is why this must only run after setupClickListeners.
     */
    private fun setEpisodeButtonEnabled(button: android.widget.ImageView, enabled: Boolean) {
        button.isClickable = enabled
        button.alpha = if (enabled) 1f else 0.35f
        val visible = button.visibility == View.VISIBLE
        button.isFocusable = visible
        button.isFocusableInTouchMode = visible
        button.isEnabled = true
    }

    /**
     * Shows the "Next Episode" overlay card.
     */
    fun showNextEpisode(seasonNumber: Int, episodeNumber: Int, episodeTitle: String?) {
        // For example, season 3, episode 1 and the title "Reunion" give "S3E1 - Reunion", while a
        // null or empty title gives just "S3E1".
        val label = buildString {
            append("S${seasonNumber}E${episodeNumber}")
            if (!episodeTitle.isNullOrEmpty()) {
                append(" - ")
                append(episodeTitle)
            }
        }
        tvNextEpisodeTitle.text = label
        nextEpisodeContainer.visibility = View.VISIBLE
        // The card takes focus only while the controls are showing. A hidden overlay does not
        // steal D-pad focus.
        if (isVisible) {
            nextEpisodeContainer.requestFocus()
        }
        Log.d(TAG, "Showing next episode: $label")
    }

    /**
     * Hides the "Next Episode" overlay card.
     */
    fun hideNextEpisode() {
        nextEpisodeContainer.visibility = View.GONE
    }

    fun isNextEpisodeVisible(): Boolean = nextEpisodeContainer.visibility == View.VISIBLE

    // --- PlayerController.Listener ---

    override fun onPlaybackStateChanged(isPlaying: Boolean) {
        updatePlayPauseButton()
    }

    /**
     * Progress is stored in thousandths of the duration. For example, 1,800,000 ms of 7,200,000 ms
     * gives 250. Updates are skipped during a touch drag so the thumb does not jump under the
     * finger, and skipped when the duration is not positive to avoid dividing by zero.
     */
    override fun onPositionChanged(positionMs: Long, durationMs: Long) {
        if (!isSeeking && durationMs > 0) {
            progressSeekbar.progress = ((positionMs.toFloat() / durationMs) * 1000).toInt()
            tvDurationCombined.text = "${formatTime(positionMs)} / ${formatTime(durationMs)}"
        }
    }

    override fun onBuffering(isBuffering: Boolean, percent: Float) {}

    override fun onError(message: String?) {
        Log.e(TAG, "Player error: $message")
    }

    override fun onEnded() {
        updatePlayPauseButton()
    }

    override fun onTracksReady() {}

    // --- Private methods ---

    private fun setupClickListeners() {
        // Play/pause, seek, aspect ratio, favorite and the episode buttons restart the auto-hide
        // timer.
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

        // Speed, subtitles, quality and audio cancel the auto-hide timer instead, so the controls
        // stay up until something later calls show, hide or a timer reset.
        btnSpeed.setOnClickListener {
            listener?.onSpeed()
            cancelAutoHideTimer()
        }

        btnSubtitles.setOnClickListener {
            listener?.onSubtitles()
            cancelAutoHideTimer()
        }

        btnQuality.setOnClickListener {
            listener?.onQuality()
            cancelAutoHideTimer()
        }

        btnAudio.setOnClickListener {
            listener?.onAudio()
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

        // prev/next stay enabled and focusable while "disabled"; the clickable flag marks their state
        btnPreviousEpisode.setOnClickListener {
            // Ignores the click when setEpisodeButtonEnabled has marked the button off.
            if (!btnPreviousEpisode.isClickable) return@setOnClickListener
            listener?.onPreviousEpisode()
            resetAutoHideTimer()
        }

        btnNextEpisode.setOnClickListener {
            if (!btnNextEpisode.isClickable) return@setOnClickListener
            listener?.onNextEpisode()
            resetAutoHideTimer()
        }

        // Swallow DPAD_CENTER on disabled prev/next buttons, only keeping the controls visible
        val prevNextKeyListener = View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&
                v is android.widget.ImageView && !v.isClickable
            ) {
                resetAutoHideTimer()
                true
            } else false
        }
        btnPreviousEpisode.setOnKeyListener(prevNextKeyListener)
        btnNextEpisode.setOnKeyListener(prevNextKeyListener)

        // The card fires onNextEpisode but does not touch the auto-hide timer.
        nextEpisodeContainer.setOnClickListener {
            listener?.onNextEpisode()
        }
        val tvNextEpisodeLabel = findViewById<TextView>(R.id.tv_next_episode_label)
        val ivNextEpisodeIcon = findViewById<android.widget.ImageView>(R.id.iv_next_episode_icon)
        // Swaps the card's text and icon colours when it gains or loses focus, so the focused card
        // is drawn with a contrasting palette.
        nextEpisodeContainer.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tvNextEpisodeLabel.setTextColor(0xFF666666.toInt())
                tvNextEpisodeTitle.setTextColor(0xFF000000.toInt())
                ivNextEpisodeIcon.setColorFilter(0xFF000000.toInt())
            } else {
                tvNextEpisodeLabel.setTextColor(0xFFAAAAAA.toInt())
                tvNextEpisodeTitle.setTextColor(0xFFFFFFFF.toInt())
                ivNextEpisodeIcon.setColorFilter(0xFFFFFFFF.toInt())
            }
        }
    }

    private fun setupSeekBar() {
        progressSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // While the user drags, only the time label follows the thumb. The actual seek waits
            // for onStopTrackingTouch. For example, progress 500 of a 7,200,000 ms duration shows
            // 1:00:00.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val duration = playerController?.getDuration() ?: 0L
                    if (duration > 0) {
                        val position = ((progress.toFloat() / 1000) * duration).toLong()
                        tvDurationCombined.text = "${formatTime(position)} / ${formatTime(duration)}"
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
                // Cancelling here, together with the isSeeking guard in hide, keeps the controls
                // visible for the whole drag.
                cancelAutoHideTimer()
            }

            // Converts the final progress back to milliseconds and seeks once. With no controller
            // or a zero duration no seek happens, but isSeeking is still cleared and the timer
            // restarted.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val duration = playerController?.getDuration() ?: 0L
                if (duration > 0) {
                    val position = ((progressSeekbar.progress.toFloat() / 1000) * duration).toLong()
                    playerController?.seekTo(position)
                    listener?.onSeekTo(position)
                }
                isSeeking = false
                resetAutoHideTimer()
            }
        })

        // Handle DPAD left/right for seeking directly on the seekbar
        progressSeekbar.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Each press moves 20 per-mille, which is 2% of the duration, clamped to 0..1000,
                // and seeks at once. For a 7,200,000 ms title that is 144,000 ms per press.
                // Returning true consumes the key so the SeekBar's own key handling does not move
                // it again. isSeeking stays false here, so position updates keep running between
                // presses.
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        val newProgress = (progressSeekbar.progress - 20).coerceAtLeast(0)
                        progressSeekbar.progress = newProgress
                        val duration = playerController?.getDuration() ?: 0L
                        if (duration > 0) {
                            val position = ((newProgress.toFloat() / 1000) * duration).toLong()
                            tvDurationCombined.text = "${formatTime(position)} / ${formatTime(duration)}"
                            playerController?.seekTo(position)
                        }
                        resetAutoHideTimer()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val newProgress = (progressSeekbar.progress + 20).coerceAtMost(1000)
                        progressSeekbar.progress = newProgress
                        val duration = playerController?.getDuration() ?: 0L
                        if (duration > 0) {
                            val position = ((newProgress.toFloat() / 1000) * duration).toLong()
                            tvDurationCombined.text = "${formatTime(position)} / ${formatTime(duration)}"
                            playerController?.seekTo(position)
                        }
                        resetAutoHideTimer()
                        true
                    }
                    else -> false
                }
            } else false
        }

        // Progress is read before the drawables are swapped and written back afterwards, so the
        // shown position survives the swap between the focused and unfocused styles.
        progressSeekbar.setOnFocusChangeListener { _, hasFocus ->
            val currentProgress = progressSeekbar.progress
            if (hasFocus) {
                progressSeekbar.progressDrawable = resources.getDrawable(R.drawable.seekbar_progress_focused, null)
                progressSeekbar.thumb = resources.getDrawable(R.drawable.seekbar_thumb_focused, null)
            } else {
                progressSeekbar.progressDrawable = resources.getDrawable(R.drawable.seekbar_progress, null)
                progressSeekbar.thumb = resources.getDrawable(R.drawable.seekbar_thumb, null)
            }
            progressSeekbar.progress = currentProgress
        }
    }

    /**
     * Wire left/right navigation between player control buttons via nextFocus ids,
     * plus up/down between the buttons and the seekbar.
     */
    private fun setupFocusNavigation() {
        // Left/right form a fixed chain: previous, back, play/pause, forward, next, speed,
        // subtitles, quality, audio, aspect ratio, favorite. When the episode buttons are GONE,
        // the ids for them point at views that cannot take focus.
        btnPreviousEpisode.nextFocusRightId = R.id.btn_seek_backward
        btnSeekBackward.nextFocusLeftId = R.id.btn_previous_episode
        btnSeekBackward.nextFocusRightId = R.id.btn_play_pause
        btnPlayPause.nextFocusLeftId = R.id.btn_seek_backward
        btnPlayPause.nextFocusRightId = R.id.btn_seek_forward
        btnSeekForward.nextFocusLeftId = R.id.btn_play_pause
        btnSeekForward.nextFocusRightId = R.id.btn_next_episode
        btnNextEpisode.nextFocusLeftId = R.id.btn_seek_forward
        btnNextEpisode.nextFocusRightId = R.id.btn_speed
        btnSpeed.nextFocusLeftId = R.id.btn_next_episode
        btnSpeed.nextFocusRightId = R.id.btn_subtitles
        btnSubtitles.nextFocusLeftId = R.id.btn_speed
        btnSubtitles.nextFocusRightId = R.id.btn_quality
        btnQuality.nextFocusLeftId = R.id.btn_subtitles
        btnQuality.nextFocusRightId = R.id.btn_audio
        btnAudio.nextFocusLeftId = R.id.btn_quality
        btnAudio.nextFocusRightId = R.id.btn_aspect_ratio
        btnAspectRatio.nextFocusLeftId = R.id.btn_audio
        btnAspectRatio.nextFocusRightId = R.id.btn_favorite
        btnFavorite.nextFocusLeftId = R.id.btn_aspect_ratio

        // Up/Down: always target the seekbar
        btnPreviousEpisode.nextFocusUpId = R.id.progress_seekbar
        btnPlayPause.nextFocusUpId = R.id.progress_seekbar
        btnSeekBackward.nextFocusUpId = R.id.progress_seekbar
        btnSeekForward.nextFocusUpId = R.id.progress_seekbar
        btnNextEpisode.nextFocusUpId = R.id.progress_seekbar
        btnSpeed.nextFocusUpId = R.id.progress_seekbar
        btnSubtitles.nextFocusUpId = R.id.progress_seekbar
        btnQuality.nextFocusUpId = R.id.progress_seekbar
        btnAudio.nextFocusUpId = R.id.progress_seekbar
        btnAspectRatio.nextFocusUpId = R.id.progress_seekbar
        btnFavorite.nextFocusUpId = R.id.progress_seekbar
        // Down from the seekbar always lands on play/pause, whichever button was last used.
        progressSeekbar.nextFocusDownId = R.id.btn_play_pause

        // From the next-episode card, both down and left lead to the seekbar.
        nextEpisodeContainer.nextFocusDownId = R.id.progress_seekbar
        nextEpisodeContainer.nextFocusLeftId = R.id.progress_seekbar
    }

    private fun updatePlayPauseButton() {
        // With no controller set, the play icon is shown.
        val isPlaying = playerController?.isPlaying ?: false
        btnPlayPause.setImageResource(
            if (isPlaying) R.drawable.exo_styled_controls_pause else R.drawable.exo_styled_controls_play
        )
    }

    private fun updateDateTime() {
        // A new formatter is built on each call with the default locale, so a locale change shows
        // up at the next minute tick.
        val sdf = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        tvDatetime.text = sdf.format(Date())
    }

    private fun startDateTimeUpdates() {
        handler.post(dateTimeRunnable)
    }

    private fun stopDateTimeUpdates() {
        handler.removeCallbacks(dateTimeRunnable)
    }

    /**
     * Reschedules itself every 60,000 ms once posted. Only stopDateTimeUpdates, from hide, and the
     * detach cleanup stop it. It is declared after the init block, so it is only initialized after
     * init has run.
     */
    private val dateTimeRunnable = object : Runnable {
        override fun run() {
            updateDateTime()
            handler.postDelayed(this, 60000)
        }
    }

    /**
     * Removes any pending hide before posting a new one, so at most one auto-hide is queued and it
     * fires AUTO_HIDE_DELAY_MS after the latest interaction.
     */
    private fun resetAutoHideTimer() {
        cancelAutoHideTimer()
        handler.postDelayed(autoHideRunnable, AUTO_HIDE_DELAY_MS)
    }

    private fun cancelAutoHideTimer() {
        handler.removeCallbacks(autoHideRunnable)
    }

    /**
     * Goes through hide, so an auto-hide that fires during a touch drag leaves the controls
     * visible.
     */
    private val autoHideRunnable = Runnable {
        hide()
    }

    /**
     * Truncates to whole seconds and adds an hour field only when it is non-zero. For example,
     * 3,725,000 ms gives "1:02:05" and 95,000 ms gives "01:35".
     */
    private fun formatTime(timeMs: Long): String {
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
        // Clears every pending post on the shared handler (clock, auto-hide and the delayed focus
        // request), then unregisters from the controller so no callbacks reach a detached view.
        handler.removeCallbacksAndMessages(null)
        playerController?.setListener(null)
    }
}
