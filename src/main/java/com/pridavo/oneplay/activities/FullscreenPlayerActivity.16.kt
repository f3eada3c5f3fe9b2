/*
 * Drives the fullscreen player's seek bar, time label and a few control actions for live,
 * catch-up, recording and on-demand playback. A self-reposting 500 ms task on the main-thread
 * handler calls updateProgress, which sends catch-up playback to updateCatchupProgress, live
 * streams to an EPG-based display, and everything else to the player's own position and duration.
 * loadCatchupStream builds an archive URL from the active provider, switches the catch-up flags on
 * and records the intended start position before starting the player, so the label shows that
 * position until the player reports a real one. The seek bar always uses a 0–1000 scale.
 */
package com.pridavo.oneplay.activities

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.fragments.player.settings.PlayerSettingsTvView
import com.pridavo.oneplay.fragments.player.settings.PlayerSettingsView
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class FullscreenPlayerActivity : BaseActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var seekBar: SeekBar
    private lateinit var tvDurationCombined: TextView  // Combined duration display: "current / total"
    private lateinit var btnPlayPause: ImageView
    private lateinit var audioSettingsView: PlayerSettingsTvView

    private var tvCurrentTime: TextView? = null
    private var tvTotalTime: TextView? = null

    // Catchup stream specific fields
    private var isCatchupFromLive = false  // True when playing catchup from live channel

    // Recording playback fields
    private var isRecordingPlayback = false  // True when playing a recording
    /**
     * While true, updateCatchupProgress shows pendingCatchupSeekPositionMs instead of the player
     * position, which can read 0 or stale until the seek lands.
     */
    private var hasPendingCatchupSeek = false
    /**
     * While true, the display override stays in force regardless of the player position, and
     * auto-advance at the end of an item is suppressed.
     */
    private var isLoadingCatchupProgram = false

    private var isLiveContent = false // True when playing live stream (not VOD/movie)
    /**
     * Subtracted from the wall clock in updateLiveProgress so the programme progress does not run
     * ahead while the stream is paused.
     */
    private var liveTotalPausedMs = 0L  // Total time the live stream has been paused

    private var isCurrentLiveProgramCatchup = false  // True when this catchup player opened from a currently-airing EPG row
    /**
     * Used both as the archive start in buildCatchupArchiveUrl and as the base of the
     * remaining-time calculation in updateCatchupProgress.
     */
    private var programStartTime = 0L  // 0 means not a catch-up program stream
    private var programEndTime = 0L    // Programme end time for live progress bar
    private var catchupLiveReferenceTimeMs = 0L  // Live timeline reference used for the remaining-time display

    // 0 = Fit (default), 1 = Fill, 2 = Zoom, 3 = Fixed width, 4 = Fixed height
    private var currentAspectRatio: Int = 0
    private var currentChannel: Channel? = null
    /**
     * Also carries the progress loop, and stopProgressUpdates clears every callback and message on
     * it, not just that loop.
     */
    private val hideControlsHandler = Handler(Looper.getMainLooper())

    private var contentType: String? = null  // Type of the content being played, e.g. "catchup"
    private var catchupOffsetSeconds: Long = 0  // For catch-up: offset in seconds from live
    private var catchupDurationMinutes: Int = 0  // For catch-up program duration in minutes
    /**
     * Long.MIN_VALUE means no override; any other value is a position the label keeps showing
     * until the player gets within 2 seconds of it.
     */
    private var catchupDisplayPositionOverrideMs: Long = Long.MIN_VALUE
    private var pendingCatchupSeekPositionMs: Long = 0L  // Direct seek position for catch-up program streams

    /**
     * Runs on lifecycleScope, so the work stops with the activity; a missing provider, a null URL
     * or any exception ends it with a log entry and a toast, leaving the current playback state
     * untouched.
     */
    private fun loadCatchupStream() {
        val channel = currentChannel ?: return

        lifecycleScope.launch {
            try {
                // Get provider credentials
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    Log.e(TAG, "No active provider for catchup")
                    showToast("Cannot load catchup - no provider")
                    return@launch
                }

                // Build catchup archive URL
                // Format: {baseUrl}play/link_archive/{stream_id}/{token}/{start}/duration_{minutes}.m3u8
                val archiveUrl = buildCatchupArchiveUrl(
                    channel, provider,
                    catchupOffsetSeconds,
                    catchupDurationMinutes
                )

                if (archiveUrl == null) {
                    Log.e(TAG, "Failed to build archive URL")
                    showToast("Catchup not available")
                    return@launch
                }

                // Initial seek position: requested duration minus the catchup offset
                val requestedDurationMs = catchupDurationMinutes * 60 * 1000L
                // Example: a 120-minute window with a 1800 s offset gives 7,200,000 − 1,800,000 =
                // 5,400,000 ms, i.e. 30 minutes before the end of the archive.
                val initialSeekMs = requestedDurationMs - catchupOffsetSeconds * 1000L

                Log.d(
                    TAG, "Loading catchup stream: $archiveUrl, seekPosition=${initialSeekMs}ms (${initialSeekMs/1000}s)"
                )

                // Mark as catch-up from live
                isCatchupFromLive = true
                // The flags change before the pending seek and the progress calls below, so
                // updateProgress and updateLiveProgress route this stream to the catch-up display
                // rather than the live EPG path.
                isLiveContent = false  // Not live - it's catchup
                contentType = "catchup"

                // Store the seek position to be applied once player is ready
                setPendingCatchupSeek(initialSeekMs)
                startOrKeepCatchupLiveReference("loadCatchupStream")
                // The progress is refreshed before and after the URL is handed to the player, so
                // the label shows the pending seek position at once and again once playback setup
                // has begun.
                updateCatchupProgress()

                // Play the catch-up stream
                playCatchupUrl(archiveUrl)
                updateCatchupProgress()

                // Integer division truncates: 1800 s shows "-30m", 90 s shows "-1m".
                showToast("-${catchupOffsetSeconds / 60}m from live")

            } catch (e: Exception) {
                Log.e(TAG, "Error loading catchup stream", e)
                showToast("Error loading catchup")
            }
        }
    }

    /**
     * Returns null only when the provider has no auth token; the stream ID prefers tvArchiveId and
     * otherwise falls back to the channel ID.
     */
    private fun buildCatchupArchiveUrl(
        channel: Channel,
        provider: CustomProvider,
        offsetSeconds: Long,
        durationMinutes: Int
    ): String? {
        // Get stream ID for archive (use tvArchiveId if available, otherwise use regular stream ID)
        val streamId = channel.tvArchiveId ?: channel.id

        // Get auth token
        val token = provider.authToken
        if (token == null) {
            return null
        }

        // Get base URL - ensure it ends with /
        val baseUrl = provider.baseUrl
        // Normalising the trailing slash keeps exactly one separator before "play/".
        val normalizedBase = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

        // Calculate the start time for the archive URL:
        // the programme start time if known, otherwise now minus the duration.
        // Formatted in UTC as yyyy-MM-dd:HH-mm
        val startTimeMs = if (programStartTime > 0L) {
            // A known programme start wins; otherwise the window ends now, e.g. 60 minutes gives
            // now − 3,600,000 ms.
            programStartTime
        } else {
            System.currentTimeMillis() - (durationMinutes * 60 * 1000L)
        }

        // Formatted in UTC with Locale.US so the digits stay ASCII; epoch 0 would give
        // "1970-01-01:00-00".
        val startStr = ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(startTimeMs), ZoneOffset.UTC
        )
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US))

        Log.d(
            TAG, "Building catchup URL: archiveId=$streamId, startStr=$startStr, duration=${durationMinutes}m, programStartTime=$programStartTime"
        )

        // Archive URL format:
        // {baseUrl}play/link_archive/{stream_id}/{token}/{start}/duration_{minutes}.m3u8
        return "${normalizedBase}play/link_archive/$streamId/$token/$startStr/duration_${durationMinutes}.m3u8"
    }

    /**
     * Update the seekbar and time display for catchup playback
     */
    fun updateCatchupProgress() {
        // Does nothing unless catch-up playback is active; otherwise it is called from the 500 ms
        // loop, after seeks and during loading.
        if (!isCatchupPlayback()) return

        val player = getActivePlayer()
        val averagedCurrentTime = player.currentPosition
        val duration = getCatchupDisplayDuration(player.duration)
        // Priority: a pending seek position first, then the display override, then the player's
        // own position.
        val currentTime = when {
            // A seek has been requested, but ExoPlayer may still report 0/stale position until STATE_READY.
            hasPendingCatchupSeek -> pendingCatchupSeekPositionMs

            // Keep showing the override position until the player position catches up with it.
            catchupDisplayPositionOverrideMs != Long.MIN_VALUE -> {
                // A 2000 ms tolerance: with an override of 60,000 and a player position of 59,000,
                // the override is cleared and the player value is used from then on.
                if (isLoadingCatchupProgram || abs(averagedCurrentTime - catchupDisplayPositionOverrideMs) > 2000) {
                    catchupDisplayPositionOverrideMs
                } else {
                    catchupDisplayPositionOverrideMs = Long.MIN_VALUE
                    averagedCurrentTime
                }
            }

            else -> averagedCurrentTime
        }
        // Clamping keeps the label and bar inside 0..duration; with an unknown duration only
        // negative values are cut off.
        val clampedCurrentTime = if (duration > 0) {
            currentTime.coerceIn(0, duration)
        } else {
            currentTime.coerceAtLeast(0L)
        }

        // Example: 45,000 of 90,000 ms gives 500 on the 0–1000 bar.
        val progress = if (duration > 0) {
            (clampedCurrentTime.toFloat() / duration * 1000).toInt().coerceIn(0, 1000)
        } else seekBar.progress

        // With no known duration the bar keeps its previous progress instead of jumping to 0.
        if (duration > 0) {
            seekBar.progress = progress
        }

        // Recordings show elapsed / total; other catchup streams also show the remaining time.
        val endTimeText = if (isRecordingPlayback) {
            "${formatTime(clampedCurrentTime)} / ${formatTime(duration)}"
        } else {
            // A programme still on air measures the gap to the live edge, a past programme with a
            // known start measures the gap to the live reference, and anything else measures the
            // gap to the end of the media.
            val remainingTime = if (isCurrentLiveProgramCatchup) {
                (getCurrentLiveProgramEdgePosition() - clampedCurrentTime).coerceAtLeast(0L)
            } else if (programStartTime > 0) {
                // Convert the visible playback position to a catch-up timeline timestamp,
                // then subtract it from the live reference.
                startOrKeepCatchupLiveReference("updateCatchupProgress")
                // Example: with a programme starting at T, a position of 10 minutes and a
                // reference of T + 40 minutes, the remaining time is 30 minutes.
                val catchupCurrentTimestamp = programStartTime + clampedCurrentTime
                (catchupLiveReferenceTimeMs - catchupCurrentTimestamp).coerceAtLeast(0L)
            } else {
                (duration - clampedCurrentTime).coerceAtLeast(0L)
            }
            val remainingTimeText = "[-${formatTime(remainingTime)}]"
            "${formatTime(clampedCurrentTime)} / ${formatTime(duration)}  $remainingTimeText"
        }
        tvDurationCombined.text = endTimeText

        // Past catch-up items auto-advance near their end if allowed; current-programme rows never do.
        if (duration > 0 && !isRecordingPlayback && !isLoadingCatchupProgram &&
            !isCurrentLiveProgramCatchup &&
            clampedCurrentTime >= duration - 500L && shouldAutoAdvanceCatchupOnEnded()
        ) {
            // Fires once the position is within the last 500 ms, never while a programme is
            // loading, for recordings, or for a programme still on air.
            autoAdvanceCatchupAfterEnd()
        }
    }

    /**
     * Seek to a percentage of the current media (catch-up/VOD)
     */
    private fun seekToPercent(percent: Int) {
        // Live streams are rejected before any player call, and the auto-hide timer is not
        // rescheduled in that case.
        if (isLiveContent) return  // Can't seek live streams

        val player = getActivePlayer()
        val duration = if (isCatchupPlayback()) getCatchupDisplayDuration(player.duration) else player.duration
        if (duration > 0) {
            // Multiplying before dividing keeps precision: 3,600,000 ms at 25% gives 900,000.
            val targetPosition = (duration * percent) / 100
            Log.d(TAG, "Seeking to $percent%: ${formatTime(targetPosition)}")
            player.seekTo(targetPosition)
            if (isCatchupPlayback()) {
                // The override keeps the label on the target while the player is still seeking, so
                // the bar does not snap back to the old position.
                catchupDisplayPositionOverrideMs = targetPosition
                logCatchupTimeshiftSeek(targetPosition, "seekToPercent")
                updateCatchupProgress()
            }
        }

        // Runs even when the duration is unknown and nothing was sought, so the controls still
        // restart their hide timer.
        scheduleHideControls()
    }

    /**
     * Update play/pause button state based on player state
     */
    fun updatePlayPauseButton() {
        // Reads the live state each time, so it must be called again whenever playback starts or
        // stops.
        val isPlaying = getActivePlayer().isPlaying
        btnPlayPause.setImageResource(
            if (isPlaying) R.drawable.exo_styled_controls_pause
            else R.drawable.exo_styled_controls_play
        )
        btnPlayPause.contentDescription = if (isPlaying) "Pause" else "Play"
    }

    /**
     * Cycle through aspect ratio modes: Fit -> Fill -> Zoom -> Fixed Width -> Fixed Height -> Fit
     */
    private fun cycleAspectRatio() {
        // Cycle to next mode (0-4 = 5 modes total)
        currentAspectRatio = (currentAspectRatio + 1) % 5
        // Persist new mode
        UserPreferences.fullscreenPlayerAspectRatioMode = currentAspectRatio
        // The mode has already advanced and been saved; after Fixed Height (4), (4 + 1) % 5 wraps
        // back to Fit (0).
        val resizeMode = getResizeModeForAspectRatio(currentAspectRatio)
        val modeLabel = getAspectRatioLabel(currentAspectRatio)
        Log.d(TAG, "Changing aspect ratio to: $modeLabel (mode: $resizeMode)")
        // The layout request and invalidate that follow make the view apply the new resize mode at
        // once.
        playerView.resizeMode = resizeMode

        // Force layout refresh
        playerView.requestLayout()
        playerView.invalidate()

        // Show toast and reset auto-hide
        showToast(getString(R.string.toast_aspect_ratio, modeLabel))
        scheduleHideControls()
    }

    /**
     * Show Audio Track selection in the audio settings panel
     */
    private fun showAudioTrackDialog() {
        // Try to find ExoPlayer for track info
        val player = getActivePlayer() as? ExoPlayer
        // Safe casts: if the player is not an ExoPlayer or has no DefaultTrackSelector, the method
        // returns without any message.
        val trackSelector = player?.trackSelector as? DefaultTrackSelector

        if (player == null || trackSelector == null) {
            return
        }

        // init fills Audio.list, which the empty check below relies on, so it must run first.
        PlayerSettingsView.Settings.Audio.init(player, trackSelector)

        if (PlayerSettingsView.Settings.Audio.list.isEmpty()) {
            // No audio tracks available - show friendly message
            showToast(getString(R.string.select_audio_track))
            return
        }

        // Open audio settings panel directly for track selection
        cancelHideControls()
        // Auto-hide was cancelled just before this so the controls stay up while the panel is
        // open.
        audioSettingsView.exoPlayer = player
        audioSettingsView.trackSelector = trackSelector
        audioSettingsView.showAudio()
    }

    /**
     * Get display label for aspect ratio mode
     */
    private fun getAspectRatioLabel(mode: Int): String {
        // Unknown values fall back to "Fit", matching mode 0.
        return when (mode) {
            0 -> "Fit"
            1 -> "Fill"
            2 -> "Zoom"
            3 -> "Fixed Width"
            4 -> "Fixed Height"
            else -> "Fit"
        }
    }

    /**
     * The runnable re-posts itself every 500 ms until stopProgressUpdates; each call starts a
     * separate loop.
     */
    fun startProgressUpdates() {
        val updateRunnable = object : Runnable {
            override fun run() {
                updateProgress()
                hideControlsHandler.postDelayed(this, 500)
            }
        }
        hideControlsHandler.post(updateRunnable)
    }

    private fun stopProgressUpdates() {
        hideControlsHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The timeshift indicator and the catch-up display refresh on every tick, even while paused;
     * the other paths skip work unless playing or buffering.
     */
    private fun updateProgress() {
        val player = getActivePlayer()
        updateCatchupTimeshiftIndicator()

        // Catch-up streams always update their own elapsed/remaining label.
        if (isCatchupPlayback()) {
            updateCatchupProgress()
            return
        }

        // Don't update if not playing or not buffering (avoid unnecessary updates when paused)
        if (!player.isPlaying && player.playbackState != Player.STATE_BUFFERING) return

        // For live streams, show EPG progress
        if (isLiveContent) {
            // Live streams use EPG or clock time, not the player position.
            updateLiveProgress()
            return
        }

        // For VOD/recordings
        val currentPosition = player.currentPosition
        // The duration is negative while unknown (ExoPlayer's C.TIME_UNSET), so the bar is updated
        // only when it is positive.
        val duration = player.duration

        if (duration > 0) {
            val progress = (currentPosition.toFloat() / duration * 1000).toInt()
            seekBar.progress = progress
        }

        tvCurrentTime?.text = formatTime(currentPosition)
        tvTotalTime?.text = formatTime(duration)
        // The combined label is always written, while the separate current and total views are set
        // only if they exist.
        tvDurationCombined.text = "${formatTime(currentPosition)} / ${formatTime(duration)}"
    }

    /**
     * Update live stream progress based on EPG data
     * For live streams, show program elapsed / total duration
     * Catch-up from live is handed to updateCatchupProgress()
     */
    private fun updateLiveProgress() {
        // Handle catch-up progress separately
        if (isCatchupFromLive) {
            // Catch-up that started from live uses the catch-up display even when reached through
            // this path.
            updateCatchupProgress()
            return
        }

        // Refreshes the programme times before they are read below.
        updateProgramTimeInfo()

        val currentTime = System.currentTimeMillis()
        // Subtract total paused time, so overlay clock doesn't drift during pause
        val livePosition = currentTime - liveTotalPausedMs

        // If we have programme times and current time is within programme, calculate progress
        if (programStartTime > 0L && programEndTime > 0L &&
            livePosition >= programStartTime && livePosition < programEndTime) {

            // This branch is used only when the paused-adjusted time lies inside a known programme
            // window.
            val programDuration = programEndTime - programStartTime
            val elapsed = livePosition - programStartTime

            // Calculate progress percentage (0-1000 scale)
            if (programDuration > 0) {
                val progress = (elapsed.toFloat() / programDuration * 1000).toInt()
                seekBar.progress = progress.coerceIn(0, 1000)
            }

            // Show elapsed / total format like the channel list
            val elapsedStr = formatTime(elapsed)
            val totalStr = formatTime(programDuration)
            tvDurationCombined.text = "$elapsedStr / $totalStr"
        } else {
            // Fallback: show a generic progress based on time of day
            val calendar = Calendar.getInstance()
            // Fallback for missing EPG data: 15 min 30 s past the hour is 930,000 ms, i.e. 258 on
            // the bar against an assumed one-hour span.
            val minuteOfHour = calendar.get(Calendar.MINUTE)
            val secondOfMinute = calendar.get(Calendar.SECOND)
            val secondsSinceHourStart = (minuteOfHour * 60) + secondOfMinute
            val elapsedMs = secondsSinceHourStart * 1000L

            // Use 1 hour as a reference duration
            val assumedDuration = 60 * 60 * 1000L
            val progress = (elapsedMs.toFloat() / assumedDuration * 1000).toInt()
            seekBar.progress = progress.coerceIn(0, 1000)

            tvDurationCombined.text = "${formatTime(elapsedMs)} / ${formatTime(assumedDuration)}"
        }
    }

    /**
     * Format a timestamp in milliseconds as a clock time hh:mm:ss with AM/PM
     */
    private fun formatTimeOnly(timeMs: Long): String {
        // Uses the device locale and creates a new formatter on each call, so the result is
        // 12-hour clock time with an AM/PM marker.
        val sdf = SimpleDateFormat("hh:mm:ss a", Locale.getDefault())
        return sdf.format(Date(timeMs))
    }

    /**
     * TAG labels every log line written by this activity.
     */
    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }
}
