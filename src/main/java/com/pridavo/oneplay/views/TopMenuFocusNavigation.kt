package com.pridavo.oneplay.views

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dratarel.androidtvprogramguide.ProgramGuideGridView
import com.pridavo.oneplay.R

/**
 * Shared UP-boundary detection for catalog screens (movies, live, TV shows).
 * Tells whether UP from the focused view sits at the top edge of the content.
 */
object TopMenuFocusNavigation {
    /**
     * Checks the focused view and each ancestor in turn; the first recognised view decides. Null
     * focus gives false.
     */
    fun isAtTopBoundary(focused: View?): Boolean {
        var candidate = focused
        while (candidate != null) {
            when {
                // Keep UP inside the live/info panel when the EPG direction is vertical.
                candidate.id == R.id.live_guide_toggle ->
                    return (candidate.parent as? LinearLayout)?.orientation != LinearLayout.VERTICAL
                // These views count as the top edge wherever they are focused.
                candidate.id in listOf(R.id.live_categories, R.id.channel_preview) -> return true
                candidate is RecyclerView -> {
                    // Number of adapter positions in the list's first row; 0 marks a list that
                    // does not decide.
                    val boundaryCount = when {
                        candidate is ProgramGuideGridView -> 1
                        candidate.id == R.id.vgv_movies || candidate.id == R.id.vgv_tv_shows -> VerticalCatalogLayout.COLUMNS
                        // In these single-column lists only the first item sits at the top edge.
                        candidate.id in listOf(
                            R.id.vgv_categories,
                            R.id.live_channels,
                            R.id.channels_list,
                            R.id.programs_list,
                            R.id.dates_list,
                        ) -> 1
                        else -> 0
                    }
                    // Unlisted RecyclerViews are skipped so an enclosing listed one decides.
                    if (boundaryCount == 0) {
                        candidate = candidate.parent as? View
                        continue
                    }
                    val recycler = candidate as RecyclerView
                    if (recycler.adapter?.itemCount == 0) return true
                    // Looks up the item holding the focused view, which may sit deep inside
                    // candidate.
                    val container = recycler.findContainingItemView(focused ?: return false) ?: return false
                    val visualIndex = recycler.getChildAdapterPosition(container)
                    // For movies, positions 0..7 are the top row. NO_POSITION (-1) falls outside
                    // and returns false.
                    if (visualIndex !in 0 until boundaryCount) {
                        // At the top of the program list, rows above the focused one that hold
                        // nothing focusable still leave the focused row at the top edge.
                        if (recycler.id == R.id.programs_list && visualIndex > 0 && !recycler.canScrollVertically(-1)) {
                            // Rows with no bound holder give null, which does not equal false, so
                            // they stop this from returning true.
                            return (0 until visualIndex).all { row ->
                                val holder = recycler.findViewHolderForAdapterPosition(row)
                                holder?.itemView?.hasFocusable() == false
                            }
                        }
                        return false
                    }
                    return true
                }
                else -> candidate = (candidate.parent as? View)
            }
        }
        return false
    }
}
