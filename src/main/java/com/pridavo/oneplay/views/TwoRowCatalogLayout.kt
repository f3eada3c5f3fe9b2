package com.pridavo.oneplay.views

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView

/**
 * Two horizontal rows × N columns tuned for TV D-pad navigation.
 */
object TwoRowCatalogLayout {
    fun configure(grid: HorizontalGridView) {
        val spe = grid.resources.displayMetrics.density
        grid.setNumRows(2)
        grid.setRowHeight(190.dp(spe))
        grid.setItemSpacing(16.dp(spe))
        grid.setPadding(24.dp(spe), 48.dp(spe), 24.dp(spe), 16.dp(spe))
        // Percent alignment is disabled so the fixed 24dp offset from the low edge applies.
        grid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE)
        grid.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED)
        grid.setWindowAlignmentOffset(24.dp(spe))
        grid.setItemAlignmentOffset(0)
        grid.setItemAlignmentOffsetPercent(0f)
        // Lets items draw into the padding while scrolling instead of being cut at it.
        grid.clipToPadding = false
    }

    /**
     * Truncates toward zero, as in the other layouts.
     */
    private fun Int.dp(spe: Float) = (this * spe).toInt()
}
