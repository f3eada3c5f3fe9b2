/*
 * Fetches a season's episodes from the provider layer and stamps each one with this holder's show,
 * the season and the active provider's id. It merges them into the local episode catalogue, then
 * shows them in the TV horizontal grid on the UI thread. Storage comes before the UI step, so
 * episodes are saved even when no activity can be resolved from the context.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.util.Log
import android.view.ViewGroup
import androidx.leanback.widget.HorizontalGridView
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.toActivity

internal suspend fun TvShowViewHolder.loadEpisodesForSeasonDirectly(
    season: Season, 
    episodesList: HorizontalGridView
) {
    try {
        val result = CustomProviderManager.getEpisodesBySeason(season.id)
        
        // Get active provider for metadata
        val activeProvider = CustomProviderManager.getActiveProvider()
        result.forEach { episode ->
            episode.tvShow = tvShow
            episode.season = season
            // With no active provider, the id is stored as an empty string rather than null.
            episode.providerId = activeProvider?.id ?: ""
        }
        database.episodeDao().mergeCatalogue(result)
        Log.d("TvShowViewHolder", "Saved ${result.size} episodes directly for TV show ${tvShow.id}")
        
        context.toActivity()?.runOnUiThread {
            episodesList.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            val episodesAdapterHolder = AppAdapter().apply {
                result.forEach {
                    // The item type is set on the same Episode objects before submitList, so every
                    // row uses the episode TV layout.
                    it.itemType = AppAdapter.Type.EPISODE_TV_ITEM
                }
                submitList(result)
            }
            episodesList.adapter = episodesAdapterHolder
            episodesList.setItemSpacing(80)
        }
    } catch (error: Exception) {
        // Loading failures are ignored
    }
}
