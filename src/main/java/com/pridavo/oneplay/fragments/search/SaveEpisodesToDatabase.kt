/*
 * Stores a show's seasons and their episodes in the local database, tagging each with the show and
 * the active provider. All seasons are written first, then each season's episodes are merged.
 */
package com.pridavo.oneplay.fragments.search

import android.util.Log

import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager

internal suspend fun SearchTvFragment.saveEpisodesToDatabase(tvShow: TvShow) {
        try {
            val activeProvider = CustomProviderManager.getActiveProvider()
            // With no active provider, rows are tagged with an empty id.
            val providerId = activeProvider?.id.orEmpty()

            tvShow.seasons.forEach { season ->
                season.tvShow = tvShow
                season.providerId = providerId
            }
            database.seasonDao().insertAll(tvShow.seasons)

            tvShow.seasons.forEach { season ->
                season.episodes.forEach { episode ->
                    episode.tvShow = tvShow
                    episode.season = season
                    episode.providerId = providerId
                }
                // Seasons without episodes skip the merge call.
                if (season.episodes.isNotEmpty()) {
                    database.episodeDao().mergeCatalogue(season.episodes)
                }
            }
        } catch (e: Exception) {
            Log.e("SearchTvFragment", "Error saving episodes to database", e)
        }
    }
