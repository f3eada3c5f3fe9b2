/*
 * Lays out the movie and TV show grids in eight columns and tells when focus is in the top row.
 * TopMenuFocusNavigation reads COLUMNS for the same top-row check.
 */
package com.pridavo.oneplay.views

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView

/**
 * Movies / TV shows layout: vertical scroll with 8 columns.
 */
object VerticalCatalogLayout {
    const val COLUMNS = 8

    /**
     * Adapter positions fill each row left to right, so with 8 columns, positions 0 to 7 form the
     * top row and position 8 returns false. An empty adapter counts as being at the top, and
     * NO_POSITION (-1) falls outside the range.
     */
    fun isAtTopBoundary(grid: VerticalGridView, columns: Int = COLUMNS): Boolean {
        if (!grid.hasFocus()) return false
        if (grid.adapter?.itemCount == 0) return true
        val focus = grid.findFocus() ?: return false
        val container = grid.findContainingItemView(focus) ?: return false
        val index = grid.getChildAdapterPosition(container)
        return index in 0 until columns
    }

    fun configure(grid: VerticalGridView) {
        val density = grid.resources.displayMetrics.density
        grid.setNumColumns(COLUMNS)
        grid.setItemSpacing(16.dp(density))
        grid.setPadding(24.dp(density), 48.dp(density), 24.dp(density), 16.dp(density))
        grid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE)
        grid.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED)
        grid.setWindowAlignmentOffset(-16.dp(density))
        grid.setItemAlignmentOffsetPercent(100f)
        grid.clipToPadding = true
    }

    private fun Int.dp(density: Float) = (this * density).toInt()
}
