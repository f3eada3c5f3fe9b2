/*
 * Shows a bottom sheet with rows for audio track, subtitle track, playback speed and server, for a
 * player driven through VlcPlayerWrapper. The host calls newInstance, then the setters, and only
 * then shows the sheet, because onViewCreated reads the servers and the player once to decide row
 * visibility and the initial labels. Each row opens an AlertDialog. Choosing an item writes the
 * value through the wrapper, refreshes that row's label and closes the dialog. A server choice is
 * not applied here: it is stored and handed to the listener.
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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.player.VlcPlayerWrapper
import com.pridavo.oneplay.player.audioTrack
import com.pridavo.oneplay.player.audioTracks
import com.pridavo.oneplay.player.playbackSpeed
import com.pridavo.oneplay.player.spuTrack
import com.pridavo.oneplay.player.spuTracks
import org.videolan.libvlc.MediaPlayer

/**
 * Bottom sheet for VLC player settings
 */
class VlcPlayerSettingsBottomSheet : BottomSheetDialogFragment() {

    companion object {
        private const val TAG = "VlcPlayerSettingsBottomSheet"

        /**
         * Takes no arguments. All configuration lives in plain fields set through the setters, so
         * each new instance must be configured again before it is shown.
         */
        fun newInstance(): VlcPlayerSettingsBottomSheet {
            return VlcPlayerSettingsBottomSheet()
        }
    }

    /**
     * Set through setVlcPlayer; the dialogs do nothing until it is set.
     */
    private lateinit var vlcPlayer: VlcPlayerWrapper
    /**
     * The server row is shown only when this list holds more than one entry.
     */
    private var servers: List<Video.Server> = emptyList()
    /**
     * When this is null, the server label falls back to the first entry of servers.
     */
    private var selectedServer: Video.Server? = null
    /**
     * Invoked only from the server dialog. It is optional, so a selection with no listener only
     * changes the label.
     */
    private var onServerSelected: ((Video.Server) -> Unit)? = null

    // UI Components
    private lateinit var audioSetting: LinearLayout
    private lateinit var subtitlesSetting: LinearLayout
    private lateinit var speedSetting: LinearLayout
    private lateinit var serverSetting: LinearLayout
    private lateinit var audioText: TextView
    private lateinit var subtitlesText: TextView
    private lateinit var speedText: TextView
    private lateinit var serverText: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_vlc_player_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize UI components
        audioSetting = view.findViewById(R.id.setting_audio)
        subtitlesSetting = view.findViewById(R.id.setting_subtitles)
        speedSetting = view.findViewById(R.id.setting_speed)
        serverSetting = view.findViewById(R.id.setting_server)

        audioText = view.findViewById(R.id.tv_audio_current)
        subtitlesText = view.findViewById(R.id.tv_subtitles_current)
        speedText = view.findViewById(R.id.tv_speed_current)
        serverText = view.findViewById(R.id.tv_server_current)

        val closeButton = view.findViewById<View>(R.id.btn_close)

        // Setup listeners
        closeButton.setOnClickListener { dismiss() }

        audioSetting.setOnClickListener { showAudioDialog() }
        subtitlesSetting.setOnClickListener { showSubtitlesDialog() }
        speedSetting.setOnClickListener { showSpeedDialog() }
        serverSetting.setOnClickListener { showServerDialog() }

        // Setup server option if available
        if (servers.size > 1) {
            serverSetting.visibility = View.VISIBLE
            updateServerText()
        } else {
            serverSetting.visibility = View.GONE
        }

        // Initialize text values
        updateAllTexts()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet's container view only exists once the dialog is shown. Setting skipCollapsed
        // means a downward swipe hides the sheet instead of stopping at the peek height.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
        return dialog
    }

    private fun updateAllTexts() {
        updateAudioText()
        updateSubtitlesText()
        updateSpeedText()
    }

    private fun showAudioDialog() {
        // Without a player the tap does nothing and shows no message.
        if (!::vlcPlayer.isInitialized) return
        val audioTracks = vlcPlayer.audioTracks
        if (audioTracks.isEmpty()) {
            Log.d(TAG, "No audio tracks available")
            return
        }

        val currentTrack = vlcPlayer.audioTrack
        // Tracks with no name are labelled by their id through the track_number string.
        val trackNames =
            audioTracks.map { it.name ?: getString(R.string.track_number, it.id) }.toTypedArray()
        // This is -1 when the current id matches no listed track, and AlertDialog then shows no
        // item checked.
        val currentIndex = audioTracks.indexOfFirst { it.id == currentTrack }

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.select_audio_track))
            .setSingleChoiceItems(trackNames, currentIndex) { dialog, which ->
                val selectedTrack = audioTracks[which]
                // The assignment goes through the wrapper's audioTrack setter. The label is then
                // read back from the wrapper, not taken from the chosen name.
                vlcPlayer.audioTrack = selectedTrack.id
                updateAudioText()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun showSubtitlesDialog() {
        if (!::vlcPlayer.isInitialized) return
        val subtitleTracks = vlcPlayer.spuTracks
        val currentTrack = vlcPlayer.spuTrack

        val trackNames = mutableListOf<String>(getString(R.string.player_setting_off))
        // trackIds runs parallel to trackNames, with an "Off" entry of id -1 at index 0. For
        // example, tracks with ids 3 and 5 give [-1, 3, 5], and a current id of 5 checks index 2.
        val trackIds = mutableListOf<Int>(-1)

        subtitleTracks.forEach { track ->
            trackNames.add(track.name ?: getString(R.string.subtitle_number, track.id))
            trackIds.add(track.id)
        }

        // An id missing from the list checks "Off" instead of leaving nothing checked.
        val currentIndex = trackIds.indexOf(currentTrack).coerceAtLeast(0)

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.select_subtitles))
            .setSingleChoiceItems(trackNames.toTypedArray(), currentIndex) { dialog, which ->
                val selectedTrackId = trackIds[which]
                vlcPlayer.spuTrack = selectedTrackId
                updateSubtitlesText()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun showSpeedDialog() {
        if (!::vlcPlayer.isInitialized) return
        val speeds =
            arrayOf("0.25x", "0.5x", "0.75x", getString(R.string.player_setting_normal), "1.25x", "1.5x", "1.75x", "2x")
        // Runs parallel to speeds, so index 3 (1.0f) pairs with the "normal" label.
        val speedValues = arrayOf(0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)
        val currentSpeed = vlcPlayer.playbackSpeed
        // The lookup uses exact float equality. A speed of 1.1f finds no match and checks
        // "normal", while the row label still reads "1.1x".
        val currentIndex = speedValues.indexOf(currentSpeed).let { if (it < 0) 3 else it } // Default to normal

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.playback_speed))
            .setSingleChoiceItems(speeds, currentIndex) { dialog, which ->
                vlcPlayer.playbackSpeed = speedValues[which]
                updateSpeedText()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun showServerDialog() {
        // The row is hidden unless there are at least two servers, so this guard only matters when
        // the dialog is reached some other way.
        if (servers.isEmpty()) return

        val serverNames = servers.map { it.name }.toTypedArray()

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.select_server))
            .setItems(serverNames) { dialog, which ->
                selectedServer = servers[which]
                // The player is not touched here. Switching the stream is left to the listener.
                onServerSelected?.invoke(servers[which])
                updateServerText()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun updateAudioText() {
        // This also catches the uninitialized lateinit error when the view is created before
        // setVlcPlayer. The row then shows the fallback label.
        try {
            val audioTracks = vlcPlayer.audioTracks
            val currentTrack = vlcPlayer.audioTrack
            val currentTrackName =
                if (audioTracks.isEmpty()) {
                    getString(R.string.player_setting_na)
                } else {
                    val track = audioTracks.find { it.id == currentTrack }
                    // If the current id matches no track, for example -1, the label is "default",
                    // not "N/A".
                    track?.name ?: getString(R.string.player_setting_default)
                }
            audioText.text = currentTrackName
        } catch (e: Exception) {
            Log.e(TAG, "Error updating audio text", e)
            audioText.text = getString(R.string.player_setting_default)
        }
    }

    private fun updateSubtitlesText() {
        try {
            val currentTrack = vlcPlayer.spuTrack
            val subtitlesText =
                if (currentTrack == -1) {
                    getString(R.string.player_setting_off)
                } else {
                    val spuTracks = vlcPlayer.spuTracks
                    val track = spuTracks.find { it.id == currentTrack }
                    // A current id that is not in the track list still counts as enabled and shows
                    // "on".
                    track?.name ?: getString(R.string.player_setting_on)
                }
            this.subtitlesText.text = subtitlesText
        } catch (e: Exception) {
            Log.e(TAG, "Error updating subtitles text", e)
            this.subtitlesText.text = getString(R.string.player_setting_off)
        }
    }

    private fun updateSpeedText() {
        try {
            val speed = vlcPlayer.playbackSpeed
            val speedText =
                if (speed == 1.0f) {
                    getString(R.string.player_setting_normal)
                } else {
                    "${speed}x"
                }
            this.speedText.text = speedText
        } catch (e: Exception) {
            Log.e(TAG, "Error updating speed text", e)
            this.speedText.text = getString(R.string.player_setting_normal)
        }
    }

    private fun updateServerText() {
        // Shows the name of the selected server, else the first server in the list, or the default
        // label when the list is empty.
        serverText.text = (selectedServer ?: servers.firstOrNull())?.name ?: getString(R.string.player_setting_default)
    }

    // Setter methods
    fun setVlcPlayer(player: VlcPlayerWrapper) {
        // The labels are not refreshed here. They are read in onViewCreated and after each dialog
        // choice.
        this.vlcPlayer = player
    }

    fun setServers(serverList: List<Video.Server>) {
        // Replaces the list without touching the row's visibility or label.
        this.servers = serverList
    }

    fun setSelectedServer(server: Video.Server?) {
        // Affects only the label shown next time, and does not call the listener.
        this.selectedServer = server
    }

    fun setOnServerSelectedListener(listener: (Video.Server) -> Unit) {
        this.onServerSelected = listener
    }
}
