/*
 * Adapts VlcPlayerWrapper to PlayerController by forwarding control calls to the wrapper and
 * turning its PlayerListener callbacks into PlayerController.Listener events. The constructor
 * attaches an internal listener to the wrapper. While a listener is set and VLC is playing, a
 * main-thread Handler polls the position every 500 ms. Play, pause, stop and end callbacks start
 * or stop that polling. setListener starts it at once, and reports track readiness, for a listener
 * attached during playback. Track queries turn VLC track descriptions into TrackInfo lists, where
 * id -1 stands for no track.
 */
package com.pridavo.oneplay.player

import android.os.Handler
import android.os.Looper

/**
 * VLC player implementation of PlayerController interface.
 * Wraps VlcPlayerWrapper to provide common player control API.
 */
class VlcPlayerController(
    private val vlcPlayer: VlcPlayerWrapper
) : PlayerController {

    private var listener: PlayerController.Listener? = null
    /**
     * Bound to the main looper, so every position callback from the polling loop runs on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var positionUpdateRunnable: Runnable? = null

    companion object {
        private const val POSITION_UPDATE_INTERVAL_MS = 500L
        private const val TAG = "VlcPlayerController"
    }

    // Internal listener that forwards VLC events to external listener
    private val vlcListener = object : VlcPlayerWrapper.PlayerListener {
        override fun onPlaying() {
            listener?.onPlaybackStateChanged(true)
            listener?.onBuffering(false)
            // Polling starts only when a listener is set; if one arrives later while playing,
            // setListener starts it.
            if (listener != null) startPositionUpdates()
        }

        override fun onPaused() {
            listener?.onPlaybackStateChanged(false)
            stopPositionUpdates()
        }

        override fun onStopped() {
            listener?.onPlaybackStateChanged(false)
            stopPositionUpdates()
        }

        override fun onBuffering(percent: Float) {
            // Any value below 100 counts as still buffering: 42f reports (true, 42f), while 100f
            // reports (false, 100f).
            listener?.onBuffering(percent < 100f, percent)
        }

        override fun onError() {
            listener?.onError("VLC playback error")
        }

        override fun onEndReached() {
            listener?.onEnded()
            stopPositionUpdates()
        }

        override fun onTimeChanged(time: Long) {
            // Duration is read from the wrapper on each time event and sent along with the
            // position.
            listener?.onPositionChanged(time, getDuration())
        }
    }

    init {
        // Attach internal listener to VLC wrapper
        vlcPlayer.setPlayerListener(vlcListener)
    }

    override fun play() {
        vlcPlayer.play()
    }

    override fun pause() {
        vlcPlayer.pause()
    }

    override fun togglePlayPause() {
        if (vlcPlayer.isPlaying()) {
            pause()
        } else {
            play()
        }
    }

    override fun stop() {
        vlcPlayer.stop()
    }

    override val isPlaying: Boolean
        get() = vlcPlayer.isPlaying()

    override fun seekTo(positionMs: Long) {
        // Clamps to the current duration: with a duration of 60000, a request of 90000 seeks to
        // 60000 and -500 seeks to 0.
        val safePosition = positionMs.coerceIn(0, getDuration())
        vlcPlayer.seekTo(safePosition)
    }

    override fun seekBy(deltaMs: Long) {
        // Relative seeks go straight to the wrapper, without the clamping that seekTo applies.
        vlcPlayer.seekDelta(deltaMs)
    }

    override fun getCurrentPosition(): Long {
        return vlcPlayer.getTime()
    }

    override fun getDuration(): Long {
        return vlcPlayer.getDuration()
    }

    override fun setPlaybackSpeed(speed: Float) {
        vlcPlayer.setPlaybackSpeed(speed)
    }

    override fun getPlaybackSpeed(): Float {
        return vlcPlayer.getPlaybackSpeed()
    }

    override fun getAudioTracks(): List<PlayerController.TrackInfo> {
        val tracks = mutableListOf<PlayerController.TrackInfo>()
        // Any exception from the wrapper is logged, and whatever tracks were collected so far are
        // returned, which may be an empty list.
        try {
            val audioTrackList = vlcPlayer.getAudioTracks()
            val currentAudioTrack = vlcPlayer.getAudioTrack()

            audioTrackList.forEach { trackDescription ->
                if (trackDescription.id != -1) { // Skip "Disable" track
                    // A track with a null name is labelled by its id, for example Track 2.
                    tracks.add(
                        PlayerController.TrackInfo(
                            id = trackDescription.id,
                            name = trackDescription.name ?: "Track ${trackDescription.id}",
                            language = null, // VLC TrackDescription doesn't provide language directly
                            isSelected = trackDescription.id == currentAudioTrack
                        )
                    )
                }
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error getting audio tracks", e)
        }
        return tracks
    }

    override fun getSubtitleTracks(): List<PlayerController.TrackInfo> {
        val tracks = mutableListOf<PlayerController.TrackInfo>()
        try {
            val spuTracks = vlcPlayer.getSpuTracks()
            val currentSpuTrack = vlcPlayer.getSpuTrack()

            // Add "Disable" option
            tracks.add(
                PlayerController.TrackInfo(
                    id = -1,
                    name = "Off",
                    language = null,
                    isSelected = currentSpuTrack == -1
                )
            )

            // VLC's own id -1 entry is skipped because the Off entry added above already stands
            // for it, which keeps Off first in the list.
            spuTracks.forEach { trackDescription ->
                if (trackDescription.id != -1) { // Skip duplicate "Disable"
                    tracks.add(
                        PlayerController.TrackInfo(
                            id = trackDescription.id,
                            name = trackDescription.name ?: "Track ${trackDescription.id}",
                            language = null, // VLC TrackDescription doesn't provide language directly
                            isSelected = trackDescription.id == currentSpuTrack
                        )
                    )
                }
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error getting subtitle tracks", e)
        }
        return tracks
    }

    override fun selectAudioTrack(trackId: Int) {
        vlcPlayer.setAudioTrack(trackId)
    }

    override fun selectSubtitleTrack(trackId: Int) {
        vlcPlayer.setSpuTrack(trackId)
    }

    override fun disableSubtitles() {
        vlcPlayer.setSpuTrack(-1)
    }

    override fun setListener(listener: PlayerController.Listener?) {
        this.listener = listener
        // Clearing the listener stops polling, so the handler does not keep a loop running with
        // nobody to notify.
        if (listener == null) stopPositionUpdates()

        // Сразу сообщаем текущее состояние если listener установлен и видео уже играет
        if (listener != null && isPlaying) {
            // A listener attached while playback is already running would otherwise get no
            // position updates until the next onPlaying callback.
            startPositionUpdates()

            // Также сразу сообщаем о готовности треков если они уже готовы
            if (vlcPlayer.isTracksReady()) {
                listener.onTracksReady()
            }
        }
    }

    override fun release() {
        stopPositionUpdates()
        // The internal VLC listener stays attached to the wrapper; with listener null, its
        // callbacks have nothing to forward to.
        listener = null
        // Note: VlcPlayerWrapper is not released here
    }

    private fun startPositionUpdates() {
        // Cancelling first keeps a single polling loop, even when onPlaying fires again and again.
        stopPositionUpdates()
        positionUpdateRunnable = object : Runnable {
            override fun run() {
                // While paused, the loop keeps rescheduling itself but skips the callback; only
                // stopPositionUpdates ends it.
                if (isPlaying) {
                    listener?.onPositionChanged(getCurrentPosition(), getDuration())
                }
                handler.postDelayed(this, POSITION_UPDATE_INTERVAL_MS)
            }
        }
        // The first tick is posted at once, then each later one follows
        // POSITION_UPDATE_INTERVAL_MS (500 ms) after the last.
        handler.post(positionUpdateRunnable!!)
    }

    private fun stopPositionUpdates() {
        positionUpdateRunnable?.let { handler.removeCallbacks(it) }
        positionUpdateRunnable = null
    }
}
