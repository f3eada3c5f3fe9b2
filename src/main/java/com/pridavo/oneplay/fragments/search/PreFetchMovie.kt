/*
 * Loads full movie details in the background and caches them under the given key, then clears that
 * key's in-progress markers.
 */
package com.pridavo.oneplay.fragments.search

import android.util.Log

import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.utils.CustomProviderManager

internal suspend fun SearchTvFragment.preFetchMovie(movie: Movie, movieId: String) {
        try {
            // The lookup uses the movie's own id, but the cache key is the movieId argument.
            val fetchedMovie = CustomProviderManager.getMovie(movie.id)
            // A null result caches nothing, so a later request fetches again.
            if (fetchedMovie != null) {
                cachedMovies.put(movieId, fetchedMovie)
                Log.d("SearchTvFragment", "Pre-fetched movie: ${movie.title} ($movieId)")
            }
        } catch (e: Exception) {
            Log.e("SearchTvFragment", "Error pre-fetching movie data for ${movie.title}", e)
        } finally {
            // Clearing both markers in finally means a failed fetch can be retried.
            fetchingMovieIds.remove(movieId)
            fetchingMovieJobs.remove(movieId)
        }
    }
