package com.pridavo.oneplay.fragments.home

import android.util.Log
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pre-fetch detailed TV show data and cache it.
 */
internal suspend fun HomeTvFragment.preFetchTvShowData(tvShow: TvShow, tvShowId: String) {
    try {
        preFetchTvShowDataBody(tvShow, tvShowId)
    } finally {
        // Runs even on failure or cancellation, so this id can be fetched again later.
        fetchingTvShowIds.remove(tvShowId)
    }
}

private suspend fun HomeTvFragment.preFetchTvShowDataBody(tvShow: TvShow, tvShowId: String) {
    try {
        // Fetch complete TV show data
        val fullTvShow = CustomProviderManager.getTvShow(tvShow.id)

        // A null result caches nothing and leaves the header unchanged.
        if (fullTvShow != null) {
            // Cache the complete TV show object
            cachedTvShows.put(tvShowId, fullTvShow)
            Log.d("HomeTvFragment", "Pre-fetched TV show: ${tvShow.title} ($tvShowId)")

            // If this TV show is currently focused, update the header with full data
            withContext(Dispatchers.Main) {
                updateFeaturedTvShowHeaderIfFocused(tvShowId, fullTvShow)
            }
        }
    } catch (e: Exception) {
        // Errors are logged, not rethrown, so one failed fetch does not stop the caller.
        Log.e("HomeTvFragment", "Error pre-fetching TV show data for ${tvShow.title}", e)
    }
}
