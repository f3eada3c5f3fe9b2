package com.pridavo.navigation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children

/**
 * Stand-in for the header view of the navigation widget library (com.pridavo.navigation), which
 * content_header_menu_main_tv names and which is not in this tree.
 *
 * Holds the header's icon, subtitle and title; the texts show only while the menu is open.
 */
class NavigationSlideHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setExpanded(expanded: Boolean) {
        children.filterIsInstance<TextView>().forEach { it.visibility = if (expanded) VISIBLE else GONE }
    }
}
