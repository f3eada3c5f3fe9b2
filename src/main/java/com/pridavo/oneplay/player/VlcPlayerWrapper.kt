package com.pridavo.oneplay.player

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.SurfaceView
import com.pridavo.oneplay.utils.UserPreferences
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * Wrapper class for libVLC Player
 * Provides simpler interface for video playback, track selection, and surface management
 */
class VlcPlayerWrapper(context: Context) {
    companion object {
        private const val TAG = "VlcPlayerWrapper"
    }

    private val libVLC: LibVLC
    private val mediaPlayer: MediaPlayer
    private var currentMedia: Media? = null
    private var listener: PlayerListener? = null

    interface PlayerListener {
        fun onPlaying()
        fun onPaused()
        fun onStopped()
        fun onEndReached()
        fun onError()
        fun onTimeChanged(time: Long)
        fun onBuffering(percent: Float)
    }

    /**
     * Event types without a branch below are ignored. Callbacks go only to the single listener set
     * through setPlayerListener.
     */
    init {
        try {
            // Create LibVLC with audio, caching and video options
            val options = mutableListOf<String>()
            
            // Audio options
            options.add("--aout=opensles")  // Use OpenSL ES audio output
            options.add("--audio-time-stretch")  // Enable audio time stretching
            
            // Caching
            options.add("--network-caching=1500")  // Network stream cache
            // Both caches are in milliseconds, so 1500 buffers 1.5 seconds.
            options.add("--live-caching=1500")     // Live stream cache
            
            // Appended after the audio and caching options, so the shared video options come last
            // in the list passed to LibVLC.
            options.addAll(PlaybackDefaults.vlcVideoOptions)
            
            libVLC = LibVLC(context, options)
            mediaPlayer = MediaPlayer(libVLC)
            
            // Set up event listener for playback state changes
            mediaPlayer.setEventListener { event ->
                when (event.type) {
                    MediaPlayer.Event.Playing -> {
                        Log.d(TAG, "VLC Player: Playing")
                        listener?.onPlaying()
                    }
                    MediaPlayer.Event.Paused -> {
                        Log.d(TAG, "VLC Player: Paused")
                        listener?.onPaused()
                    }
                    MediaPlayer.Event.Stopped -> {
                        Log.d(TAG, "VLC Player: Stopped")
                        listener?.onStopped()
                    }
                    MediaPlayer.Event.EndReached -> {
                        Log.d(TAG, "VLC Player: End reached")
                        listener?.onEndReached()
                    }
                    MediaPlayer.Event.EncounteredError -> {
                        Log.e(TAG, "VLC Player: Error encountered")
                        listener?.onError()
                    }
                    MediaPlayer.Event.TimeChanged -> {
                        listener?.onTimeChanged(event.timeChanged)
                    }
                    MediaPlayer.Event.Buffering -> {
                        val percent = event.buffering
                        Log.d(TAG, "VLC Player: Buffering $percent%")
                        listener?.onBuffering(percent)
                    }
                }
            }
            
            Log.d(TAG, "VLC Player initialized successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing VLC Player", e)
            // Rethrown because libVLC and mediaPlayer are vals. Without them the wrapper cannot
            // exist, so construction fails instead of leaving a half-built object.
            throw e
        }
    }

    /**
     * Attach a SurfaceView as the video output target
     */
    fun attachSurface(surface: SurfaceView) {
        try {
            val vlcVout = mediaPlayer.vlcVout
            vlcVout.setVideoView(surface)
            // Uses the view's size at attach time, which is 0x0 if layout has not run yet.
            // updateWindowSize corrects it later.
            vlcVout.setWindowSize(surface.width, surface.height)
            vlcVout.attachViews()
            Log.d(TAG, "Surface attached to VLC Player (${surface.width}x${surface.height})")
        } catch (e: Exception) {
            Log.e(TAG, "Error attaching surface", e)
        }
    }

    /**
     * Detach the video surface output
     */
    fun detachSurface() {
        try {
            mediaPlayer.vlcVout.detachViews()
            Log.d(TAG, "Surface detached from VLC Player")
        } catch (e: Exception) {
            Log.e(TAG, "Error detaching surface", e)
        }
    }

    /**
     * Update window (vout) size to keep rendering within the SurfaceView bounds.
     */
    fun updateWindowSize(width: Int, height: Int) {
        try {
            mediaPlayer.vlcVout.setWindowSize(width, height)
            Log.d(TAG, "Updated window size: ${width}x${height}")
        } catch (e: Exception) {
            Log.e(TAG, "Error updating window size", e)
        }
    }

    /**
     * Replaces any earlier listener. Events raised before the first call are dropped.
     */
    fun setPlayerListener(listener: PlayerListener) {
        this.listener = listener
    }

    /**
     * Play from a URL or file path
     */
    fun playUrl(url: String, userAgent: String? = null) {
        try {
            Log.d(TAG, "Playing URL: $url")
            
            // Frees the previous media before replacing it, so only one Media is ever held in
            // currentMedia.
            currentMedia?.release()
            val media = Media(libVLC, Uri.parse(url))
            
            // Enable hardware decoding without forcing it
            media.setHWDecoderEnabled(true, false)
            
            // Set HTTP user agent if provided
            if (userAgent != null) {
                // The value is appended verbatim after the option name.
                media.addOption(":http-user-agent=$userAgent")
            }
            
            // Use the avformat demuxer for HLS streams
            if (url.contains(".m3u8")) {
                media.addOption(":demux=avformat")
            }
            
            // Kept so that stop() and release() can free this media later.
            currentMedia = media
            mediaPlayer.media = media
            mediaPlayer.play()
            
            Log.d(TAG, "Started playback")
        } catch (e: Exception) {
            Log.e(TAG, "Error playing URL", e)
            // Failures are reported through the listener instead of being thrown to the caller.
            listener?.onError()
        }
    }

    /**
     * Start playback
     */
    fun play() {
        mediaPlayer.play()
    }

    /**
     * Pause playback
     */
    fun pause() {
        mediaPlayer.pause()
    }

    /**
     * Stop playback and release resources
     */
    fun stop() {
        try {
            mediaPlayer.stop()
            // Only the media is freed here. The player and libVLC stay usable, so playUrl can be
            // called again.
            currentMedia?.release()
            currentMedia = null
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping playback", e)
        }
    }

    /**
     * Check if video is currently playing
     */
    fun isPlaying(): Boolean {
        return try {
            mediaPlayer.isPlaying
        } catch (e: Exception) {
            // A player that throws here is reported as not playing.
            false
        }
    }

    /**
     * Check if tracks are populated (i.e., media is playing and audio tracks are available)
     */
    fun isTracksReady(): Boolean {
        return try {
            // Ready means playing with a non-null audio track list. Any exception counts as not
            // ready.
            mediaPlayer.isPlaying && mediaPlayer.audioTracks != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Get current playback time in milliseconds
     */
    fun getTime(): Long {
        return mediaPlayer.time
    }

    /**
     * Get total duration in milliseconds
     */
    fun getDuration(): Long {
        return mediaPlayer.length
    }

    /**
     * Set playback position in milliseconds
     */
    fun setTime(time: Long) {
        mediaPlayer.time = time
    }

    /**
     * Seek to a specific time in milliseconds (alias of setTime)
     */
    fun seekTo(position: Long) {
        // Same effect as setTime.
        mediaPlayer.time = position
    }

    /**
     * Seek relative to current position (delta in milliseconds)
     */
    fun seekDelta(delta: Long) {
        // Clamps to the range 0 to the current length. With time 90000, delta 30000 and length
        // 100000 the result is 100000; with time 5000 and delta -10000 it is 0. When the length is
        // unknown (0 or less), only the lower bound applies.
        val length = mediaPlayer.length
        val target = mediaPlayer.time + delta
        val newTime = if (length > 0) target.coerceIn(0, length) else target.coerceAtLeast(0)
        mediaPlayer.time = newTime
    }

    /**
     * Set the video aspect ratio/scaling
     * @param aspectRatio Format like "16:9", "4:3", "21:9"
     */
    fun setAspectRatio(aspectRatio: String?) {
        mediaPlayer.aspectRatio = aspectRatio
    }

    /**
     * Get the current aspect ratio
     */
    fun getAspectRatio(): String? {
        return mediaPlayer.aspectRatio
    }

    /**
     * Set video scale factor
     */
    fun setScale(scale: Float) {
        mediaPlayer.setScale(scale)
    }

    /** Best fit, fill or a slight zoom, as the resize setting says. */
    fun applyResize(resize: UserPreferences.PlayerResize) {
        setAspectRatio(null)
        setScale(
            when (resize) {
                UserPreferences.PlayerResize.Fit -> 0f
                UserPreferences.PlayerResize.Fill -> 1f
                UserPreferences.PlayerResize.Zoom -> 1.25f
            }
        )
    }

    /**
     * Get list of available audio tracks
     */
    fun getAudioTracks(): Array<MediaPlayer.TrackDescription> {
        return try {
            // Tracks are only read while playing. Otherwise, or when libVLC returns null or
            // throws, an empty array comes back, never null.
            if (mediaPlayer.isPlaying) (mediaPlayer.audioTracks ?: emptyArray()) else emptyArray()
        } catch (e: Exception) {
            Log.w(TAG, "Error getting audio tracks", e)
            emptyArray()
        }
    }

    /**
     * Get currently selected audio track ID
     */
    fun getAudioTrack(): Int {
        return try {
            // Returns -1 when not playing or when the query throws.
            if (mediaPlayer.isPlaying) mediaPlayer.audioTrack else -1
        } catch (e: Exception) {
            Log.w(TAG, "Error getting audio track", e)
            -1
        }
    }

    /**
     * Set audio track by ID
     */
    fun setAudioTrack(trackId: Int): Boolean {
        return try {
            // False comes from either libVLC rejecting the ID or an exception.
            mediaPlayer.setAudioTrack(trackId)
        } catch (e: Exception) {
            Log.e(TAG, "Error setting audio track", e)
            false
        }
    }

    /**
     * Get list of available subtitle/SPU tracks
     */
    fun getSpuTracks(): Array<MediaPlayer.TrackDescription> {
        return try {
            if (mediaPlayer.isPlaying) (mediaPlayer.spuTracks ?: emptyArray()) else emptyArray()
        } catch (e: Exception) {
            Log.w(TAG, "Error getting subtitle tracks", e)
            emptyArray()
        }
    }

    /**
     * Get currently selected subtitle track ID
     */
    fun getSpuTrack(): Int {
        return try {
            // Returns -1 when not playing or when the query throws.
            if (mediaPlayer.isPlaying) mediaPlayer.spuTrack else -1
        } catch (e: Exception) {
            Log.w(TAG, "Error getting subtitle track", e)
            -1
        }
    }

    /**
     * Set subtitle track by ID
     */
    fun setSpuTrack(trackId: Int): Boolean {
        return try {
            mediaPlayer.setSpuTrack(trackId)
        } catch (e: Exception) {
            Log.e(TAG, "Error setting subtitle track", e)
            false
        }
    }

    /**
     * Get list of available video tracks
     */
    fun getVideoTracks(): Array<MediaPlayer.TrackDescription> {
        return try {
            if (mediaPlayer.isPlaying) (mediaPlayer.videoTracks ?: emptyArray()) else emptyArray()
        } catch (e: Exception) {
            Log.w(TAG, "Error getting video tracks", e)
            emptyArray()
        }
    }

    /**
     * Get current playback speed
     */
    fun getPlaybackSpeed(): Float {
        return try {
            mediaPlayer.rate
        } catch (e: Exception) {
            Log.w(TAG, "Error getting playback speed", e)
            // Falls back to 1.0, normal speed, if the rate cannot be read.
            1.0f
        }
    }

    /**
     * Set playback speed
     */
    fun setPlaybackSpeed(speed: Float) {
        try {
            mediaPlayer.rate = speed
        } catch (e: Exception) {
            Log.e(TAG, "Error setting playback speed", e)
        }
    }

    /**
     * Release all resources
     */
    fun release() {
        try {
            Log.d(TAG, "Releasing VLC Player")
            
            // Teardown order matters. Views are detached and playback stopped first, then the
            // media is freed, then the player, and libVLC goes last because the player was built
            // from it.
            mediaPlayer.vlcVout.detachViews()
            mediaPlayer.stop()
            
            currentMedia?.release()
            currentMedia = null
            
            mediaPlayer.release()
            libVLC.release()
            
            Log.d(TAG, "VLC Player released")
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing VLC Player", e)
        }
    }
}

// Property forms of the track and speed accessors, as the settings screens read and set them.
val VlcPlayerWrapper.audioTracks get() = getAudioTracks()
var VlcPlayerWrapper.audioTrack
    get() = getAudioTrack()
    set(value) { setAudioTrack(value) }
val VlcPlayerWrapper.spuTracks get() = getSpuTracks()
var VlcPlayerWrapper.spuTrack
    get() = getSpuTrack()
    set(value) { setSpuTrack(value) }
var VlcPlayerWrapper.playbackSpeed
    get() = getPlaybackSpeed()
    set(value) { setPlaybackSpeed(value) }
