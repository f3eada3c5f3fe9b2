/*
 * Fetches one season's episodes from the active provider, tags each with this holder's show, the
 * season and the provider id, and saves them, then on the UI thread logs whether any arrived and
 * refreshes that season's episode list. A failure in fetching or saving is logged twice, once on
 * the calling thread and once on the UI thread, and the list is not refreshed.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.util.Log
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.toActivity

private suspend fun TvShowViewHolder.reloadSeasonEpisodes(season: Season) {
    try {
        val episodes = CustomProviderManager.getEpisodesBySeason(season.id)
        Log.d("TvShowViewHolder", "Loaded ${episodes.size} episodes for season ${season.number}")
        
        // Save episodes to database - ensure tvShow and season are set
        val activeProvider = CustomProviderManager.getActiveProvider()
        episodes.forEach { episode ->
            episode.tvShow = tvShow
            episode.season = season
            // No active provider gives an empty id.
            episode.providerId = activeProvider?.id ?: ""
        }
        database.episodeDao().mergeCatalogue(episodes)
        Log.d("TvShowViewHolder", "Saved ${episodes.size} episodes to database for season ${season.number}")
        
        // Update the UI to show the episodes
        toActivity(context)?.runOnUiThread {
            if (episodes.isNotEmpty()) {
                Log.d("TvShowViewHolder", "Loaded ${episodes.size} episodes for season ${season.number}")
            } else {
                Log.w("TvShowViewHolder", "No episodes loaded for season ${season.number}")
            }
            // Update the episodes list for this season
            updateEpisodesListForSeason(season)
        }
    } catch (e: Exception) {
        Log.e("TvShowViewHolder", "Error loading episodes for season ${season.number}: ${e.message}")
        toActivity(context)?.runOnUiThread {
            Log.w("TvShowViewHolder", "Failed to load episodes for season ${season.number}")
        }
    }
}
