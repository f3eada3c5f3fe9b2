package com.pridavo.oneplay.fragments.home

import android.util.Log
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager

/**
 * Save seasons and episodes of [tvShow] to the database
 */
internal suspend fun HomeTvFragment.saveEpisodesToDatabaseWork(tvShow: TvShow) {
    try {
        val active = CustomProviderManager.getActiveProvider()
        // With no active provider, rows fall back to an empty provider id.
        val activeProviderId = active?.id ?: ""
        Log.d("HomeTvFragment", "Saving ${tvShow.seasons.size} seasons to database for ${tvShow.title}")

        // Save seasons
        for (season in tvShow.seasons) {
            season.tvShow = tvShow
            season.providerId = activeProviderId
        }
        // Seasons are linked and inserted before their episodes are merged.
        database.seasonDao().insertAll(tvShow.seasons)

        // Save episodes with watch history preservation (merge catalogue)
        var totalEpisodes = 0
        for (season in tvShow.seasons) {
            for (episode in season.episodes) {
                // Set proper relationships before merging
                episode.tvShow = tvShow
                episode.season = season
                episode.providerId = activeProviderId

                // Preserve existing watch history if episode already exists
                val existingEpisode = database.episodeDao().getById(episode.id, CustomProviderManager.getActiveProviderSync()?.id ?: "")
                // A new episode keeps the watch fields it arrived with.
                if (existingEpisode != null) {
                    episode.watchHistory = existingEpisode.watchHistory
                    episode.isWatched = existingEpisode.isWatched
                    episode.watchedDate = existingEpisode.watchedDate
                }
            }

            // Merge episodes catalogue for this season
            if (season.episodes.isNotEmpty()) {
                database.episodeDao().mergeCatalogue(season.episodes)
                totalEpisodes += season.episodes.size
            }
        }

        Log.d("HomeTvFragment", "Saved $totalEpisodes episodes to database for ${tvShow.title}")
    } catch (e: Exception) {
        // Errors are logged only; rows already written are not rolled back here.
        Log.e("HomeTvFragment", "Error saving episodes to database", e)
    }
}
