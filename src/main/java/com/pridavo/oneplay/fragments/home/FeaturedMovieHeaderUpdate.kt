package com.pridavo.oneplay.fragments.home

import com.pridavo.oneplay.models.Movie

/**
 * Update featured header with movie [fullMovie] if [movieId] is still focused.
 */
internal fun HomeTvFragment.updateFeaturedMovieHeaderIfFocused(movieId: String, fullMovie: Movie) {
    // Focus may have moved, or the view been destroyed, while the fetch ran.
    if (currentFocusedItemId == movieId && _binding != null) {
        updateFeaturedHeaderForFocusedItem(fullMovie)
    }
}
