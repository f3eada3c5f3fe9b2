/*
 * Fetches one season's episodes from the active provider, tags each with this holder's show, the
 * season and the provider id, saves them, then shows them in the season's episode grid. An
 * exception while fetching or saving is logged, and the grid is not filled.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.util.Log
import android.view.ViewGroup
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.databinding.ContentTvShowSeasonsTvBinding
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.toActivity

private suspend fun TvShowViewHolder.loadSeasonEpisodes(
    season: Season,
    binding: ContentTvShowSeasonsTvBinding,
) {
    try {
        val episodes = CustomProviderManager.getEpisodesBySeason(season.id)
        
        // Save episodes to database - ensure tvShow and season are set
        val activeProvider = CustomProviderManager.getActiveProvider()
        episodes.forEach { episode ->
            episode.tvShow = tvShow
            episode.season = season
            // No active provider gives an empty id, not null.
            episode.providerId = activeProvider?.id ?: ""
        }
        database.episodeDao().mergeCatalogue(episodes)
        Log.d("TvShowViewHolder", "Saved ${episodes.size} episodes to database for TV show ${tvShow.id}")
        
        // View changes must run on the UI thread; with no activity from the context, nothing is
        // shown.
        toActivity(context)?.runOnUiThread {
            binding.hgvEpisodes.apply {
                setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                adapter = AppAdapter().apply {
                    // onEach sets each episode's item type before the list reaches the adapter.
                    submitList(episodes.onEach { it.itemType = AppAdapter.Type.EPISODE_TV_ITEM })
                }
                setItemSpacing(80)
                
                // Only disable focus for mobile devices
                if (DeviceTypeDetector.isMobile(context)) {
                    isFocusable = false
                    isFocusableInTouchMode = false
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                }
            }
        }
    } catch (e: Exception) {
        Log.e("TvShowViewHolder", "Failed to load episodes for season ${season.id}", e)
    }
}
