/*
 * Loads full details for one movie, then on the main thread applies them to the header only if
 * that movie is still focused. The fetch runs on the caller's dispatcher, and only the cache and
 * UI step switches to Main.
 */
package com.pridavo.oneplay.fragments.movies

import android.util.Log
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MoviesTvFragment.fetchMovieDetails(requestedMovieId: String) {
        try {
            Log.d("MoviesTvFragment", "Fetching details for movie: $requestedMovieId")
            val movie = CustomProviderManager.getMovie(requestedMovieId)

            withContext(Dispatchers.Main) {
                // Check if user is still focused on the same movie
                if (currentlyFocusedMovieId != requestedMovieId) {
                    Log.d(
                        "MoviesTvFragment",
                        "User navigated away from $requestedMovieId, discarding result",
                    )
                    return@withContext
                }

                if (movie != null) {
                    // The three cache fields are set only for a non-null result, so a null reply
                    // keeps the previous cache.
                    lastFetchedMovieId = requestedMovieId
                    cachedFullMovieId = requestedMovieId
                    cachedFullMovie = movie
                    Log.d(
                        "MoviesTvFragment",
                        "Got movie details - banner: ${movie.banner}, poster: ${movie.poster}, genres: ${movie.genres.size}, cast: ${movie.cast.size}",
                    )
                    updateHeader(movie, currentlyFocusedPosition)
                    Log.d("MoviesTvFragment", "Header updated with full details for: ${movie.title}")
                } else {
                    Log.w("MoviesTvFragment", "getMovie returned null for id: $requestedMovieId")
                }
            }
        } catch (e: Exception) {
            // Any failure is logged and swallowed, so the header and cache stay as they were.
            Log.e("MoviesTvFragment", "Error fetching movie details", e)
        }
    }
