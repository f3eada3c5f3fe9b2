/*
 * Fetches the full show from the active provider, keeps the favorite flag already stored locally,
 * saves its episodes and merges watch history, then passes the result to the fragment's seasons
 * view on the main thread. Any exception is logged and the seasons view is hidden instead.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.util.Log

import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSeasonsAndEpisodes(tvShow: TvShow, fragment: TvShowsTvFragment) {
    try {
        val fullTvShow = CustomProviderManager.getTvShow(tvShow.id)

        if (fullTvShow != null) {
            val dbTvShow = fragment.database.tvShowDao().getById(
                fullTvShow.id,
                CustomProviderManager.getActiveProviderSync()?.id ?: ""
            )
            // A stored row's flag overrides the fetched one; when no row is stored, the fetched
            // value is kept.
            fullTvShow.isFavorite = dbTvShow?.isFavorite ?: fullTvShow.isFavorite

            fragment.saveEpisodesToDatabase(fullTvShow)
        }

        fragment.mergeWatchHistoryFromDb()

        withContext(Dispatchers.Main) {
            // fullTvShow can be null here, because the fetch may return nothing, and it is passed
            // on unchanged.
            fragment.showSeasons(fullTvShow)
        }
    } catch (e: Exception) {
        Log.e("TvShowsTvFragment", "Error loading seasons/episodes", e)
        withContext(Dispatchers.Main) {
            fragment.hideSeasons()
        }
    }
}
