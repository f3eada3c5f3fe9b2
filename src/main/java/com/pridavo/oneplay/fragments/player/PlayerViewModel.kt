package com.pridavo.oneplay.fragments.player

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.player.PlaybackDefaults
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Movie and episode playback state that outlives the player fragment's view: the server list of
 * the item, the chosen video, and the ExoPlayer with its track selector.
 */
class PlayerViewModel(
    private val videoType: Video.Type,
    private val id: String,
) : ViewModel() {

    sealed class State {
        data class SuccessLoadingServers(val servers: List<Video.Server>) : State()
        data object FailedLoadingServers : State()
        data class SuccessLoadingVideo(val video: Video) : State()
        data object FailedLoadingVideo : State()
    }

    // Replays the latest state to a fragment whose view was recreated; every load emits, even
    // when it repeats the previous result (a retry of the same server).
    private val _events = MutableSharedFlow<State>(replay = 1)
    val events: Flow<State> = _events

    val providerId: String = CustomProviderManager.getActiveProviderSync()?.id ?: ""

    var trackSelector: DefaultTrackSelector? = null
        private set

    private var player: ExoPlayer? = null

    /** Only valid once initializeExoPlayer has run. */
    val exoPlayer: ExoPlayer get() = player!!

    val isExoPlayerInitialized: Boolean get() = player != null

    var currentVideoSource: String = ""
        private set

    init {
        viewModelScope.launch {
            val servers = CustomProviderManager.getServers(id, videoType)
            Log.d(TAG, "Loaded ${servers.size} servers for $id")
            _events.emit(if (servers.isEmpty()) State.FailedLoadingServers else State.SuccessLoadingServers(servers))
        }
    }

    fun initializeExoPlayer(context: Context, qualitySettings: (DefaultTrackSelector.Parameters.Builder) -> Unit) {
        if (player != null) return
        val appContext = context.applicationContext
        val selector = DefaultTrackSelector(appContext)
        selector.setParameters(selector.buildUponParameters().also(qualitySettings))
        trackSelector = selector
        player = ExoPlayer.Builder(appContext, PlaybackDefaults.renderers(appContext))
            .setTrackSelector(selector)
            .build()
    }

    fun updateCurrentVideoSource(value: String) {
        currentVideoSource = value
    }

    fun getVideo(server: Video.Server) {
        viewModelScope.launch {
            val video = CustomProviderManager.getVideo(server)
            _events.emit(if (video != null) State.SuccessLoadingVideo(video) else State.FailedLoadingVideo)
        }
    }

    override fun onCleared() {
        player?.release()
        player = null
        super.onCleared()
    }

    companion object {
        private const val TAG = "PlayerViewModel"
    }
}
