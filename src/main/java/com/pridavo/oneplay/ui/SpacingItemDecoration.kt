package com.pridavo.oneplay.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps for lists and grids: every item gets half of [spacing] on each side, so neighbours end
 * up [spacing] pixels apart.
 */
class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = spacing / 2
        outRect.set(half, half, spacing - half, spacing - half)
    }
}
