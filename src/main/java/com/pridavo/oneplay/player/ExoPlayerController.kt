/*
 * Adapts an ExoPlayer instance to the PlayerController interface. Commands go straight to the
 * player, and one Player.Listener registered at construction turns player events into
 * PlayerController.Listener callbacks. Audio and subtitle lists are built from the
 * DefaultTrackSelector's mapped track info. Each track id is groupIndex * 1000 + trackIndex, and
 * the select methods decode it with / and %. While the player is playing and a listener is set, a
 * self-reposting Runnable on the handler reports position and duration. release detaches the
 * player listener and stops polling, but it does not release the ExoPlayer.
 */
package com.pridavo.oneplay.player

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.pridavo.oneplay.utils.RemoteLogger

/**
 * ExoPlayer implementation of PlayerController.
 */
class ExoPlayerController(
    private val exoPlayer: ExoPlayer,
    private val trackSelector: DefaultTrackSelector?,
    private val handler: Handler = Handler(Looper.getMainLooper())
) : PlayerController {

    companion object {
        private const val TAG = "ExoPlayerController"
        /**
         * Delay between repeated position reports: at 500 ms a listener gets about two
         * onPositionChanged calls per second.
         */
        private const val POSITION_UPDATE_INTERVAL_MS = 500L
    }

    /**
     * Only one listener is held, so each setListener call replaces the previous one.
     */
    private var listener: PlayerController.Listener? = null
    /**
     * The scheduled position Runnable, or null when none is scheduled; it is kept so
     * stopPositionUpdates can remove that exact instance from the handler.
     */
    private var positionUpdateRunnable: Runnable? = null

    // ExoPlayer listener for state change
    private val playerListener = object : Player.Listener {
        // STATE_READY reports both the end of buffering and onTracksReady, and onTracksChanged
        // also calls onTracksReady, so listeners may get it more than once.
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> listener?.onBuffering(true)
                Player.STATE_READY -> {
                    listener?.onBuffering(false)
                    listener?.onTracksReady()
                }
                Player.STATE_ENDED -> listener?.onEnded()
                Player.STATE_IDLE -> { /* Ignore */ }
            }
        }

        // Polling starts only when a listener exists, so no Runnable loops without a receiver;
        // setListener starts it for a listener attached later.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            listener?.onPlaybackStateChanged(isPlaying)
            if (isPlaying && listener != null) {
                startPositionUpdates()
            } else {
                stopPositionUpdates()
            }
        }

        override fun onTracksChanged(tracks: Tracks) {
            listener?.onTracksReady()
        }

        // Polling stops and buffering is cleared before onError is delivered, so the listener sees
        // a settled state when the error arrives.
        override fun onPlayerError(error: PlaybackException) {
            stopPositionUpdates()
            listener?.onBuffering(false)
            Log.e(TAG, "Player error: ${error.message}")
            RemoteLogger.playerError(error.message ?: "ExoPlayerController playback error", error, mapOf("player_component" to "ExoPlayerController", "error_code" to error.errorCode))
            listener?.onError(error.message)
        }
    }

    /**
     * Registering here means events flow from construction on; release is the only place the
     * listener is removed.
     */
    init {
        exoPlayer.addListener(playerListener)
    }

    override fun play() {
        exoPlayer.play()
    }

    override fun pause() {
        exoPlayer.pause()
    }

    /**
     * ExoPlayer's isPlaying is false while buffering even if playback was requested, so toggling
     * during buffering calls play rather than pause.
     */
    override fun togglePlayPause() {
        if (exoPlayer.isPlaying) {
            pause()
        } else {
            play()
        }
    }

    override fun stop() {
        exoPlayer.stop()
    }

    /**
     * Any exception while reading the player reports false instead of propagating.
     */
    override val isPlaying: Boolean
        get() = try {
            exoPlayer.isPlaying
        } catch (e: Exception) {
            false
        }

    /**
     * Seeks on a non-seekable item are dropped. With an unknown duration the position is only
     * floored at 0. Otherwise it is clamped: with duration 60000, a request for 75000 seeks to
     * 60000 and one for -3000 seeks to 0.
     */
    override fun seekTo(positionMs: Long) {
        if (exoPlayer.isCurrentMediaItemSeekable) {
            val duration = exoPlayer.duration
            if (duration == C.TIME_UNSET || duration < 0) {
                exoPlayer.seekTo(positionMs.coerceAtLeast(0L))
            } else {
                val safePosition = positionMs.coerceIn(0L, duration)
                exoPlayer.seekTo(safePosition)
            }
        }
    }

    /**
     * Relies on seekTo's clamping: at position 2000 with delta -10000, the target -8000 becomes 0.
     */
    override fun seekBy(deltaMs: Long) {
        val currentPosition = getCurrentPosition()
        seekTo(currentPosition + deltaMs)
    }

    override fun getCurrentPosition(): Long {
        return try {
            exoPlayer.currentPosition
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * TIME_UNSET is mapped to 0 for callers. Any other negative duration is passed through
     * unchanged.
     */
    override fun getDuration(): Long {
        return try {
            val duration = exoPlayer.duration
            if (duration == C.TIME_UNSET) 0L else duration
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Falls back to normal speed 1.0 if reading the parameters throws.
     */
    override fun getPlaybackSpeed(): Float {
        return try {
            exoPlayer.playbackParameters.speed
        } catch (e: Exception) {
            1.0f
        }
    }

    /**
     * The speed is not validated here; any exception from the player is logged and swallowed.
     */
    override fun setPlaybackSpeed(speed: Float) {
        try {
            exoPlayer.setPlaybackSpeed(speed)
        } catch (e: Exception) {
            Log.e(TAG, "Error setting playback speed", e)
        }
    }

    /**
     * Walks every audio renderer, each of its groups and each track. A track counts as selected
     * when a current audio group has the same media group and selects that index. Example: group
     * 2, track 3 gets id 2003. groupIndex counts only within one renderer's groups.
     */
    override fun getAudioTracks(): List<PlayerController.TrackInfo> {
        val tracks = mutableListOf<PlayerController.TrackInfo>()
        try {
            val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
            if (mappedTrackInfo != null) {
                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                        for (groupIndex in 0 until trackGroups.length) {
                            val group = trackGroups.get(groupIndex)
                            for (trackIndex in 0 until group.length) {
                                val format = group.getFormat(trackIndex)
                                // The name falls back to the language, and the language falls back
                                // to "Unknown".
                                val language = format.language ?: "Unknown"
                                val label = format.label ?: language
                                val isSelected = exoPlayer.currentTracks.groups.any {
                                    it.type == C.TRACK_TYPE_AUDIO &&
                                    it.mediaTrackGroup == group &&
                                    it.isTrackSelected(trackIndex)
                                }
                                tracks.add(
                                    PlayerController.TrackInfo(
                                        id = groupIndex * 1000 + trackIndex,
                                        name = label,
                                        language = language,
                                        isSelected = isSelected
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // On an exception, the tracks gathered so far are returned, which may be a partial
            // list.
            Log.e(TAG, "Error getting audio tracks", e)
        }
        return tracks
    }

    override fun getSubtitleTracks(): List<PlayerController.TrackInfo> {
        val tracks = mutableListOf<PlayerController.TrackInfo>()
        try {
            val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
            // The "Off" entry with id -1 is added only when mapped track info exists. It is
            // selected when no text group is currently selected.
            if (mappedTrackInfo != null) {
                // Add "Off" option for subtitles
                val isOff = exoPlayer.currentTracks.groups.none {
                    it.type == C.TRACK_TYPE_TEXT && it.isSelected
                }
                tracks.add(
                    PlayerController.TrackInfo(
                        id = -1,
                        name = "Off",
                        language = null,
                        isSelected = isOff
                    )
                )

                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                        for (groupIndex in 0 until trackGroups.length) {
                            val group = trackGroups.get(groupIndex)
                            for (trackIndex in 0 until group.length) {
                                val format = group.getFormat(trackIndex)
                                val language = format.language ?: "Unknown"
                                val label = format.label ?: language
                                val isSelected = exoPlayer.currentTracks.groups.any {
                                    it.type == C.TRACK_TYPE_TEXT &&
                                    it.mediaTrackGroup == group &&
                                    it.isTrackSelected(trackIndex)
                                }
                                tracks.add(
                                    PlayerController.TrackInfo(
                                        id = groupIndex * 1000 + trackIndex,
                                        name = label,
                                        language = language,
                                        isSelected = isSelected
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting subtitle tracks", e)
        }
        return tracks
    }

    /**
     * Decodes the id built by getAudioTracks: 2003 gives group 2, track 3. Ids outside a
     * renderer's group or track range are ignored. setOverrideForType replaces any existing audio
     * override with this one.
     */
    override fun selectAudioTrack(trackId: Int) {
        try {
            val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
            if (trackSelector != null && mappedTrackInfo != null) {
                val groupIndex = trackId / 1000
                val trackIndex = trackId % 1000

                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                        if (groupIndex < trackGroups.length) {
                            val group = trackGroups.get(groupIndex)
                            if (trackIndex < group.length) {
                                val override = TrackSelectionOverride(group, trackIndex)
                                trackSelector.setParameters(
                                    trackSelector.buildUponParameters()
                                        .setOverrideForType(override)
                                        .build()
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error selecting audio track", e)
        }
    }

    override fun selectSubtitleTrack(trackId: Int) {
        // Id -1 is the "Off" entry from getSubtitleTracks.
        if (trackId == -1) {
            disableSubtitles()
            return
        }

        try {
            val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
            if (trackSelector != null && mappedTrackInfo != null) {
                val groupIndex = trackId / 1000
                val trackIndex = trackId % 1000

                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                        if (groupIndex < trackGroups.length) {
                            val group = trackGroups.get(groupIndex)
                            if (trackIndex < group.length) {
                                val override = TrackSelectionOverride(group, trackIndex)
                                // The renderer is re-enabled because disableSubtitles may have
                                // turned it off, and the override would not be used while its
                                // renderer stays disabled.
                                trackSelector.setParameters(
                                    trackSelector.buildUponParameters()
                                        .setOverrideForType(override)
                                        .setRendererDisabled(rendererIndex, false)
                                        .build()
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error selecting subtitle track", e)
        }
    }

    /**
     * Disables each text renderer but leaves any existing subtitle override in the parameters.
     * Each call builds on the current parameters, so disabling several renderers accumulates.
     */
    override fun disableSubtitles() {
        try {
            val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
            if (trackSelector != null && mappedTrackInfo != null) {
                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                        trackSelector.setParameters(
                            trackSelector.buildUponParameters()
                                .setRendererDisabled(rendererIndex, true)
                                .build()
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error disabling subtitles", e)
        }
    }

    /**
     * Replays current state to a new listener: the buffering flag, onTracksReady if any tracks
     * exist, and polling matched to isPlaying. Passing null stops polling.
     */
    override fun setListener(listener: PlayerController.Listener?) {
        this.listener = listener

        // If listener becomes non-null, emit current state immediately
        if (listener != null) {
            listener.onBuffering(exoPlayer.playbackState == Player.STATE_BUFFERING)
            if (exoPlayer.currentTracks.isEmpty == false) {
                listener.onTracksReady()
            }
            if (isPlaying) {
                startPositionUpdates()
            } else {
                stopPositionUpdates()
            }
        } else {
            stopPositionUpdates()
        }
    }

    /**
     * Polling stops before the listener is removed and cleared, so no later onPositionChanged can
     * reach the old listener.
     */
    override fun release() {
        stopPositionUpdates()
        exoPlayer.removeListener(playerListener)
        listener = null
    }

    /**
     * Clearing any existing loop first keeps a single Runnable chain; otherwise two chains would
     * each repost and double the report rate.
     */
    private fun startPositionUpdates() {
        stopPositionUpdates() // Stop any existing updates

        // The Runnable reports once and then reposts itself every 500 ms until it is removed from
        // the handler.
        positionUpdateRunnable = object : Runnable {
            override fun run() {
                listener?.onPositionChanged(getCurrentPosition(), getDuration())
                handler.postDelayed(this, POSITION_UPDATE_INTERVAL_MS)
            }
        }

        // The first report is posted without delay; it runs on the handler's looper, which is the
        // main looper by default.
        handler.post(positionUpdateRunnable!!)
    }

    private fun stopPositionUpdates() {
        // Removing the callbacks cancels the pending repost, which ends the chain because only a
        // run can schedule the next one.
        positionUpdateRunnable?.let { handler.removeCallbacks(it) }
        positionUpdateRunnable = null
    }
}
