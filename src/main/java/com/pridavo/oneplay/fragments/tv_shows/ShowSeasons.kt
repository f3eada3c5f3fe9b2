/*
 * Shows a show's seasons, sorted by number, and focuses the grid. A null show, null binding or
 * empty season list hides the grid instead.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.util.Log
import android.view.View
import com.pridavo.oneplay.models.TvShow

internal fun TvShowsTvFragment.showSeasons(fullTvShow: TvShow?) {
    if (fullTvShow == null || _binding == null) {
        Log.w("TvShowsTvFragment", "Failed to load TV show details")
        _binding?.vgvSeasons?.visibility = View.GONE
        return
    }

    // These are set before the empty check, so a show without seasons still becomes the current
    // selection.
    currentSelectedTvShow = fullTvShow
    currentSeasons = fullTvShow.seasons.sortedBy { it.number }

    if (currentSeasons.isEmpty()) {
        binding.vgvSeasons.visibility = View.GONE
        return
    }

    setupSeasonsAdapter()

    binding.vgvSeasons.post { binding.vgvSeasons.requestFocus() }
}
