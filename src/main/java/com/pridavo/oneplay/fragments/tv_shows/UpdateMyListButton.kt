/*
 * Relabels the My List button in the first row of the seasons list to match the favorite flag.
 * When that row has no bound view holder, or has no such button, nothing changes.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.widget.Button

import com.pridavo.oneplay.R

/**
 * Find and update the "My List" button in the detail view
 */
internal fun updateMyListButton(fragment: TvShowsTvFragment, isFavorite: Boolean) {
    val seasonsRecyclerView = fragment.binding.vgvSeasons

    val holder = seasonsRecyclerView.findViewHolderForAdapterPosition(0)

    if (holder != null) {
        val myListButton = holder.itemView.findViewById<Button>(R.id.btn_my_list)
        myListButton?.apply {
            text = if (isFavorite) "Remove from My List" else "Add to My List"
        }
    }
}
