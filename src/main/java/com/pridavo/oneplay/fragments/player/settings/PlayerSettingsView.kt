/*
 * Builds the audio, subtitle and speed choices of an ExoPlayer settings panel and applies a chosen
 * entry to the player. The companion objects of Settings hold lists shared by every instance.
 * Audio.init and Subtitle.init rebuild theirs from the player's current track groups; Speed's list
 * is fixed, and only its selection flags are refreshed. Subclasses call the three protected
 * handlers: audio and subtitle choices become track-selector parameters, and a speed choice goes
 * straight to exoPlayer. The player and the selector must be assigned first, or the handlers
 * return without doing anything.
 */
package com.pridavo.oneplay.fragments.player.settings

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.TrackNameUtils

/**
 * ExoPlayer counterpart of VlcPlayerSettingsView: audio, subtitle and speed lists read from the
 * player's current tracks and applied through its DefaultTrackSelector.
 */
abstract class PlayerSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The submenu now shown. It starts on MAIN, and because it is protected, only subclasses move
     * it.
     */
    protected var currentSettings: Setting = Setting.MAIN

    /**
     * Assigning a player marks the speed entry that matches its current speed, so the speed list
     * is right before any menu is drawn. Assigning null leaves the flags as they were.
     */
    var exoPlayer: ExoPlayer? = null
        set(value) {
            field = value
            value?.let { Settings.Speed.refresh(it) }
        }

    /**
     * Both track handlers need this selector; while it is null they return without changing the
     * player.
     */
    var trackSelector: DefaultTrackSelector? = null

    protected fun onAudioSelected(item: Settings.Audio.AudioTrackInformation) {
        val selector = trackSelector ?: return
        // setOverrideForType replaces any earlier override for the audio type, so only one audio
        // track is forced at a time. The override names the group's media track group and the
        // index inside it.
        selector.setParameters(
            selector.buildUponParameters()
                .setOverrideForType(TrackSelectionOverride(item.group.mediaTrackGroup, item.trackIndex))
        )
        Log.d("PlayerSettingsView", "Selected audio track: ${item.name}")
    }

    protected fun onSubtitleSelected(item: Settings.Subtitle) {
        val selector = trackSelector ?: return
        val builder = selector.buildUponParameters()
        // None does not just clear an override: it disables the whole text type. Picking a track
        // therefore has to re-enable the type before its override can take effect.
        when (item) {
            is Settings.Subtitle.None -> builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            is Settings.Subtitle.TextTrackInformation -> builder
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(TrackSelectionOverride(item.group.mediaTrackGroup, item.trackIndex))
        }
        // A single setParameters call applies the enable flag and the override together.
        selector.setParameters(builder)
    }

    protected fun onSpeedSelected(item: Settings.Speed) {
        val player = exoPlayer ?: return
        player.setPlaybackSpeed(item.value)
        // The speed is read back from playbackParameters, which moves the isSelected flag to the
        // entry that now matches.
        Settings.Speed.refresh(player)
    }

    /**
     * The companion objects of Audio, Subtitle and Speed extend Settings, so they are the
     * top-level menu entries. The classes nested inside them are the rows of each submenu.
     */
    sealed class Settings : Item {

        sealed class Audio : Item {
            class AudioTrackInformation(
                val name: String,
                val group: Tracks.Group,
                val trackIndex: Int,
            ) : Audio() {
                /**
                 * Answered by the group captured at init, so after the tracks change, the answer
                 * is only current once init has run again.
                 */
                val isSelected: Boolean get() = group.isTrackSelected(trackIndex)
            }

            companion object : Settings() {
                /**
                 * Lives in a companion object, so it is shared by every view. init clears it
                 * before refilling.
                 */
                val list = mutableListOf<AudioTrackInformation>()

                /**
                 * Null when no listed track is selected, including when the list is empty.
                 */
                val selected get() = list.firstOrNull { it.isSelected }

                /** Lists the player's supported audio tracks; empty until tracks are known. */
                fun init(player: ExoPlayer, trackSelector: DefaultTrackSelector) {
                    list.clear()
                    // Nothing is mapped to renderers before the media is prepared.
                    if (trackSelector.currentMappedTrackInfo == null) return
                    // Counts every audio track, supported or not, so fallback names keep their
                    // positions. With three tracks where only the first and third are supported,
                    // the fallbacks are "Audio 1" and "Audio 3".
                    var trackNum = 0
                    player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }.forEach { group ->
                        for (trackIndex in 0 until group.length) {
                            trackNum++
                            if (!group.isTrackSupported(trackIndex)) continue
                            val fallback = "Audio $trackNum"
                            list.add(AudioTrackInformation(TrackNameUtils.trackDisplayName(group.getTrackFormat(trackIndex), fallback), group, trackIndex))
                        }
                    }
                }
            }
        }

        sealed class Subtitle : Item {
            /**
             * Always the first entry of the list; choosing it disables text tracks.
             */
            data object None : Subtitle()

            class TextTrackInformation(
                val name: String,
                val group: Tracks.Group,
                val trackIndex: Int,
            ) : Subtitle() {
                val isSelected: Boolean get() = group.isTrackSelected(trackIndex)
            }

            companion object : Settings() {
                val list = mutableListOf<Subtitle>()

                /**
                 * Falls back to None when no listed text track is selected, so it is never null.
                 */
                val selected: Subtitle get() = list.filterIsInstance<TextTrackInformation>().firstOrNull { it.isSelected } ?: None

                /**
                 * Unlike Audio.init, there is no mapped-track check here. Before tracks are known
                 * the list holds only None.
                 */
                fun init(player: ExoPlayer) {
                    list.clear()
                    list.add(None)
                    var trackNum = 0
                    player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }.forEach { group ->
                        for (trackIndex in 0 until group.length) {
                            // Numbered over all text tracks, unsupported ones included, just as
                            // audio tracks are.
                            trackNum++
                            if (!group.isTrackSupported(trackIndex)) continue
                            val fallback = "Subtitle $trackNum"
                            list.add(TextTrackInformation(TrackNameUtils.trackDisplayName(group.getTrackFormat(trackIndex), fallback), group, trackIndex))
                        }
                    }
                }
            }
        }

        class Speed(
            @StringRes val stringId: Int,
            val value: Float,
        ) : Item {
            /**
             * Set only by refresh. Since the instances are shared, the flag is shared too.
             */
            var isSelected: Boolean = false

            companion object : Settings() {
                val list = listOf(
                    Speed(R.string.player_settings_speed_0_25, 0.25f),
                    Speed(R.string.player_settings_speed_0_5, 0.5f),
                    Speed(R.string.player_settings_speed_0_75, 0.75f),
                    Speed(R.string.player_settings_speed_1, 1f),
                    Speed(R.string.player_settings_speed_1_25, 1.25f),
                    Speed(R.string.player_settings_speed_1_5, 1.5f),
                    Speed(R.string.player_settings_speed_1_75, 1.75f),
                    Speed(R.string.player_settings_speed_2, 2.0f),
                )

                /**
                 * Falls back to the 1x entry when no flag is set, for example before any player is
                 * assigned or when the speed is 3.0, which is not in the list.
                 */
                val selected get() = list.find { it.isSelected } ?: list.first { it.value == 1f }

                fun refresh(player: ExoPlayer) {
                    val current = player.playbackParameters.speed
                    // The 0.01 margin absorbs float rounding: a speed of 1.2499 still marks 1.25.
                    // The steps are 0.25 apart, so at most one entry matches.
                    list.forEach { it.isSelected = kotlin.math.abs(it.value - current) < 0.01f }
                }
            }
        }

        /** Order of the top-level menu entries. */
        companion object {
            val list: List<Settings> = listOf(Audio, Subtitle, Speed)
        }
    }

    /**
     * Marker type shared by menu entries and submenu rows.
     */
    interface Item

    protected enum class Setting {
        MAIN,
        AUDIO,
        SUBTITLES,
        SPEED,
    }
}
