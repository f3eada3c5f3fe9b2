package com.pridavo.oneplay.player

/**
 * Common interface for video players.
 * Provides a unified API for playback control.
 */
interface PlayerController {

    /**
     * Start or resume playback
     */
    fun play()

    /**
     * Pause playback
     */
    fun pause()

    /**
     * Toggle play/pause state
     */
    fun togglePlayPause()

    /**
     * Stop playback
     */
    fun stop()

    /**
     * Check if currently playing
     */
    val isPlaying: Boolean

    /**
     * Seek to a specific position in milliseconds
     */
    fun seekTo(positionMs: Long)

    /**
     * Seek forward or backward by a delta in milliseconds
     * Positive values seek forward, negative values seek backward
     */
    fun seekBy(deltaMs: Long)

    /**
     * Get current playback position in milliseconds
     */
    fun getCurrentPosition(): Long

    /**
     * Get total duration in milliseconds
     */
    fun getDuration(): Long

    /**
     * Set playback speed multiplier
     * @param speed 1.0 = normal, 1.5 = 1.5x faster, 0.5 = 2x slower
     */
    fun setPlaybackSpeed(speed: Float)

    /**
     * Get current playback speed
     */
    fun getPlaybackSpeed(): Float

    /**
     * Get list of available audio tracks
     */
    fun getAudioTracks(): List<TrackInfo>

    /**
     * Get list of available subtitle tracks
     */
    fun getSubtitleTracks(): List<TrackInfo>

    /**
     * Select an audio track by ID
     */
    fun selectAudioTrack(trackId: Int)

    /**
     * Select a subtitle track by ID (-1 to disable)
     */
    fun selectSubtitleTrack(trackId: Int)

    /**
     * Disable subtitles
     */
    fun disableSubtitles()

    /**
     * Set a listener for player events
     */
    fun setListener(listener: Listener?)

    /**
     * Release all resources
     */
    fun release()

    /**
     * Track information
     */
    data class TrackInfo(
        val id: Int,
        val name: String,
        val language: String? = null,
        val isSelected: Boolean = false
    )

    /**
     * Player event listener
     */
    interface Listener {
        // false is sent for pause, stop and end alike.
        fun onPlaybackStateChanged(isPlaying: Boolean)
        // percent defaults to 0 when no progress is known. VlcPlayerController reports isBuffering
        // as true while percent is below 100.
        fun onBuffering(isBuffering: Boolean, percent: Float = 0f)
        // VlcPlayerController always sends the fixed text "VLC playback error".
        fun onError(message: String?)
        fun onEnded()
        // Both values are in milliseconds. VlcPlayerController sends this on every VLC time change
        // and also every 500 ms while playing, so the same position can repeat.
        fun onPositionChanged(positionMs: Long, durationMs: Long)

        /**
         * Вызывается когда треки готовы к переключению
         */
        fun onTracksReady()
    }
}
