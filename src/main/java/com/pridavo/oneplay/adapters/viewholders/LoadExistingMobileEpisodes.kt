/*
 * Stamps already-loaded episodes with the active provider's id, or an empty string, and merges
 * them into the episode catalogue. Show and season fields stay as given, and errors reach the
 * caller.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.util.Log
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.utils.CustomProviderManager

internal suspend fun TvShowViewHolder.loadExistingMobileEpisodes(existingEpisodes: List<Episode>) {
    // Get active provider for metadata
    val activeProvider = CustomProviderManager.getActiveProvider()
    existingEpisodes.forEach { episode ->
        episode.providerId = activeProvider?.id ?: ""
    }
    
    database.episodeDao().mergeCatalogue(existingEpisodes)
    Log.d("TvShowViewHolder", "Saved ${existingEpisodes.size} existing mobile episodes to database")
}
