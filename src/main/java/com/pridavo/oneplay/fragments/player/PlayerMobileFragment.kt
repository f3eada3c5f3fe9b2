/*
 * Phone player screen for movies and episodes, built on BasePlayerFragment. Navigation arguments
 * feed both the view model factory and the title, id and type the base class reads. On view
 * creation it locks landscape, hides the system bars, keeps the screen on, calls the base class's
 * initializeExoPlayer, wires the touch controls and collects player events, leaving the screen
 * when playback fails. While the controller overlay is visible, a 500 ms loop on the shared
 * handler refreshes the time and seek bar, and each interaction restarts a 3-second auto-hide
 * timer. onDestroyView undoes the window changes and drops both bindings, which ends the loop.
 */
package com.pridavo.oneplay.fragments.player

import android.app.PictureInPictureParams
import android.os.Bundle
import android.util.Rational
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.ContentPlayerControllerMobileBinding
import com.pridavo.oneplay.databinding.FragmentPlayerMobileBinding
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.SystemUiUtils

/**
 * Phone movie and episode player (ExoPlayer), the mobile graph's "player" destination. Touch
 * controls sit over the video; media keys come in through MainMobileActivity.
 */
class PlayerMobileFragment : BasePlayerFragment() {

    private val args: PlayerMobileFragmentArgs by navArgs()

    /**
     * The factory builds the view model from the arguments' videoType and id. viewModels calls it
     * only when the fragment's store holds no PlayerViewModel yet.
     */
    override val viewModel: PlayerViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = PlayerViewModel(args.videoType, args.id) as T
        }
    }

    override val title: String get() = args.title
    override val subtitle: String get() = args.subtitle
    override val videoId: String get() = args.id
    override val videoType: Video.Type get() = args.videoType
    override val playerViewId: Int = R.id.pv_player

    private var _binding: FragmentPlayerMobileBinding? = null
    private var _controls: ContentPlayerControllerMobileBinding? = null
    /**
     * Throws once onDestroyView has nulled the binding. Click listeners use it freely, but code
     * that can run from the handler after the view is gone reads _controls instead.
     */
    private val controls get() = _controls!!
    /**
     * While true, a tap on the video brings back only the unlock button, not the full controller.
     */
    private var controlsLocked = false

    /**
     * Reposts itself every 500 ms. The chain ends when hideCustomControls removes it or when it
     * finds _controls null after the view is destroyed.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            _controls ?: return
            updateProgress()
            handler.postDelayed(this, 500)
        }
    }
    private val hideControlsRunnable = Runnable { hideCustomControls() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPlayerMobileBinding.inflate(inflater, container, false)
        _binding = binding
        // attachToRoot is true, so the controller is added inside the player layout's root and
        // sits over the video.
        _controls = ContentPlayerControllerMobileBinding.inflate(inflater, binding.root, true)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { OrientationUtils.lockLandscapeOnPhones(it) }
        activity?.window?.let { SystemUiUtils.hideSystemBars(it) }
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        initializeExoPlayer()
        setupControls()

        collectPlayerEvents(onFailed = { safeNavigateUp() })
    }

    override fun setupControls() {
        controls.tvTitle.text = if (subtitle.isNotEmpty()) "$title - $subtitle" else title
        _binding!!.root.setOnClickListener {
            // A tap toggles the controller. In lock mode it always re-shows just the unlock
            // button.
            if (controlsLocked) showLockOnly() else if (controls.clController.visibility == View.VISIBLE) hideCustomControls() else showCustomControls()
        }
        controls.btnBack.setOnClickListener { safeNavigateUp() }
        controls.btnPlayPause.setOnClickListener { togglePlayPause() }
        controls.btnRewind.setOnClickListener { seekBy(-SEEK_STEP_MS) }
        controls.btnForward.setOnClickListener { seekBy(SEEK_STEP_MS) }
        controls.btnSettings.setOnClickListener { showSettings() }
        controls.btnAspectRatio.setOnClickListener { cycleAspectRatio() }
        controls.btnLock.setOnClickListener { controlsLocked = true; showLockOnly() }
        controls.btnUnlock.setOnClickListener { controlsLocked = false; showCustomControls() }
        controls.btnPip.setOnClickListener { enterPip() }
        // While the thumb is dragged, auto-hide and the progress loop are both stopped, so neither
        // moves or hides the bar under the finger. On release the player seeks to the same
        // fraction of the duration. For example, progress 250 of max 1000 on a 3,600,000 ms video
        // seeks to 900,000 ms. Multiplying before dividing keeps the Long math exact enough. No
        // seek happens while the duration is unknown (0 or less).
        controls.seekbarProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                handler.removeCallbacks(hideControlsRunnable)
                handler.removeCallbacks(progressRunnable)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val duration = exoPlayer.duration
                if (duration > 0) exoPlayer.seekTo(duration * controls.seekbarProgress.progress / controls.seekbarProgress.max)
                handler.removeCallbacks(progressRunnable)
                handler.post(progressRunnable)
                scheduleHide()
            }
        })
        controls.btnUnlock.visibility = View.GONE
        showCustomControls()
    }

    override fun showCustomControls() {
        val c = _controls ?: return
        c.clController.visibility = View.VISIBLE
        c.btnUnlock.visibility = View.GONE
        updateProgress()
        // Any pending copy is removed before posting, so repeated shows never start a second
        // refresh loop.
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
        scheduleHide()
    }

    override fun hideCustomControls() {
        _controls?.clController?.visibility = View.GONE
        handler.removeCallbacks(progressRunnable)
    }

    override fun onPlayerPlaying() = updatePlayPauseIcon()

    override fun onPlayerPaused() = updatePlayPauseIcon()

    /** Media keys from the activity: play/pause, fast-forward and rewind. */
    fun handleMediaKeyEvent(event: KeyEvent): Boolean {
        // Returns false until the player exists, so the activity can handle the key itself.
        // Handled keys are consumed on both down and up but act only on ACTION_DOWN, so one press
        // acts once.
        if (!viewModel.isExoPlayerInitialized) return false
        return when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK -> { if (event.action == KeyEvent.ACTION_DOWN) togglePlayPause(); true }
            KeyEvent.KEYCODE_MEDIA_PLAY -> { if (event.action == KeyEvent.ACTION_DOWN) exoPlayer.play(); true }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> { if (event.action == KeyEvent.ACTION_DOWN) exoPlayer.pause(); true }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { if (event.action == KeyEvent.ACTION_DOWN) seekBy(SEEK_STEP_MS); true }
            KeyEvent.KEYCODE_MEDIA_REWIND -> { if (event.action == KeyEvent.ACTION_DOWN) seekBy(-SEEK_STEP_MS); true }
            else -> false
        }
    }

    private fun togglePlayPause() {
        if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
        scheduleHide()
    }

    private fun seekBy(deltaMs: Long) {
        val duration = exoPlayer.duration
        // Seeks are clamped at 0; for example, at 4,000 ms a rewind lands on 0, not -6,000. They
        // are also capped at the duration when it is known. An unknown duration leaves only the
        // lower bound.
        val target = (exoPlayer.currentPosition + deltaMs).coerceAtLeast(0L)
        exoPlayer.seekTo(if (duration > 0) target.coerceAtMost(duration) else target)
        updateProgress()
        scheduleHide()
    }

    private fun showSettings() {
        val sheet = PlayerSettingsBottomSheet.newInstance()
        sheet.setTrackSelector(trackSelector)
        sheet.setExoPlayer(exoPlayer)
        sheet.setServers(servers)
        sheet.setCurrentServerIndex(currentServerIndex)
        // A picked server comes back through the view model as SuccessLoadingVideo.
        sheet.setOnServerSelectedListener { server ->
            currentServerIndex = servers.indexOf(server).coerceAtLeast(0)
            viewModel.getVideo(server)
        }
        sheet.show(parentFragmentManager, "PlayerSettings")
    }

    private fun enterPip() {
        // Always asks for a 16:9 window, whatever the video's shape. An exception from the
        // activity counts the same as a false result and shows the toast.
        val params = PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build()
        val entered = try {
            activity?.enterPictureInPictureMode(params) ?: false
        } catch (e: Exception) {
            false
        }
        if (entered) hideCustomControls()
        else Toast.makeText(requireContext(), getString(R.string.toast_pip_not_available), Toast.LENGTH_SHORT).show()
    }

    private fun showLockOnly() {
        hideCustomControls()
        _controls?.btnUnlock?.visibility = View.VISIBLE
    }

    /**
     * Each interaction restarts the 3-second countdown rather than adding a second one.
     */
    private fun scheduleHide() {
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, CONTROLS_AUTO_HIDE_MS)
    }

    private fun updatePlayPauseIcon() {
        _controls?.btnPlayPause?.setImageResource(
            if (exoPlayer.isPlaying) R.drawable.exo_styled_controls_pause else R.drawable.exo_styled_controls_play
        )
    }

    private fun updateProgress() {
        val c = _controls ?: return
        val position = exoPlayer.currentPosition
        val duration = exoPlayer.duration
        c.tvCurrentTime.text = formatTime(position)
        c.tvDuration.text = if (duration > 0) formatTime(duration) else "--:--"
        // The bar position is position × max / duration. For example, 30 of 60 minutes with max
        // 1000 gives 500. While the duration is unknown, the bar sits at 0 and the duration reads
        // "--:--".
        c.seekbarProgress.progress = if (duration > 0) (position * c.seekbarProgress.max / duration).toInt() else 0
        updatePlayPauseIcon()
    }

    override fun onPause() {
        // Leaving the screen (but not for picture-in-picture) pauses and saves the position.
        if (activity?.isInPictureInPictureMode != true && viewModel.isExoPlayerInitialized) exoPlayer.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Reverses the system-bar and keep-screen-on changes made in onViewCreated.
        activity?.window?.let { SystemUiUtils.showSystemBars(it) }
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroyView()
        // With _controls null, the progress loop stops at its next tick, and the show and hide
        // helpers become no-ops.
        _controls = null
        _binding = null
    }

    companion object {
        private const val SEEK_STEP_MS = 10_000L
        private const val CONTROLS_AUTO_HIDE_MS = 3_000L
    }
}
