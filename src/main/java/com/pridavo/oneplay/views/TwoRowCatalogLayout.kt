/*
 * Sets up a leanback horizontal grid as two fixed-height rows, with spacing, padding and alignment
 * given in dp and converted with the screen density.
 */
package com.pridavo.oneplay.views

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView

/**
 * Two horizontal rows × N columns tuned for TV D-pad navigation.
 */
object TwoRowCatalogLayout {
    fun configure(grid: HorizontalGridView) {
        val density = grid.resources.displayMetrics.density
        grid.setNumRows(2)
        grid.setRowHeight(190.dp(density))
        grid.setItemSpacing(16.dp(density))
        grid.setPadding(24.dp(density), 48.dp(density), 24.dp(density), 16.dp(density))
        grid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE)
        // With the offset percent disabled, the window alignment uses only the fixed 24dp offset
        // set next.
        grid.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED)
        grid.setWindowAlignmentOffset(24.dp(density))
        grid.setItemAlignmentOffset(0)
        grid.setItemAlignmentOffsetPercent(0f)
        grid.clipToPadding = false
    }

    /**
     * The result is truncated: at density 1.5, 190 gives 285 px.
     */
    private fun Int.dp(density: Float) = (this * density).toInt()
}
