/*
 * Re-reads this holder's show from the database by id, then redraws the given layout with it on
 * the main dispatcher.
 */
package com.pridavo.oneplay.adapters.viewholders

import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun TvShowViewHolder.refreshTvShowForItem(layout: ConstraintLayout) {
    val updated = database.tvShowDao().getById(tvShow.id)
    withContext(Dispatchers.Main) {
        applyTvItemView(layout, updated)
    }
}
