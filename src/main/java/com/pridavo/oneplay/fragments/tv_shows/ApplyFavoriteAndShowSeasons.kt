/*
 * Runs in the view's lifecycle scope. It reads the stored show on IO for the active provider and
 * copies its favorite flag onto the fetched show. It then merges watch history, rebuilds the
 * seasons adapter and moves focus to the seasons grid.
 */
package com.pridavo.oneplay.fragments.tv_shows

import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun TvShowsTvFragment.applyFavoriteAndShowSeasons(fullTvShow: TvShow) {
    viewLifecycleOwner.lifecycleScope.launch {
        val dbTvShow = withContext(Dispatchers.IO) {
            database.tvShowDao().getById(fullTvShow.id, CustomProviderManager.getActiveProviderSync()?.id ?: "")
        }

        // If there is no stored row, the favorite flag from the provider is kept.
        fullTvShow.isFavorite = dbTvShow?.isFavorite ?: fullTvShow.isFavorite

        mergeWatchHistoryFromDb()

        setupSeasonsAdapter()

        // Posted so it runs after the current UI pass; the shows grid then stops taking focus, so
        // focus stays on the seasons.
        binding.vgvSeasons.post {
            binding.vgvSeasons.requestFocus()
            binding.vgvTvShows.isFocusable = false
        }
    }
}
