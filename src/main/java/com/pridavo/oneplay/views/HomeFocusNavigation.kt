package com.pridavo.oneplay.views

import android.view.View
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView

/**
 * Detects whether focus sits on the top edge of the home screen: the first shelf of [VerticalGridView],
 * and, when that shelf is a multi-row [HorizontalGridView], an item in its top row.
 */
object HomeFocusNavigation {
    /**
     * Walks up from the focused view to the direct child of the grid (the shelf). An empty adapter
     * counts as the top; a null adapter does not, since null never equals 0.
     */
    fun isAtTopBoundary(grid: VerticalGridView, firstShelfRowCount: Int): Boolean {
        if (!grid.hasFocus()) return false
        if (grid.adapter?.itemCount == 0) return true
        val focus = grid.findFocus() ?: return false
        var shelf: View = focus
        var innerGrid: HorizontalGridView? = null
        while (shelf.parent != grid) {
            if (shelf is HorizontalGridView) {
                innerGrid = shelf
            }
            // Each HorizontalGridView passed overwrites innerGrid, so the one nearest the outer
            // grid is kept.
            shelf = shelf.parent as? View ?: return false
        }
        if (grid.getChildAdapterPosition(shelf) != 0) return false
        if (innerGrid == null) return true
        val item = innerGrid.findContainingItemView(focus) ?: return false
        val index = innerGrid.getChildAdapterPosition(item)
        if (index == RecyclerView.NO_POSITION) return false
        // Items fill each column across the rows first, so with 2 rows positions 0, 2, 4… sit in
        // the top row. Coercing to 1 avoids division by zero.
        return index % firstShelfRowCount.coerceAtLeast(1) == 0
    }
}
