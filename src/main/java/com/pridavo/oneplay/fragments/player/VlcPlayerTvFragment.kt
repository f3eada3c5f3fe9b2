package com.pridavo.oneplay.fragments.player

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.pridavo.oneplay.R
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.fragments.BaseTvFragment
import com.pridavo.oneplay.fragments.player.settings.VlcPlayerSettingsTvView
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.models.WatchItem
import com.pridavo.oneplay.player.VlcPlayerController
import com.pridavo.oneplay.player.VlcPlayerWrapper
import com.pridavo.oneplay.utils.UserAgentManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.views.player.VodPlayerControlsView
import kotlinx.coroutines.launch

/**
 * TV movie and episode player on libVLC, the TV graph's "vlc_player" destination (chosen when the
 * user picked VLC in settings). Same arguments as the ExoPlayer player.
 */
class VlcPlayerTvFragment : BaseTvFragment(), VodPlayerControlsView.ControlsListener {

    private val args: PlayerMobileFragmentArgs by navArgs()
    private val database by lazy { AppDatabase.getInstance(requireContext()) }

    private val playerViewModel: PlayerViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = PlayerViewModel(args.videoType, args.id) as T
        }
    }

    private var vlcPlayer: VlcPlayerWrapper? = null
    private lateinit var controls: VodPlayerControlsView
    private lateinit var settings: VlcPlayerSettingsTvView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vlc_player_tv, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controls = view.findViewById(R.id.vod_controls)
        settings = view.findViewById(R.id.vlc_settings)

        val surface = SurfaceView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
        view.findViewById<FrameLayout>(R.id.vlc_surface_container).addView(surface)
        // libVLC loads its native libraries here.
        val player = VlcPlayerWrapper(requireContext())
        vlcPlayer = player
        surface.post { if (surface.width > 0 && surface.height > 0) player.attachSurface(surface) }

        controls.setPlayerController(VlcPlayerController(player))
        controls.setControlsListener(this)
        when (val type = args.videoType) {
            is Video.Type.Movie -> controls.setMovieInfo(type.title, type.released, posterUrl = type.poster)
            is Video.Type.Episode -> controls.setEpisodeInfo(type.tvShow.title, type.season.number, type.number, type.title ?: args.title, type.poster)
        }
        settings.vlcPlayer = player
        settings.onSettingsHidden = { controls.show() }

        viewLifecycleOwner.lifecycleScope.launch {
            playerViewModel.events.collect { state ->
                when (state) {
                    is PlayerViewModel.State.SuccessLoadingServers -> playerViewModel.getVideo(state.servers.first())
                    is PlayerViewModel.State.SuccessLoadingVideo -> play(state.video)
                    PlayerViewModel.State.FailedLoadingServers,
                    PlayerViewModel.State.FailedLoadingVideo -> {
                        Toast.makeText(requireContext(), getString(R.string.toast_error_playing), Toast.LENGTH_LONG).show()
                        findNavController().navigateUp()
                    }
                }
            }
        }
    }

    private fun play(video: Video) {
        val player = vlcPlayer ?: return
        playerViewModel.updateCurrentVideoSource(video.source)
        val item = watchItem()
        // Resumes 10 s before the saved position, like the ExoPlayer player.
        val savedPosition = item?.watchHistory?.let { it.lastPlaybackPositionMillis - 10_000L } ?: 0L
        player.playUrl(video.source, UserAgentManager.getOrGenerateUserAgent())
        if (savedPosition > 0) player.setTime(savedPosition)
        controls.show()
    }

    private fun watchItem(): WatchItem? = when (val type = args.videoType) {
        is Video.Type.Movie -> database.movieDao().getById(type.id, playerViewModel.providerId)
        is Video.Type.Episode -> database.episodeDao().getById(type.id, playerViewModel.providerId)
    }

    private fun saveWatchProgress() {
        val player = vlcPlayer ?: return
        val position = player.getTime()
        val duration = player.getDuration()
        if (duration <= 0 || position <= 0) return
        val finished = position > duration * 0.9
        val item = watchItem()
        item ?: return
        item.watchHistory = if (finished) null else WatchItem.WatchHistory(System.currentTimeMillis(), position, duration)
        item.isWatched = finished
        if (finished) item.watchedDate = java.util.Calendar.getInstance()
        try {
            when (item) {
                is com.pridavo.oneplay.models.Movie -> database.movieDao().update(item)
                is com.pridavo.oneplay.models.Episode -> database.episodeDao().update(item)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error saving watch progress", e)
        }
    }

    /** Back closes the settings panel, then the controls; otherwise navigation handles it. */
    fun onBackPressed(): Boolean {
        if (settings.visibility == View.VISIBLE) {
            settings.hide()
            return true
        }
        if (controls.isControlsVisible()) {
            controls.hide()
            return true
        }
        return false
    }

    override fun onPause() {
        saveWatchProgress()
        vlcPlayer?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        vlcPlayer?.release()
        vlcPlayer = null
        super.onDestroyView()
    }

    // The controls view drives play, pause and seeking through VlcPlayerController itself.
    override fun onPlayPause() {}
    override fun onSeekBackward() {}
    override fun onSeekForward() {}
    override fun onSeekTo(positionMs: Long) {}
    override fun onSpeed() = openSettings { settings.showSpeed() }
    override fun onSubtitles() = openSettings { settings.initializeTracksWhenReady(); settings.showSubtitles() }
    override fun onQuality() = openSettings { settings.showQuality() }
    override fun onAudio() = openSettings { settings.initializeTracksWhenReady(); settings.showAudio() }

    override fun onAspectRatio() {
        val player = vlcPlayer ?: return
        val modes = UserPreferences.PlayerResize.entries
        UserPreferences.playerResize = modes[(UserPreferences.playerResize.ordinal + 1) % modes.size]
        player.applyResize(UserPreferences.playerResize)
        Toast.makeText(requireContext(), getString(UserPreferences.playerResize.stringRes), Toast.LENGTH_SHORT).show()
    }

    override fun onFavorite() {
        toggleVideoFavorite(database, args.videoType, playerViewModel.providerId)?.let { controls.setFavorite(it) }
    }

    private fun openSettings(open: () -> Unit) {
        controls.hide()
        open()
    }

    companion object {
        private const val TAG = "VlcPlayerTvFragment"
    }
}
