/*
 * Lets the viewer change video quality, audio track, subtitles, playback speed and streaming
 * server from one bottom sheet. The host must inject the track selector and player through the
 * setters before the view is created, because onViewCreated immediately reads both to fill the
 * summary texts. Each row opens an AlertDialog whose choices come from the selector's current
 * mapped track info. A choice is written back as a selection override or a renderer-disabled flag,
 * and the row's text is then re-read from the selector parameters. Speed goes straight to
 * ExoPlayer, while a server pick only records the index and hands the server to the host's
 * callback.
 */
package com.pridavo.oneplay.fragments.player

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.utils.TrackNameUtils

/**
 * Bottom sheet for selecting player settings: quality, audio track,
 * subtitles, playback speed, and server.
 *
 * Usage:
 * ```
 * val sheet = PlayerSettingsBottomSheet.newInstance()
 * sheet.setTrackSelector(trackSelector)
 * sheet.setExoPlayer(exoPlayer)
 * sheet.setServers(servers)
 * sheet.setOnServerSelectedListener { server -> /* switch server */ }
 * sheet.show(supportFragmentManager, "player_settings")
 * ```
 */
class PlayerSettingsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Source of the mapped track info and the place where every override is written; lateinit, so
     * setTrackSelector must run before the view exists or the first text refresh throws.
     */
    private lateinit var trackSelector: DefaultTrackSelector

    /** ExoPlayer used for playback speed changes and the current track state. */
    private lateinit var exoPlayer: ExoPlayer

    /**
     * Servers offered in the server dialog; the row's visibility is decided once in onViewCreated,
     * so a list set after that does not show or hide the row.
     */
    private var servers: List<Video.Server> = emptyList()

    /** Index into servers of the active server: set by the host, then by each pick in showServerDialog. */
    private var currentServerIndex = 0

    /**
     * Called with the picked server; when null a pick only changes the index and the label.
     */
    private var onServerSelected: ((Video.Server) -> Unit)? = null

    /**
     * Clickable rows, each wired in onViewCreated to open its own picker dialog.
     */
    private lateinit var qualitySetting: LinearLayout
    private lateinit var audioSetting: LinearLayout
    private lateinit var subtitlesSetting: LinearLayout
    private lateinit var speedSetting: LinearLayout
    private lateinit var serverSetting: LinearLayout

    /**
     * Summary labels showing each setting's current value; the update*Text methods rewrite them
     * after every change.
     */
    private lateinit var qualityText: TextView
    private lateinit var audioText: TextView
    private lateinit var subtitlesText: TextView
    private lateinit var speedText: TextView
    private lateinit var serverText: TextView

    companion object {
        /**
         * Passes no arguments bundle, so everything the sheet needs arrives through the setters
         * and lives only in fields.
         */
        fun newInstance(): PlayerSettingsBottomSheet {
            return PlayerSettingsBottomSheet()
        }

        private const val TAG = "PlayerSettingsBottomSheet"
    }

    /**
     * Describes a single selectable quality variant.
     */
    private data class QualityOption(
        val label: String,
        val groupIndex: Int,
        val trackIndex: Int,
        val height: Int = 0,
        val bitrate: Int = 0,
    )

    /**
     * Indices address a track inside the audio renderer's TrackGroupArray; the label is what the
     * dialog lists.
     */
    private data class AudioOption(
        val label: String,
        val groupIndex: Int,
        val trackIndex: Int,
    )

    /**
     * A groupIndex of -1 marks the "off" entry, which applySubtitles turns into a disabled text
     * renderer.
     */
    private data class SubtitleOption(
        val label: String,
        val groupIndex: Int,
        val trackIndex: Int,
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        /**
         * attachToRoot is false because the dialog attaches the returned view itself.
         */
        return inflater.inflate(R.layout.bottom_sheet_player_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        qualitySetting = view.findViewById(R.id.setting_quality)
        audioSetting = view.findViewById(R.id.setting_audio)
        subtitlesSetting = view.findViewById(R.id.setting_subtitles)
        speedSetting = view.findViewById(R.id.setting_speed)
        serverSetting = view.findViewById(R.id.setting_server)

        qualityText = view.findViewById(R.id.tv_quality_current)
        audioText = view.findViewById(R.id.tv_audio_current)
        subtitlesText = view.findViewById(R.id.tv_subtitles_current)
        speedText = view.findViewById(R.id.tv_speed_current)
        serverText = view.findViewById(R.id.tv_server_current)

        view.findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }

        qualitySetting.setOnClickListener { showQualityDialog() }
        audioSetting.setOnClickListener { showAudioDialog() }
        subtitlesSetting.setOnClickListener { showSubtitlesDialog() }
        speedSetting.setOnClickListener { showSpeedDialog() }
        serverSetting.setOnClickListener { showServerDialog() }

        // Server section
        if (servers.size > 1) {
            // Zero or one server offers no choice, so the row only appears for two or more and its
            // label is filled only then.
            serverSetting.visibility = View.VISIBLE
            updateServerText()
        } else {
            serverSetting.visibility = View.GONE
        }

        // Initialize all setting texts
        updateAllTexts()
    }

    /**
     * The sheet opens fully expanded, and skipCollapsed makes a downward drag dismiss it instead
     * of stopping at the peek height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The bottom sheet container view only exists once the dialog is shown, so the behavior is
        // adjusted in the show listener.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet,
            )
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
        return dialog
    }

    /**
     * Refresh all setting values from current state.
     */
    private fun updateAllTexts() {
        // Server text is left out here because onViewCreated sets it only when the server row is
        // visible.
        updateQualityText()
        updateAudioText()
        updateSubtitlesText()
        updateSpeedText()
    }

    // ─── Quality ───

    private fun showQualityDialog() {
        // Before the player has mapped any tracks there is nothing to list, so the dialog simply
        // does not open.
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val rendererIndex = getRendererIndex(C.TRACK_TYPE_VIDEO)
        if (rendererIndex == -1) return

        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
        if (trackGroups.isEmpty()) {
            Log.d(TAG, "No video tracks available")
            return
        }

        // The Auto entry carries -1 indices, which applyQuality reads as "clear overrides" rather
        // than a track position.
        val options = mutableListOf<QualityOption>()
        val autoLabel = getString(R.string.player_setting_auto)
        options.add(QualityOption(autoLabel, -1, -1))

        for (groupIndex in 0 until trackGroups.length) {
            val group = trackGroups[groupIndex]
            for (trackIndex in 0 until group.length) {
                val format = group.getFormat(trackIndex)
                // Formats without a known height (0 or the negative "no value" marker) are left
                // out of the list.
                if (format.height > 0) {
                    val label = "${format.height}p"
                    options.add(QualityOption(label, groupIndex, trackIndex, format.height, format.bitrate))
                }
            }
        }

        // The sort is stable and Auto has height 0, so it ends up last: [Auto, 720, 1080, 480]
        // becomes [1080, 720, 480, Auto]. Equal heights from different groups keep their order and
        // show identical labels.
        options.sortByDescending { it.height }

        // Labels keep the same order as options, so the dialog's `which` index maps straight back
        // to an option.
        val labels = options.map { it.label }.toTypedArray()

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.select_quality))
            .setItems(labels) { dialog, which ->
                val selected = options[which]
                // The text is refreshed from the selector parameters just written, not from the
                // chosen option.
                applyQuality(selected, rendererIndex)
                updateQualityText()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /**
     * Auto clears any override and re-enables the renderer, leaving the selector to choose
     * adaptively. Any other option pins exactly one track in one group.
     */
    private fun applyQuality(quality: QualityOption, rendererIndex: Int) {
        val parametersBuilder = trackSelector.buildUponParameters()

        if (quality.groupIndex == -1) {
            parametersBuilder.clearSelectionOverrides(rendererIndex)
            parametersBuilder.setRendererDisabled(rendererIndex, false)
        } else {
            // Overrides are keyed by the renderer's TrackGroupArray, so it is fetched fresh. If
            // the mapping is gone, the method returns without applying anything.
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            parametersBuilder.setSelectionOverride(
                rendererIndex,
                trackGroups,
                DefaultTrackSelector.SelectionOverride(quality.groupIndex, quality.trackIndex),
            )
        }

        // Applying the builder makes the selector run a new track selection with the changed
        // parameters.
        trackSelector.setParameters(parametersBuilder)
    }

    // ─── Audio ───

    private fun showAudioDialog() {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val rendererIndex = getRendererIndex(C.TRACK_TYPE_AUDIO)
        if (rendererIndex == -1) return

        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
        if (trackGroups.isEmpty()) {
            Log.d(TAG, "No audio tracks available")
            return
        }

        val options = mutableListOf<AudioOption>()
        // 1-based running number over every track in every group. With groups of 2 and 3 tracks,
        // the second group's first track is number 3. updateAudioText rebuilds the same number
        // from an override.
        var trackNum = 0

        for (groupIndex in 0 until trackGroups.length) {
            val group = trackGroups[groupIndex]
            for (trackIndex in 0 until group.length) {
                val format = group.getFormat(trackIndex)
                trackNum++
                val label = TrackNameUtils.trackDisplayName(
                    format,
                    getString(R.string.track_number, trackNum),
                )
                // Unlike quality, this list has no default entry, so a pick always installs an
                // override.
                options.add(AudioOption(label, groupIndex, trackIndex))
            }
        }

        val labels = options.map { it.label }.toTypedArray()

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.select_audio_track))
            .setItems(labels) { dialog, which ->
                val selected = options[which]
                applyAudioTrack(selected, rendererIndex)
                updateAudioText()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /**
     * Only sets an override and leaves the renderer-disabled flag untouched.
     */
    private fun applyAudioTrack(audio: AudioOption, rendererIndex: Int) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

        val parametersBuilder = trackSelector.buildUponParameters()
        parametersBuilder.setSelectionOverride(
            rendererIndex,
            trackGroups,
            DefaultTrackSelector.SelectionOverride(audio.groupIndex, audio.trackIndex),
        )

        trackSelector.setParameters(parametersBuilder)
    }

    // ─── Subtitles ───

    private fun showSubtitlesDialog() {
        // There is no empty check here, so with no text groups the dialog still opens with just
        // the Off entry.
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val rendererIndex = getRendererIndex(C.TRACK_TYPE_TEXT)
        if (rendererIndex == -1) return

        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

        val options = mutableListOf<SubtitleOption>()
        val offLabel = getString(R.string.player_setting_off)
        options.add(SubtitleOption(offLabel, -1, -1))

        var trackNum = 0
        for (groupIndex in 0 until trackGroups.length) {
            val group = trackGroups[groupIndex]
            for (trackIndex in 0 until group.length) {
                val format = group.getFormat(trackIndex)
                trackNum++
                val label = TrackNameUtils.trackDisplayName(
                    format,
                    getString(R.string.subtitle_number, trackNum),
                )
                options.add(SubtitleOption(label, groupIndex, trackIndex))
            }
        }

        val labels = options.map { it.label }.toTypedArray()

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.select_subtitles))
            .setItems(labels) { dialog, which ->
                val selected = options[which]
                applySubtitles(selected, rendererIndex)
                updateSubtitlesText()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun applySubtitles(subtitle: SubtitleOption, rendererIndex: Int) {
        val parametersBuilder = trackSelector.buildUponParameters()

        if (subtitle.groupIndex == -1) {
            // Off disables the whole text renderer and keeps any earlier override, which is why
            // updateSubtitlesText checks the disabled flag first.
            parametersBuilder.setRendererDisabled(rendererIndex, true)
        } else {
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            // Re-enables the renderer, since an earlier Off may have disabled it, before pinning
            // the chosen track.
            parametersBuilder.setRendererDisabled(rendererIndex, false)
            parametersBuilder.setSelectionOverride(
                rendererIndex,
                trackGroups,
                DefaultTrackSelector.SelectionOverride(subtitle.groupIndex, subtitle.trackIndex),
            )
        }

        trackSelector.setParameters(parametersBuilder)
    }

    // ─── Speed ───

    private fun showSpeedDialog() {
        // speeds and speedValues are parallel arrays, so `which` picks both the label and the
        // value. The Normal label at index 3 pairs with 1.0f.
        val normalLabel = getString(R.string.player_setting_normal)
        val speeds = arrayOf("0.25x", "0.5x", "0.75x", normalLabel, "1.25x", "1.5x", "1.75x", "2x")
        val speedValues = floatArrayOf(0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.playback_speed))
            .setItems(speeds) { dialog, which ->
                exoPlayer.setPlaybackSpeed(speedValues[which])
                // The label is read back from the player's playback parameters rather than from
                // the chosen entry.
                updateSpeedText()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    // ─── Server ───

    private fun showServerDialog() {
        // An empty list opens no dialog; with the row hidden below two servers this is only
        // reachable for a list of two or more.
        if (servers.isEmpty()) return

        val labels = servers.map { it.name }.toTypedArray()

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.select_server))
            .setItems(labels) { dialog, which ->
                currentServerIndex = which
                // The index is already updated, so the label shows the new name. Picking the
                // server that is already active still invokes the callback.
                onServerSelected?.invoke(servers[which])
                updateServerText()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    // ─── Text updates ───

    private fun updateQualityText() {
        // With no video renderer the row shows N/A. If mapping info is missing, the next check
        // returns and keeps whatever text was there.
        val rendererIndex = getRendererIndex(C.TRACK_TYPE_VIDEO)
        if (rendererIndex == -1) {
            qualityText.text = getString(R.string.player_setting_na)
            return
        }

        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val parameters = trackSelector.parameters
        val override = parameters.getSelectionOverride(
            rendererIndex,
            mappedTrackInfo.getTrackGroups(rendererIndex),
        )

        if (override == null) {
            qualityText.text = getString(R.string.player_setting_auto)
        } else {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            // Only the first track of the override is read; overrides made in this sheet always
            // hold a single track.
            val format = trackGroups[override.groupIndex].getFormat(override.tracks[0])
            // A pinned format without a positive height shows the unknown label instead of a
            // number.
            qualityText.text = if (format.height > 0) "${format.height}p" else getString(R.string.player_setting_unknown)
        }
    }

    private fun updateAudioText() {
        val rendererIndex = getRendererIndex(C.TRACK_TYPE_AUDIO)
        if (rendererIndex == -1) {
            audioText.text = getString(R.string.player_setting_na)
            return
        }

        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val parameters = trackSelector.parameters
        val override = parameters.getSelectionOverride(
            rendererIndex,
            mappedTrackInfo.getTrackGroups(rendererIndex),
        )

        if (override != null) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            val format = trackGroups[override.groupIndex].getFormat(override.tracks[0])

            // Compute flat index across all track groups
            var trackNum = 0
            // Adds up the track counts of all earlier groups to rebuild the dialog's running
            // number. For group lengths [2, 3] and an override at group 1 track 0, this gives 2 +
            // 0 + 1 = 3.
            for (groupIndex in 0 until override.groupIndex) {
                trackNum += trackGroups[groupIndex].length
            }
            trackNum += override.tracks[0] + 1

            audioText.text = TrackNameUtils.trackDisplayName(
                format,
                getString(R.string.track_number, trackNum),
            )
        } else {
            // With no override the selector's own choice is in effect, shown simply as the default
            // label.
            audioText.text = getString(R.string.player_setting_default)
        }
    }

    private fun updateSubtitlesText() {
        val rendererIndex = getRendererIndex(C.TRACK_TYPE_TEXT)
        if (rendererIndex == -1) {
            subtitlesText.text = getString(R.string.player_setting_na)
            return
        }

        // The disabled flag is checked before overrides because Off leaves any earlier override in
        // place.
        val parameters = trackSelector.parameters

        // If renderer is explicitly disabled, subtitles are off
        if (parameters.getRendererDisabled(rendererIndex)) {
            subtitlesText.text = getString(R.string.player_setting_off)
            return
        }

        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val override = parameters.getSelectionOverride(
            rendererIndex,
            mappedTrackInfo.getTrackGroups(rendererIndex),
        )

        // With no override the selector may still have picked a text track on its own, so the
        // player's current tracks decide between a track name and Off.
        if (override == null) {
            // Check if any subtitle track is currently selected
            val selectedTextTrack = exoPlayer.currentTracks.groups.firstOrNull { group ->
                group.type == C.TRACK_TYPE_TEXT &&
                    (0 until group.length).any { group.isTrackSelected(it) }
            }

            subtitlesText.text = if (selectedTextTrack != null) {
                val selectedFormat = (0 until selectedTextTrack.length)
                    .firstOrNull { selectedTextTrack.isTrackSelected(it) }
                    ?.let { selectedTextTrack.getTrackFormat(it) }
                // Uses the first selected track of the first selected text group. If none is
                // found, the label falls back to Off.
                selectedFormat?.let { TrackNameUtils.trackDisplayName(it, getString(R.string.player_setting_on)) }
                    ?: getString(R.string.player_setting_off)
            } else {
                getString(R.string.player_setting_off)
            }
        } else {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            val format = trackGroups[override.groupIndex].getFormat(override.tracks[0])
            // A pinned subtitle track is named from its format, with the "on" string also given to
            // TrackNameUtils.
            subtitlesText.text = TrackNameUtils.trackDisplayName(format, getString(R.string.player_setting_on))
        }
    }

    private fun updateSpeedText() {
        // Exact comparison works because 1.0f comes from the fixed list. Other speeds use Float
        // formatting, so 1.5f shows "1.5x" but 2.0f shows "2.0x", unlike the dialog's "2x".
        val currentSpeed = exoPlayer.playbackParameters.speed
        val normalLabel = getString(R.string.player_setting_normal)
        speedText.text = if (currentSpeed == 1.0f) normalLabel else "${currentSpeed}x"
    }

    private fun updateServerText() {
        // Shows the name of the active server, or the first server when the index is out of range.
        // With an empty list the default label is used.
        val currentName = (servers.getOrNull(currentServerIndex) ?: servers.firstOrNull())?.name
            ?: getString(R.string.player_setting_default)
        serverText.text = currentName
    }

    // ─── Helpers ───

    private fun getRendererIndex(trackType: Int): Int {
        // Returns the first renderer of the requested type, or -1 when none matches or tracks are
        // not mapped yet; callers treat -1 as N/A or abort.
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return -1
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == trackType) return i
        }
        return -1
    }

    /**
     * Must be set before the view is created, because updateSpeedText runs in onViewCreated and
     * reads the player.
     */
    fun setExoPlayer(player: ExoPlayer) {
        exoPlayer = player
    }

    /**
     * Must be set before the view is created, since every text refresh and dialog reads the
     * selector.
     */
    fun setTrackSelector(selector: DefaultTrackSelector) {
        trackSelector = selector
    }

    /**
     * Call before the view is created, because only onViewCreated decides whether the server row
     * shows.
     */
    fun setServers(serverList: List<Video.Server>) {
        servers = serverList
    }

    /**
     * Not range-checked; updateServerText falls back to the first server when the index is out of
     * range.
     */
    fun setCurrentServerIndex(index: Int) {
        currentServerIndex = index
    }

    /**
     * The host does the actual switch in this callback; the sheet only tracks which index was
     * chosen.
     */
    fun setOnServerSelectedListener(listener: (Video.Server) -> Unit) {
        onServerSelected = listener
    }
}
