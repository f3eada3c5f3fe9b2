package com.pridavo.oneplay.fragments.home

import android.util.Log
import android.view.View
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the full TV show, stores its episodes and shows its seasons
internal class TvShowSeasonsLoader(private val tvShow: TvShow, private val fragment: HomeTvFragment, private val tvShowId: String) {
    suspend fun load() {
        try {
            val detailedTvShow = CustomProviderManager.getTvShow(tvShow.id)

            if (detailedTvShow != null) {
                // Episodes are saved before the view check, so they are stored even if the view is
                // destroyed during the fetch.
                fragment.saveEpisodesToDatabase(detailedTvShow)
            }

            // Update UI on main thread
            withContext(Dispatchers.Main) {
                // The user may have left this show while it loaded.
                if (!fragment.isDetailState || fragment.currentSelectedTvShow?.id != tvShow.id) return@withContext
                // The view can be destroyed while the fetch runs, and a missing show lands in the
                // same else branch.
                if (detailedTvShow != null && fragment._binding != null) {
                    fragment.currentSelectedTvShow = detailedTvShow

                    // Cache the detailed TV show
                    fragment.cachedTvShows[tvShowId] = detailedTvShow

                    // Sort seasons by number
                    fragment.currentSeasons = detailedTvShow.seasons.sortedBy { it.number }

                    Log.d("HomeTvFragment", "Loaded ${fragment.currentSeasons.size} seasons for ${detailedTvShow.title}")

                    if (fragment.currentSeasons.isEmpty()) {
                        // With no seasons, the grid is hidden rather than left visible and empty.
                        fragment.getBinding().vgvSeasons.visibility = View.GONE
                    } else {
                        fragment.setupSeasonsAdapter()
                        // Request focus on vgvSeasons
                        fragment.getBinding().vgvSeasons.post {
                            fragment.getBinding().vgvSeasons.requestFocus()
                        }
                    }
                } else {
                    Log.w("HomeTvFragment", "Failed to load TV show details")
                    fragment.getBinding().vgvSeasons.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            Log.e("HomeTvFragment", "Error loading seasons/episodes", e)
            // The switch to Main is needed because the views are touched here.
            withContext(Dispatchers.Main) {
                // SAFE: Check if binding still exists before accessing views
                if (fragment._binding != null && fragment._binding?.vgvSeasons != null) {
                    fragment.getBinding().vgvSeasons.visibility = View.GONE
                }
            }
        }
    }
}
