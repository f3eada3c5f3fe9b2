/*
 * Saves a copy of this holder's show carrying the new favorite flag and the active provider's id,
 * empty when none is active.
 */
package com.pridavo.oneplay.adapters.viewholders

import com.pridavo.oneplay.utils.CustomProviderManager

private suspend fun TvShowViewHolder.setTvShowFavorite(isFavorite: Boolean) {
    val active = CustomProviderManager.getActiveProvider()
    tvShow.copy().also {
        it.isFavorite = isFavorite
        it.providerId = active?.id ?: ""
    }.let { updated ->
        database.tvShowDao().save(updated)
    }
}
