/*
 * Drives the overlay over fullscreen playback through three states: hidden, info only
 * (controlsRoot shown with its control containers gone) and full controls. showInfoOnly and
 * showControls set the two visibility flags and views, then arm a five-second timer on a
 * main-thread handler. When the timer fires it calls hideControls, which waits while the player
 * buffers, then restores the containers, dismisses the channel list dialog and fades the root out.
 * toggleFavorite flips the flag in the database inside lifecycleScope, then updates isFavorite,
 * the icon and a single reused toast on the main thread.
 */
package com.pridavo.oneplay.activities

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.Player
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullscreenPlayerActivity : BaseActivity() {

    companion object {
    }

    // Views
    private lateinit var controlsRoot: View
    /**
     * These containers are nullable, so every access uses a safe call and a null view is simply
     * skipped.
     */
    private var controlsBackground: View? = null
    private var playbackControlsContainer: View? = null
    private var utilityButtonsContainer: View? = null
    private var progressContainer: View? = null
    private lateinit var tvDurationCombined: TextView
    private lateinit var channelInfoOverlay: View
    private lateinit var btnFavorite: ImageView
    private lateinit var btnSettings: ImageView

    /**
     * At most one of these two flags is true: showInfoOnly refuses to run when either is set,
     * showControls clears infoOnlyVisible when it sets controlsVisible, and hideControls clears
     * both.
     */
    private var controlsVisible = false
    private var infoOnlyVisible = false
    /**
     * Holds the pending auto-hide task so cancelHideControls can remove it; null means no hide is
     * pending.
     */
    private var hideControlsRunnable: Runnable? = null
    /**
     * Bound to the main looper, so the delayed hideControls touches views on the UI thread.
     */
    private val hideControlsHandler = Handler(Looper.getMainLooper())

    var currentChannel: Channel? = null
    /**
     * Read only by updateFavoriteButton to pick the icon; toggleFavorite sets it from the value it
     * writes to the database.
     */
    var isFavorite = false

    /**
     * Kept so showToast can cancel the previous toast before showing the next.
     */
    private var currentToast: Toast? = null
    /**
     * hideControls dismisses this dialog if it is still showing.
     */
    private var channelListDialog: Dialog? = null

    /**
     * Show only the channel info overlay without full controls
     */
    private fun showInfoOnly() {
        // This guard keeps the full controls from being downgraded to info only, and stops a
        // second fade-in while info is already visible.
        if (infoOnlyVisible || controlsVisible) return

        Log.d("FullscreenPlayerActivity", "Showing info only")
        infoOnlyVisible = true

        // The root becomes visible but every control container is gone, so only the root's other
        // children appear.
        controlsRoot.visibility = View.VISIBLE
        controlsBackground?.visibility = View.GONE
        playbackControlsContainer?.visibility = View.GONE
        utilityButtonsContainer?.visibility = View.GONE
        progressContainer?.visibility = View.GONE
        tvDurationCombined.visibility = View.GONE

        // Fade in info overlay
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = 300
        controlsRoot.startAnimation(fadeIn)

        // Start auto-hide timer for info
        scheduleHideControls()
    }

    /**
     * Hide only the info overlay
     */
    private fun hideInfoOnly() {
        if (!infoOnlyVisible) return

        Log.d("FullscreenPlayerActivity", "Hiding info only")
        infoOnlyVisible = false

        // The root is hidden at once with no fade, and the pending auto-hide is dropped.
        controlsRoot.visibility = View.GONE
        cancelHideControls()
    }

    /**
     * Show playback controls and channel info
     */
    private fun showControls(focusTarget: View = btnSettings) {
        // Upgrading from info only: the root is already visible, so this path only reveals the
        // containers and skips the fade-in.
        if (infoOnlyVisible) {
            Log.d("FullscreenPlayerActivity", "Transitioning from info only to full controls")
            infoOnlyVisible = false
            controlsVisible = true
            controlsBackground?.visibility = View.VISIBLE
            playbackControlsContainer?.visibility = View.VISIBLE
            utilityButtonsContainer?.visibility = View.VISIBLE
            progressContainer?.visibility = View.VISIBLE
            tvDurationCombined.visibility = View.VISIBLE
            // Do not auto-focus controls on mobile
            if (!DeviceTypeDetector.isMobile(this)) {
                // Posting defers focus until after the visibility change is laid out; the
                // controlsVisible check skips focusing if the controls were hidden before the post
                // ran.
                focusTarget.post { if (controlsVisible) focusTarget.requestFocus() }
            }
            scheduleHideControls()
            return
        }

        // With full controls already up, this returns without restarting the auto-hide timer.
        if (controlsVisible) return

        Log.d("FullscreenPlayerActivity", "Showing controls")
        controlsVisible = true

        controlsRoot.visibility = View.VISIBLE
        controlsBackground?.visibility = View.VISIBLE
        playbackControlsContainer?.visibility = View.VISIBLE
        utilityButtonsContainer?.visibility = View.VISIBLE
        progressContainer?.visibility = View.VISIBLE
        tvDurationCombined.visibility = View.VISIBLE

        // Fade in controls
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = 300
        controlsRoot.startAnimation(fadeIn)

        // Set focus to the target view when controls appear
        // Do not auto-focus controls on mobile
        if (!DeviceTypeDetector.isMobile(this)) {
            focusTarget.post { if (controlsVisible) focusTarget.requestFocus() }
        }

        // Start auto-hide timer
        scheduleHideControls()
    }

    /**
     * Hide playback controls and channel info
     */
    private fun hideControls(animate: Boolean = true) {
        // Nothing to hide when neither state is active.
        if (!controlsVisible && !infoOnlyVisible) return

        // While buffering, hiding is postponed by five seconds and checked again, so the overlay
        // stays until buffering ends.
        if (getActivePlayer().playbackState == Player.STATE_BUFFERING) {
            Log.d("FullscreenPlayerActivity", "Not hiding controls - player is buffering")
            scheduleHideControls()
            return
        }

        Log.d("FullscreenPlayerActivity", "Hiding controls")
        // Captured before the flags are cleared, so the reset below runs only when the full
        // controls were showing.
        val wasControlsVisible = controlsVisible
        controlsVisible = false
        infoOnlyVisible = false
        cancelHideControls()

        // Reset all control components to normal state
        if (wasControlsVisible) {
            controlsBackground?.visibility = View.VISIBLE
            playbackControlsContainer?.visibility = View.VISIBLE
            playbackControlsContainer?.alpha = 1f
            playbackControlsContainer?.translationY = 0f
            utilityButtonsContainer?.visibility = View.VISIBLE
            utilityButtonsContainer?.alpha = 1f
            utilityButtonsContainer?.translationY = 0f
            progressContainer?.visibility = View.VISIBLE
            progressContainer?.alpha = 1f
            progressContainer?.translationY = 0f
            tvDurationCombined.visibility = View.VISIBLE
            tvDurationCombined.alpha = 1f
            tvDurationCombined.translationY = 0f
        }

        channelListDialog?.let { dialog ->
            if (dialog.isShowing) {
                Log.d("FullscreenPlayerActivity", "Dismissing channel list dialog with controls")
                dialog.dismiss()
            }
        }

        if (channelInfoOverlay.visibility == View.VISIBLE) {
            hideChannelInfo()
        }

        // With animation, the root becomes GONE only when the 300 ms fade ends; without it, the
        // root is hidden immediately.
        if (animate) {
            // Fade out controls
            val fadeOut = AlphaAnimation(1f, 0f)
            fadeOut.duration = 300
            fadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    controlsRoot.visibility = View.GONE
                }
                override fun onAnimationRepeat(animation: Animation?) {}
            })
            controlsRoot.startAnimation(fadeOut)
        } else {
            controlsRoot.visibility = View.GONE
        }
    }

    /**
     * Schedule auto-hide of controls after 5 seconds
     */
    private fun scheduleHideControls() {
        // Cancelling first keeps a single pending task, so each call restarts the window: calls at
        // 0 s and 3 s hide the overlay at 8 s.
        cancelHideControls()
        hideControlsRunnable = Runnable {
            hideControls()
        }
        hideControlsHandler.postDelayed(hideControlsRunnable!!, 5000)
    }

    /**
     * Cancel scheduled hide controls
     */
    private fun cancelHideControls() {
        hideControlsRunnable?.let {
            hideControlsHandler.removeCallbacks(it)
            hideControlsRunnable = null
        }
    }

    /**
     * Toggle play/pause
     */
    private fun togglePlayPause() {
        // ExoPlayer reports isPlaying as false while paused or not ready, so both of those cases
        // call play().
        val activePlayer = getActivePlayer()
        if (activePlayer.isPlaying) {
            activePlayer.pause()
        } else {
            activePlayer.play()
        }
        // Any playback toggle keeps the controls up for another five seconds.
        scheduleHideControls()
    }

    /**
     * Toggle favorite status
     */
    private fun toggleFavorite() {
        // Without a current channel this logs and returns without touching the timer.
        val channel = currentChannel ?: run {
            Log.w("FullscreenPlayerActivity", "No current channel to toggle favorite")
            return
        }

        // The coroutine is tied to the activity's lifecycle, so the database work is cancelled if
        // the activity is destroyed.
        lifecycleScope.launch {
            try {
                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val dao = db.channelDao()
                val activeProvider = CustomProviderManager.getActiveProvider()
                
                // Get the channel from the database by providerId and channelId
                val providerId = activeProvider?.id ?: return@launch
                val dbChannel = dao.getByProviderAndChannelId(providerId, channel.id)

                if (dbChannel != null) {
                    // The new value is derived from the stored row, not from isFavorite. For
                    // example, a stored false writes true, sets isFavorite to true, shows the
                    // enabled icon and shows "Added to favorites".
                    val newFavoriteStatus = !dbChannel.isFavorite
                    Log.d("FullscreenPlayerActivity", "Updating channel favorite: ${dbChannel.id}, isFavorite=${newFavoriteStatus}, providerId=${dbChannel.providerId}")
                    dao.updateFavorite(dbChannel.id, newFavoriteStatus)

                    // UI updates are made on the main dispatcher.
                    withContext(Dispatchers.Main) {
                        isFavorite = newFavoriteStatus
                        updateFavoriteButton()
                        showToast(if (newFavoriteStatus) "Added to favorites" else "Removed from favorites")
                    }
                } else {
                    Log.d("FullscreenPlayerActivity", "Channel not found in database: ${channel.id}")
                    withContext(Dispatchers.Main) {
                        showToast("Channel not found")
                    }
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error toggling favorite: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showToast("Error updating favorite")
                }
            }
        }

        // This runs right after the coroutine is launched, before the database work finishes.
        scheduleHideControls()
    }

    fun updateFavoriteButton() {
        btnFavorite.setImageResource(
            if (isFavorite) R.drawable.ic_favorite_enable
            else R.drawable.ic_favorite_disable
        )
    }

    fun showToast(message: String) {
        // Cancelling the previous toast makes rapid messages replace one another instead of
        // queuing.
        currentToast?.cancel()
        currentToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        currentToast?.show()
    }

}
