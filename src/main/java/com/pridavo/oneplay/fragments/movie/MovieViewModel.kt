/*
 * Loads one movie for the details screen and publishes the result as a StateFlow. The state moves
 * from Loading to either a success holding the movie or a failure holding the exception. init
 * starts the first load, and getMovie can be called again to reload. Each load runs on the IO
 * dispatcher inside viewModelScope, so it stops when the ViewModel is cleared.
 */
package com.pridavo.oneplay.fragments.movie

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Details of one movie: the provider's full record (plot, cast, trailer) with the favourite and
 * watch state of the stored row merged in. Without a network answer the stored row is shown.
 */
class MovieViewModel(
    private val id: String,
    private val database: AppDatabase
) : ViewModel() {

    /**
     * The UI sees exactly one of these at a time, and every call to getMovie starts again from
     * Loading.
     */
    sealed class State {
        data object Loading : State()
        data class SuccessLoading(val movie: Movie) : State()
        data class FailedLoading(val error: Exception) : State()
    }

    private val _state = MutableStateFlow<State>(State.Loading)
    val state: StateFlow<State> = _state

    init {
        getMovie(id)
    }

    /**
     * The returned Job lets a caller wait for or cancel this particular load. Two overlapping
     * calls both write to the same state, and the last one to finish wins.
     */
    fun getMovie(id: String): Job = viewModelScope.launch(Dispatchers.IO) {
        _state.value = State.Loading
        try {
            val providerId = CustomProviderManager.getActiveProvider()?.id ?: ""
            val stored = database.movieDao().getById(id, providerId)
            // The provider's record is preferred; the stored row's num and merged fields are
            // copied onto it. If the provider returns null, the stored row is shown as it is. If
            // both are null, the failure state is published.
            val movie = CustomProviderManager.getMovie(id)?.also { fetched ->
                fetched.providerId = providerId
                stored?.let { fetched.num = it.num; fetched.merge(it) }
            } ?: stored ?: throw Exception("Movie $id not found")
            _state.value = State.SuccessLoading(movie)
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cleared ViewModel stops instead of publishing its
            // cancellation as a load failure.
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.e("MovieViewModel", "Failed to load movie $id", e)
            _state.value = State.FailedLoading(e)
        }
    }
}
