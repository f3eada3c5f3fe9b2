package com.pridavo.oneplay.fragments.home

import android.util.Log
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the full movie details, caches them and refreshes the header while the movie is still shown
internal class FullMovieFetcher(private val movie: Movie, private val fragment: HomeTvFragment, private val movieId: String) {
    suspend fun fetch() {
        try {
            val fullMovie = CustomProviderManager.getMovie(movie.id)
            if (fullMovie != null) {
                // The cache is written before the selection check, so the fetched movie is kept
                // even when the user has already moved on.
                fragment.cachedMovies[movieId] = fullMovie

                // Update UI if movie is still selected
                withContext(Dispatchers.Main) {
                    // The fetch can outlast the selection, so the header is only replaced while this
                    // movie is still shown in detail state.
                    if (fragment.isDetailState && fragment.currentItemType == HomeTvFragment.ItemType.MOVIE &&
                        fragment.currentSelectedMovie?.id == movie.id) {
                        fragment.currentSelectedMovie = fullMovie
                        fragment.updateHeaderForMovie(fullMovie)
                        fragment.setupMovieActionButtons(fullMovie)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, and the header keeps its current content.
            Log.e("HomeTvFragment", "Error fetching full movie data", e)
        }
    }
}
