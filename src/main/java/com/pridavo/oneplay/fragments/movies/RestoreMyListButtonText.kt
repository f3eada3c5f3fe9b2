/*
 * Resets the My List button label from the movie's stored favorite flag.
 */
package com.pridavo.oneplay.fragments.movies

import com.pridavo.oneplay.models.Movie

internal fun MoviesTvFragment.restoreMyListButtonText(movie: Movie) {
        updateMyListButtonText(movie.isFavorite)
    }
