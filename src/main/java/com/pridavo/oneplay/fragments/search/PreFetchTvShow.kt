/*
 * Loads full TV show details and caches them under the given key, then always drops that key from
 * the in-progress set and job map.
 */
package com.pridavo.oneplay.fragments.search

import android.util.Log

import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager

internal suspend fun SearchTvFragment.preFetchTvShow(tvShow: TvShow, tvShowId: String) {
        try {
            // The lookup uses the show's own id, but the cache key is the tvShowId argument.
            val fetchedTvShow = CustomProviderManager.getTvShow(tvShow.id)
            if (fetchedTvShow != null) {
                cachedTvShows.put(tvShowId, fetchedTvShow)
                Log.d("SearchTvFragment", "Pre-fetched TV show: ${tvShow.title} ($tvShowId)")
            }
        } catch (e: Exception) {
            Log.e("SearchTvFragment", "Error pre-fetching TV show data for ${tvShow.title}", e)
        } finally {
            // Runs after success, null or error, so the same show can be fetched again later.
            fetchingTvShowIds.remove(tvShowId)
            fetchingTvShowJobs.remove(tvShowId)
        }
    }
