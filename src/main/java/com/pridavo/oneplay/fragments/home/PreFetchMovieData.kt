package com.pridavo.oneplay.fragments.home

import android.util.Log
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pre-fetch the complete data for a movie and cache it.
 */
internal suspend fun HomeTvFragment.preFetchMovieData(movie: Movie, movieId: String) {
    try {
        preFetchMovieDataBody(movie, movieId)
    } finally {
        // Runs even on failure or cancellation, so this id can be fetched again later.
        fetchingMovieIds.remove(movieId)
    }
}

private suspend fun HomeTvFragment.preFetchMovieDataBody(movie: Movie, movieId: String) {
    try {
        // Pre-fetch detailed movie data and cache the complete object
        val fullMovie = CustomProviderManager.getMovie(movie.id)
        // A null result caches nothing and leaves the header unchanged.
        if (fullMovie != null) {
            cachedMovies.put(movieId, fullMovie)
            Log.d("HomeTvFragment", "Pre-fetched movie: ${movie.title} ($movieId)")

            // If this movie is currently focused, update the header with full data
            withContext(Dispatchers.Main) {
                updateFeaturedMovieHeaderIfFocused(movieId, fullMovie)
            }
        }
    } catch (e: Exception) {
        // Errors are logged, not rethrown, so one failed fetch does not stop the caller.
        Log.e("HomeTvFragment", "Error pre-fetching movie data for ${movie.title}", e)
    }
}
