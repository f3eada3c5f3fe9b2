package com.pridavo.oneplay.fragments.home

import com.pridavo.oneplay.models.TvShow

/**
 * Update featured header with TV show [fullTvShow] if [tvShowId] is still focused.
 */
internal fun HomeTvFragment.updateFeaturedTvShowHeaderIfFocused(tvShowId: String, fullTvShow: TvShow) {
    // Focus may have moved, or the view been destroyed, while the fetch ran.
    if (currentFocusedItemId == tvShowId && _binding != null) {
        updateFeaturedHeaderForFocusedItem(fullTvShow)
    }
}
