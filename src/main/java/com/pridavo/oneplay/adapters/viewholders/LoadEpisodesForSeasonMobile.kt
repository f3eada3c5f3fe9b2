/*
 * Mobile counterpart of the TV season loader: it gets a season's episodes, attaches the show,
 * season and active provider id, and merges them into the episode catalogue. It then binds them to
 * the mobile binding's horizontal RecyclerView on the UI thread.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.databinding.ContentTvShowSeasonsMobileBinding
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.toActivity

internal suspend fun TvShowViewHolder.loadEpisodesForSeasonMobile(
    season: Season, 
    binding: ContentTvShowSeasonsMobileBinding
) {
    try {
        val result = CustomProviderManager.getEpisodesBySeason(season.id)
        
        // Get active provider for metadata
        val activeProvider = CustomProviderManager.getActiveProvider()
        result.forEach { episode ->
            episode.tvShow = tvShow
            episode.season = season
            episode.providerId = activeProvider?.id ?: ""
        }
        database.episodeDao().mergeCatalogue(result)
        Log.d("TvShowViewHolder", "Saved ${result.size} mobile episodes to database for TV show ${tvShow.id}")
        
        // When the context resolves to no activity, the list is not updated, though the episodes
        // are already merged.
        context.toActivity()?.runOnUiThread {
            // Update mobile RecyclerView
            binding.rvEpisodesMobile.apply {
                // A new horizontal LinearLayoutManager is set on each call, replacing any manager
                // the RecyclerView had.
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                
                val episodeAdapter = AppAdapter().apply {
                    result.forEach {
                        it.itemType = AppAdapter.Type.EPISODE_TV_ITEM
                    }
                    submitList(result)
                }
                adapter = episodeAdapter
            }
        }
    } catch (error: Exception) {
        // Fetch and merge failures are logged with the season id instead of thrown. The UI block
        // may run after this function returns, and then its exceptions are not caught here.
        Log.e("TvShowViewHolder", "Failed to load episodes for season ${season.id}", error)
    }
}
