/*
 * An abstract ConstraintLayout base for a VLC player settings panel: it turns user choices of
 * audio track, subtitle track and playback speed into writes on the attached VlcPlayerWrapper, and
 * keeps the option lists in companion objects of a nested sealed hierarchy. Because those lists
 * live in companions, every instance of the view shares them, and they are rebuilt in place.
 * Assigning vlcPlayer empties the server list and re-syncs the speed flags. Audio and subtitle
 * lists are built only when initializeTracksWhenReady is called after the player reports its
 * tracks ready. Track entries work out their selection live from the player, while speed and
 * server entries carry a stored flag.
 */
package com.pridavo.oneplay.fragments.player.settings

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.pridavo.oneplay.R
import com.pridavo.oneplay.player.VlcPlayerWrapper
import com.pridavo.oneplay.player.audioTrack
import com.pridavo.oneplay.player.audioTracks
import com.pridavo.oneplay.player.playbackSpeed
import com.pridavo.oneplay.player.spuTrack
import com.pridavo.oneplay.player.spuTracks

abstract class VlcPlayerSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Starts on the MAIN page; nothing in this class changes it, so moving between Setting pages
     * is left to subclasses.
     */
    protected var currentSettings: Setting = Setting.MAIN

    /**
     * Although lateinit, this and the next two handlers are assigned in init, so they are set
     * before any subclass code runs.
     */
    protected lateinit var onAudioSelected: (VlcSettings.Audio) -> Unit

    protected lateinit var onSubtitleSelected: (VlcSettings.Subtitle) -> Unit

    protected lateinit var onSpeedSelected: (VlcSettings.Speed) -> Unit

    /**
     * Nullable with no default, unlike the other handlers; it stays null until
     * setOnServerSelectedListener is called, so callers must null-check it.
     */
    protected var onServerSelected: ((VlcSettings.Server) -> Unit)? = null

    init {
        // Each handler reads vlcPlayer when it is invoked, not when it is built, so it does
        // nothing while no player is attached.
        onAudioSelected = { item ->
            vlcPlayer?.let { player ->
                when (item) {
                    is VlcSettings.Audio.AudioTrackInformation -> {
                        // Errors from the wrapper's track setter are logged and swallowed, so a
                        // failed switch leaves the view running.
                        try {
                            player.audioTrack = item.trackId
                            Log.d("VlcPlayerSettingsView", "Selected audio track: ${item.name} (id: ${item.trackId})")
                        } catch (e: Exception) {
                            Log.e("VlcPlayerSettingsView", "Failed to select audio track", e)
                        }
                    }
                }
            }
        }

        onSubtitleSelected = { item ->
            vlcPlayer?.let { player ->
                when (item) {
                    is VlcSettings.Subtitle.None -> {
                        // None writes -1, which can never match a listed entry because
                        // Subtitle.init keeps only track ids of zero or more.
                        try {
                            player.spuTrack = -1 // Disable subtitles
                            Log.d("VlcPlayerSettingsView", "Disabled subtitles")
                        } catch (e: Exception) {
                            Log.e("VlcPlayerSettingsView", "Failed to disable subtitles", e)
                        }
                    }
                    is VlcSettings.Subtitle.TextTrackInformation -> {
                        try {
                            player.spuTrack = item.trackId
                            Log.d("VlcPlayerSettingsView", "Selected subtitle track: ${item.name} (id: ${item.trackId})")
                        } catch (e: Exception) {
                            Log.e("VlcPlayerSettingsView", "Failed to select subtitle track", e)
                        }
                    }
                }
            }
        }

        // This handler has no try/catch, so an exception from the playbackSpeed setter propagates
        // to the caller. Calling refresh afterwards re-reads the speed from the player, so the
        // stored isSelected flags follow what the player reports rather than the item clicked.
        onSpeedSelected = { item ->
            vlcPlayer?.let { player ->
                player.playbackSpeed = item.value
                VlcSettings.Speed.refresh(player)
                Log.d("VlcPlayerSettingsView", "Set playback speed to: ${item.value}x")
            }
        }
    }

    fun setOnServerSelectedListener(onServerSelected: (VlcSettings.Server) -> Unit) {
        this.onServerSelected = onServerSelected
    }

    var vlcPlayer: VlcPlayerWrapper? = null
        set(value) {
            // Only process if the player instance is actually changing
            if (field == value) {
                Log.d("VlcPlayerSettingsView", "VLC Player setter called but same instance, skipping")
                return
            }
            
            Log.d("VlcPlayerSettingsView", "VLC Player setter called - New player: ${value != null}")
            
            // Server.init only empties the server list; the audio and subtitle lists keep their
            // old entries until initializeTracksWhenReady rebuilds them.
            if (value != null) {
                Log.d("VlcPlayerSettingsView", "Setting VLC Player - will initialize settings when ready")
                VlcSettings.Server.init()
                Log.d("VlcPlayerSettingsView", "Server settings initialized")
                // Audio and Subtitle settings will be initialized when player is ready
                VlcSettings.Speed.refresh(value)
                Log.d("VlcPlayerSettingsView", "Speed settings refreshed")
                
                // Initialize tracks when we know the player is ready
                Log.d("VlcPlayerSettingsView", "VLC Player set, track initialization will be done when player is ready")
            } else {
                Log.d("VlcPlayerSettingsView", "VLC Player set to null, clearing settings")
            }
            // The field is written last, so during Server.init and Speed.refresh vlcPlayer still
            // returns the previous player; refresh is therefore passed the new value directly. A
            // null value only updates the field.
            field = value
        }
    
    /**
     * Initialize tracks when we know the player is ready
     */
    fun initializeTracksWhenReady() {
        // Copied to a local so the null check smart-casts on a mutable property.
        val player = vlcPlayer
        // If the player is absent or not ready, only a warning is logged, so the caller has to
        // call this again once tracks are available.
        if (player != null && player.isTracksReady()) {
            Log.d("VlcPlayerSettingsView", "Initializing tracks - player ready")
            try {
                VlcSettings.Audio.init(player)
                Log.d("VlcPlayerSettingsView", "Audio settings initialized with ${VlcSettings.Audio.list.size} items")
                VlcSettings.Subtitle.init(player)
                Log.d("VlcPlayerSettingsView", "Subtitle settings initialized with ${VlcSettings.Subtitle.list.size} items")
                Log.d("VlcPlayerSettingsView", "All track settings initialized successfully")
            } catch (e: Exception) {
                Log.e("VlcPlayerSettingsView", "Failed to initialize tracks", e)
            }
        } else {
            Log.w("VlcPlayerSettingsView", "Cannot initialize tracks - player is not ready yet")
        }
    }

    /**
     * The companion objects of Server, Audio, Subtitle and Speed are the VlcSettings instances
     * (the categories), while the nested classes themselves are the selectable Item entries.
     */
    sealed class VlcSettings : Item {

        class Server(
            val id: String,
            val name: String,
        ) : Item {

            /**
             * A stored flag; selected returns the first entry with it set, or null when none is
             * set or the list is empty.
             */
            var isSelected: Boolean = false

            companion object : VlcSettings() {

                val list = mutableListOf<Server>()

                val selected get() = list.find { it.isSelected }

                fun init() {
                    list.clear()
                }
            }
        }

        sealed class Audio : Item {

            abstract val isSelected: Boolean

            class AudioTrackInformation(
                val name: String,
                val trackId: Int,
                isSelected: Boolean,
                private val player: VlcPlayerWrapper?,
            ) : Audio() {
                /**
                 * Worked out on every read from player.audioTrack, so after onAudioSelected
                 * switches tracks the entries reflect it without rebuilding the list; a null
                 * player gives false.
                 */
                override val isSelected: Boolean
                    get() = player?.audioTrack == trackId
            }

            companion object : VlcSettings() {

                val list = mutableListOf<AudioTrackInformation>()

                /**
                 * Example: tracks with ids -1, 1 and a nameless 2 yield two entries, "…" for 1 and
                 * "Audio 2" for 2; -1 is dropped.
                 */
                fun init(player: VlcPlayerWrapper) {
                    list.clear()
                    
                    // If reading tracks throws, the list keeps whatever entries were added before
                    // the failure.
                    try {
                        val audioTracks = player.audioTracks
                        val currentTrackId = player.audioTrack
                        
                        for (track in audioTracks) {
                            if (track.id >= 0) { // Valid track
                                val trackName = track.name ?: "Audio ${track.id}"
                                val trackInfo = AudioTrackInformation(
                                    name = trackName,
                                    trackId = track.id,
                                    isSelected = track.id == currentTrackId,
                                    player = player
                                )
                                list.add(trackInfo)
                                Log.d("VlcPlayerSettingsView", "Added audio track: ${trackInfo.name} (id: ${track.id})")
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("VlcPlayerSettingsView", "Failed to get audio tracks", e)
                    }
                }

                /**
                 * Null when the player's current audio track matches no entry, including when the
                 * list is empty.
                 */
                val selected get() = list.firstOrNull { it.isSelected }
            }
        }

        sealed class Subtitle : Item {

            abstract val isSelected: Boolean

            /**
             * Its flag is fixed at false, so find never returns it; None is reached only through
             * the fallback in selected.
             */
            data object None : Subtitle() {
                override val isSelected: Boolean = false
            }

            class TextTrackInformation(
                val name: String,
                val trackId: Int,
                isSelected: Boolean,
                private val player: VlcPlayerWrapper?,
            ) : Subtitle() {
                /**
                 * Like the audio entries, selection compares against the player's current spuTrack
                 * each time it is read.
                 */
                override val isSelected: Boolean
                    get() = player?.spuTrack == trackId
            }

            companion object : VlcSettings() {

                val list = mutableListOf<Subtitle>()

                /**
                 * Example: with spuTrack at -1 no TextTrackInformation matches, so find returns
                 * null and selected falls back to None.
                 */
                val selected get() = list.find { it.isSelected } ?: None

                fun init(player: VlcPlayerWrapper) {
                    // None goes in before the try block, so it is always the first entry, even
                    // when reading tracks fails.
                    list.clear()
                    list.add(None) // Add "None" option for no subtitles
                    
                    try {
                        val spuTracks = player.spuTracks
                        val currentSpuTrack = player.spuTrack
                        
                        for (track in spuTracks) {
                            if (track.id >= 0) { // Valid track
                                val trackName = track.name ?: "Subtitle ${track.id}"
                                val trackInfo = TextTrackInformation(
                                    name = trackName,
                                    trackId = track.id,
                                    isSelected = track.id == currentSpuTrack,
                                    player = player
                                )
                                list.add(trackInfo)
                                Log.d("VlcPlayerSettingsView", "Added subtitle track: ${trackInfo.name} (id: ${track.id})")
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("VlcPlayerSettingsView", "Failed to get subtitle tracks", e)
                    }
                }
            }
        }

        class Speed(
            @StringRes val stringId: Int,
            val value: Float,
        ) : Item {

            var isSelected: Boolean = false

            companion object : VlcSettings() {
                /**
                 * DEFAULT is also placed in list, so the 1x entry found by value in selected is
                 * this same object.
                 */
                private val DEFAULT = Speed(R.string.player_settings_speed_1, 1f)

                val list = listOf(
                    Speed(R.string.player_settings_speed_0_25, 0.25f),
                    Speed(R.string.player_settings_speed_0_5, 0.5f),
                    Speed(R.string.player_settings_speed_0_75, 0.75f),
                    DEFAULT,
                    Speed(R.string.player_settings_speed_1_25, 1.25f),
                    Speed(R.string.player_settings_speed_1_5, 1.5f),
                    Speed(R.string.player_settings_speed_1_75, 1.75f),
                    Speed(R.string.player_settings_speed_2, 2.0f),
                )

                /**
                 * Example: if the player runs at 1.3x, refresh sets no flag, the first find
                 * returns null and the 1x entry is returned.
                 */
                val selected get() = list.find { it.isSelected } ?: list.find { it.value == 1f } ?: DEFAULT

                fun refresh(player: VlcPlayerWrapper) {
                    // Reset all selections first
                    list.forEach { it.isSelected = false }
                    
                    try {
                        val currentSpeed = player.playbackSpeed
                        // The 0.01 tolerance absorbs float error: 1.2499 matches 1.25, while 1.3
                        // matches nothing and leaves every flag false.
                        val foundSpeed = list.find { kotlin.math.abs(it.value - currentSpeed) < 0.01f }
                        foundSpeed?.isSelected = true
                    } catch (e: Exception) {
                        // Fallback to default speed
                        Log.w("VlcPlayerSettingsView", "Failed to get playback speed", e)
                        // On failure the 1x entry is flagged so the menu still shows a selection.
                        list.find { it.value == 1f }?.isSelected = true
                    }
                }
            }
        }

        companion object {
            /**
             * Holds the four category companions in a fixed order; its elements are categories,
             * not selectable entries.
             */
            val list: List<VlcSettings> = listOf(
                VlcSettings.Audio,
                VlcSettings.Subtitle,
                VlcSettings.Speed,
                VlcSettings.Server,
            )
        }
    }

    /**
     * Marker interface with no members, implemented by both categories and entries so they can
     * share one type.
     */
    interface Item

    /**
     * One page per category plus MAIN, the value currentSettings starts from.
     */
    protected enum class Setting {
        MAIN,
        AUDIO,
        SUBTITLES,
        SPEED,
        SERVERS,
    }
}
