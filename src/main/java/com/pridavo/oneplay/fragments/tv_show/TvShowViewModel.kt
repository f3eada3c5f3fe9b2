package com.pridavo.oneplay.fragments.tv_show

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Details of one series with its seasons and episodes from the provider. Seasons and episodes are
 * linked to the show and stored (keeping each episode's watch state), so the player and the
 * continue watching row find them; the favourite and watching flags come from the stored show.
 */
class TvShowViewModel(
    private val id: String,
    private val database: AppDatabase
) : ViewModel() {

    sealed class State {
        data object Loading : State()
        data class SuccessLoading(val tvShow: TvShow) : State()
        data class FailedLoading(val error: Exception) : State()
    }

    private val _state = MutableStateFlow<State>(State.Loading)
    val state: StateFlow<State> = _state

    init {
        getTvShow(id)
    }

    fun getTvShow(id: String): Job = viewModelScope.launch(Dispatchers.IO) {
        _state.value = State.Loading
        try {
            val tvShow = CustomProviderManager.getTvShow(id) ?: throw Exception("TV show $id not found")
            val providerId = CustomProviderManager.getActiveProvider()?.id ?: ""
            tvShow.providerId = providerId
            database.tvShowDao().getById(id, providerId)?.let { tvShow.num = it.num; tvShow.merge(it) }
            tvShow.seasons.forEach { season ->
                season.tvShow = tvShow
                season.providerId = providerId
                season.episodes.forEach { episode ->
                    episode.tvShow = tvShow
                    episode.season = season
                    episode.providerId = providerId
                }
            }
            database.seasonDao().insertAll(tvShow.seasons)
            tvShow.seasons.filter { it.episodes.isNotEmpty() }.forEach { database.episodeDao().mergeCatalogue(it.episodes) }
            _state.value = State.SuccessLoading(tvShow)
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.e("TvShowViewModel", "Failed to load TV show $id", e)
            _state.value = State.FailedLoading(e)
        }
    }
}
