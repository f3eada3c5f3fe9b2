/*
 * Stamps the given episodes with the active provider's id, or an empty string when none is active,
 * and saves them through the episode DAO.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.util.Log
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.utils.CustomProviderManager

private suspend fun TvShowViewHolder.saveExistingEpisodes(existingEpisodes: List<Episode>) {
    val active = CustomProviderManager.getActiveProvider()
    existingEpisodes.forEach {
        it.providerId = active?.id ?: ""
    }
    database.episodeDao().mergeCatalogue(existingEpisodes)
    Log.d("TvShowViewHolder", "Saved ${existingEpisodes.size} existing episodes to database")
}
