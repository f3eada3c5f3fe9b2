/*
 * Flips a movie's favourite flag. It saves a copy carrying the new flag and the active provider's
 * id, then updates the original and refreshes the favourite UI on the main thread.
 */
package com.pridavo.oneplay.fragments.search

import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SearchTvFragment.toggleMovieFavorite(m: Movie) {
    val provider = CustomProviderManager.getActiveProvider()
    val newFav = !m.isFavorite
    val updated = m.copy()
    updated.merge(m)
    updated.isFavorite   = newFav
    updated.providerId   = provider?.id ?: ""
    database.movieDao().save(updated)
    // The original is changed only after the save returns, so a save that throws leaves it
    // untouched.
    m.isFavorite = newFav
    withContext(Dispatchers.Main) { updateMovieFavoriteUi(newFav) }
}
