// Stand-in for the program-guide library's class of this name, written from how this project calls it.
package com.dratarel.androidtvprogramguide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.leanback.widget.VerticalGridView

/**
 * The guide's vertical list of channel rows. D-pad moves are first offered to [focusMover] (set by
 * ProgramGuideFragment), which keeps focus at the same time of day between rows and moves the time window;
 * when it answers null the grid's own focus search runs.
 */
class ProgramGuideGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : VerticalGridView(context, attrs, defStyle) {

    internal var focusMover: ((focused: View, direction: Int) -> View?)? = null

    override fun focusSearch(focused: View?, direction: Int): View? =
        focused?.let { focusMover?.invoke(it, direction) } ?: super.focusSearch(focused, direction)
}
