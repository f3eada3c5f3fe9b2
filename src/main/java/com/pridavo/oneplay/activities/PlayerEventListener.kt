/*
 * Turns player callbacks into changes in the fullscreen activity's state and UI. State changes
 * hide or show the loading indicator, run a deferred catchup seek, release the catchup loading
 * guard and start progress updates. Play and pause changes add up paused time for live content and
 * hold or release a FireOS wake lock. Errors are counted within a time window and retried by
 * preparing the player again; at the limit, a direct-HTTP fallback is tried, then a recovery
 * dialog is shown. errorRetryCount and lastErrorTimeMs live on the activity, which is why a READY
 * state can clear the count that onPlayerError builds up.
 */
package com.pridavo.oneplay.activities

import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.video.VideoSize
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.WakeLockManager

private const val TAG = "FullscreenPlayerActivity"

/**
 * Every seek, stop and prepare goes to activePlayer, while all counters, flags and UI changes are
 * written to the activity.
 */
class PlayerEventListener(
    private val activePlayer: Player,
    private val activity: FullscreenPlayerActivity
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        Log.d(
            TAG,
            "[PLAYER-DEBUG] onPlaybackStateChanged: state=$playbackState, player=${activePlayer.hashCode()}, isPlaying=${activePlayer.isPlaying}"
        )
        activity.updatePlayPauseButton()

        when (playbackState) {
            Player.STATE_READY -> {
                Log.d(TAG, "Player state: READY")
                RemoteLogger.player("state_ready", mapOf(
                    "using_shared_player" to activity.isUsingSharedPlayer
                ))
                // Clear error counter on successful playback
                if (activity.errorRetryCount > 0) {
                    // The recovered toast appears only after at least one counted error, and
                    // reaching READY starts the error count from zero again.
                    Log.d(TAG, "Player recovered after ${activity.errorRetryCount} retries - resetting error counter")
                    activity.errorRetryCount = 0
                    activity.showToast(activity.getString(R.string.playback_recovered))
                }
                activity.showLoadingIndicator(false)

                // Perform pending catchup seek if buffer is now ready
                if (activity.hasPendingCatchupSeek) {
                    Log.d(TAG, "Seeking to pending catchup position: ${activity.pendingCatchupSeekPositionMs}ms")
                    // The catchup seek waits until the player is READY. Clearing the flag and
                    // position stops a later READY from seeking there again.
                    activePlayer.seekTo(activity.pendingCatchupSeekPositionMs)
                    activity.hasPendingCatchupSeek = false
                    activity.pendingCatchupSeekPositionMs = 0
                    activePlayer.playWhenReady = true
                }

                // Release catchup program loading guard now that player has buffered
                if (activity.isLoadingCatchupProgram) {
                    Log.d(TAG, "Catchup program ready - releasing loading guard")
                    activity.isLoadingCatchupProgram = false
                }

                // Start progress updates when player is ready
                activity.startProgressUpdates()
            }
            Player.STATE_BUFFERING -> {
                Log.d(TAG, "Player state: BUFFERING")
                RemoteLogger.player("state_buffering", mapOf(
                    "using_shared_player" to activity.isUsingSharedPlayer
                ))
                // Show buffering spinner only when not using the shared player
                if (!activity.isUsingSharedPlayer) {
                    // While the shared player is in use, buffering does not show the loading
                    // indicator, but READY, ENDED and IDLE still hide it.
                    activity.showLoadingIndicator(true)
                }
            }
            Player.STATE_ENDED -> {
                Log.d(TAG, "Player state: ENDED")
                RemoteLogger.player("state_ended", mapOf(
                    "is_live" to activity.isLiveContent
                ))
                activity.showLoadingIndicator(false)

                // Auto-advancing catchup comes first. Otherwise only non-live content shows the
                // controls, so a live stream that ends just hides the indicator.
                if (activity.shouldAutoAdvanceCatchupOnEnded()) {
                    activity.autoAdvanceCatchupAfterEnd()
                } else if (!activity.isLiveContent) {
                    activity.showControls()
                }
            }
            Player.STATE_IDLE -> {
                Log.d(TAG, "Player state: IDLE")
                RemoteLogger.player("state_idle")
                activity.showLoadingIndicator(false)
            }
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        Log.d(TAG, "Video size changed: ${videoSize.width}x${videoSize.height}")
        activity.playerView.requestLayout()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Log.d(
            TAG,
            "[PLAYER-DEBUG] onIsPlayingChanged: isPlaying=$isPlaying, player=${activePlayer.hashCode()}, playbackState=${activePlayer.playbackState}"
        )

        // Update play/pause button when playback state changes
        activity.updatePlayPauseButton()

        // Track live pause/resume durations
        if (activity.isLiveContent) {
            // A pause is recorded only while READY, so stops caused by buffering, ending or idling
            // do not start a live pause.
            if (!isPlaying && activePlayer.playbackState == Player.STATE_READY) {
                activity.livePausedAtTime = System.currentTimeMillis()
                Log.d(TAG, "Live paused at ${activity.livePausedAtTime}")
            } else if (isPlaying && activity.livePausedAtTime > 0) {
                // For example, a pause at 10,000 ms and a resume at 13,500 ms add 3,500 ms to the
                // total. Setting the value back to 0 marks the stream as not paused.
                val pausedFor = System.currentTimeMillis() - activity.livePausedAtTime
                activity.liveTotalPausedMs += pausedFor
                activity.livePausedAtTime = 0
                Log.d(TAG, "Live resumed, pausedFor=${pausedFor}ms, totalPaused=${activity.liveTotalPausedMs}ms")
            }
        }

        // Manage WakeLock on FireOS devices while playing
        if (DeviceTypeDetector.isFireOS(activity)) {
            // On FireOS, the wake lock is held only while isPlaying is true and is released on
            // every change to not playing.
            if (isPlaying) {
                WakeLockManager.acquireFireOSWakeLock(activity, "FullscreenPlayer-Playing")
            } else {
                WakeLockManager.releaseWakeLock("FullscreenPlayer-NotPlaying")
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // BehindLiveWindowException is not a real failure - just seek to live edge
        val isBehindLive = error.cause is BehindLiveWindowException
        // Falling behind the live window returns before the counter, logging or retry code runs,
        // so it never counts toward the limit.
        if (isBehindLive) {
            Log.w(TAG, "Behind live window \u2014 seeking to live edge (not counted as error)")
            activity.viewModel.seekToLiveEdge()
            return
        }

        Log.e(TAG, "Player error: ${error.message}", error)
        RemoteLogger.playerError(
            error.message ?: "Playback error",
            error,
            mapOf(
                "error_code" to error.errorCode,
                "error_cause" to (error.cause?.javaClass?.simpleName ?: "unknown"),
                "content_type" to activity.contentType,
                "channel_name" to (activity.currentChannel?.name ?: "unknown"),
                "retry_count" to activity.errorRetryCount,
                "using_shared_player" to activity.isUsingSharedPlayer
            )
        )

        val nowMs = System.currentTimeMillis()
        // An error that comes more than errorWindowMs after the previous one starts the count
        // again. Suppose the window is 30 s and the limit is 3: errors at 0 s, 10 s and 20 s give
        // counts 1, 2 and 3 and reach the limit, while errors at 0 s and 40 s give 1 and then 1
        // again.
        if (nowMs - activity.lastErrorTimeMs > activity.errorWindowMs) {
            activity.errorRetryCount = 0
        }
        activity.lastErrorTimeMs = nowMs
        activity.errorRetryCount++

        if (activity.errorRetryCount >= activity.maxErrorRetries) {
            Log.e(
                TAG,
                "Player error retry limit reached (${activity.maxErrorRetries}): ${error.message}"
            )
            // The counter is reset before the fallback, so playback over direct HTTP starts with a
            // fresh error budget.
            activity.errorRetryCount = 0

            // P2P fallback: if P2P was active, try direct HTTP before giving up
            if (activity.viewModel.isP2PActive) {
                Log.w(TAG, "P2P was active \u2014 falling back to direct HTTP")
                val success = activity.viewModel.fallbackToDirectPlayback()
                // If the fallback fails, or P2P was not active, playback stops and the recovery
                // dialog path continues.
                if (success) return
            }

            activePlayer.stop()
            activity.showLoadingIndicator(false)

            // An open dialog or a finishing activity ends the handling here, which avoids stacked
            // dialogs and a dialog on an activity that is closing.
            if (activity.recoveryDialog?.isShowing == true) {
                return
            }

            if (activity.isFinishing) {
                return
            }

            activity.recoveryDialog = AlertDialog.Builder(activity)
                .setTitle(R.string.playback_recovery_title)
                .setMessage(R.string.playback_recovery_message)
                .setPositiveButton(R.string.playback_retry) { _, _ ->
                    activity.errorRetryCount = 0
                    // Retry clears both the count and the time, so the next error starts a new
                    // window.
                    activity.lastErrorTimeMs = 0L
                    if (activity.isLiveContent) {
                        // For live content, retry goes to the default position before preparing.
                        activePlayer.seekToDefaultPosition()
                    }
                    activePlayer.prepare()
                    activePlayer.playWhenReady = true
                }
                .setNegativeButton(R.string.playback_go_back) { _, _ ->
                    activity.finish()
                }
                .setOnCancelListener {
                    // Dismissing the dialog, for example with Back, closes the player just like
                    // the go-back button.
                    activity.finish()
                }
                .show()
            return
        }

        Log.w(
            TAG,
            "Error (attempt ${activity.errorRetryCount}/${activity.maxErrorRetries}) - seeking to live edge: ${error.cause?.javaClass?.simpleName ?: error.message}"
        )

        // The toast's maximum is maxErrorRetries - 1 because the error that reaches the limit
        // opens the dialog instead. With a limit of 3, the toasts read attempt 1 of 2 and then 2
        // of 2.
        activity.showToast(
            activity.getString(
                R.string.playback_retrying,
                activity.errorRetryCount,
                activity.maxErrorRetries - 1
            )
        )
        // Only live content goes back to the default position. Other content is prepared again and
        // resumes automatically through playWhenReady.
        if (activity.isLiveContent) {
            activePlayer.seekToDefaultPosition()
        }
        activePlayer.prepare()
        activePlayer.playWhenReady = true
    }
}
