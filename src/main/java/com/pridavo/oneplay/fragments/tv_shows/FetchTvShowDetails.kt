/*
 * Loads the full details for one show in the view's lifecycle scope. On the main thread, it
 * applies them only if that show is still focused. A kept result is cached under its id and marked
 * as last fetched. It is then passed to updateHeader with the focused position. A null result or a
 * thrown exception is only logged.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun TvShowsTvFragment.fetchTvShowDetails(requestedTvShowId: String) {
    viewLifecycleOwner.lifecycleScope.launch {
        try {
            Log.d("TvShowsTvFragment", "Fetching details for TV show: $requestedTvShowId")
            // The call is awaited inside the coroutine, and the focus check below always runs on
            // Main.
            val fullTvShow = CustomProviderManager.getTvShow(requestedTvShowId)

            withContext(Dispatchers.Main) {
                // Drop the result if focus moved to another show while loading
                if (currentlyFocusedTvShowId != requestedTvShowId) {
                    Log.d("TvShowsTvFragment", "User navigated away from $requestedTvShowId, discarding result")
                    return@withContext
                }
                fullTvShow?.let {
                    // Both ids and the cached show are set together, so cachedFullTvShowId names
                    // the show now held in cachedFullTvShow.
                    lastFetchedTvShowId = requestedTvShowId
                    cachedFullTvShowId = requestedTvShowId
                    cachedFullTvShow = it

                    Log.d("TvShowsTvFragment", "Got TV show details - banner: ${it.banner}, poster: ${it.poster}, genres: ${it.genres.size}, cast: ${it.cast.size}, seasons: ${it.seasons.size}")

                    updateHeader(it, currentlyFocusedPosition)
                    Log.d("TvShowsTvFragment", "Header updated with full details for: ${it.title}")
                    } ?: run {
                    Log.w("TvShowsTvFragment", "getTvShow returned null for id: $requestedTvShowId")
                }
            }
        } catch (e: Exception) {
            // Exception also covers coroutine cancellation when the view goes away, so it is
            // logged like any other failure.
            Log.e("TvShowsTvFragment", "Error fetching TV show details", e)
        }
    }
}
