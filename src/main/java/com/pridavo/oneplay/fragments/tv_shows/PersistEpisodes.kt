/*
 * Saves a show's seasons and episodes for the active provider, linking each to its show, season
 * and provider id. Watch state from episodes already stored is copied onto the fresh ones, so a
 * catalogue refresh does not reset progress. Errors are logged and swallowed, so callers continue
 * even when nothing was written.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.util.Log

import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager

internal suspend fun persistEpisodes(tvShow: TvShow, fragment: TvShowsTvFragment) {
    try {
        // With no active provider, the id becomes an empty string rather than null.
        val activeProviderId = CustomProviderManager.getActiveProvider()?.id.orEmpty()

        tvShow.seasons.forEach { season ->
            season.tvShow = tvShow
            season.providerId = activeProviderId
        }
        // Seasons are written before any episode that points at them.
        fragment.database.seasonDao().insertAll(tvShow.seasons)

        // Keep watch progress already stored for episodes of this show
        val existingWatchData = fragment.database.episodeDao()
            .getByTvShowId(
                tvShow.id,
                CustomProviderManager.getActiveProviderSync()?.id ?: ""
            )
            .associateBy { it.id }

        tvShow.seasons.forEach { season ->
            season.episodes.forEach { episode ->
                episode.tvShow = tvShow
                episode.season = season
                episode.providerId = activeProviderId

                // Episodes are matched by id only. An episode not yet stored keeps the watch
                // fields it arrived with.
                val existingEpisode = existingWatchData[episode.id]
                if (existingEpisode != null) {
                    episode.watchHistory = existingEpisode.watchHistory
                    episode.isWatched = existingEpisode.isWatched
                    episode.watchedDate = existingEpisode.watchedDate
                }
            }

            // An empty season skips the database call entirely.
            if (season.episodes.isNotEmpty()) {
                fragment.database.episodeDao().mergeCatalogue(season.episodes)
            }
        }
    } catch (e: Exception) {
        Log.e("TvShowsTvFragment", "Error saving episodes to database", e)
    }
}
