package com.pridavo.navigation.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.annotation.MenuRes
import com.pridavo.oneplay.databinding.ItemNavigationBinding

/**
 * Stand-in for the side menu of the navigation widget library (com.pridavo.navigation), which
 * activity_main_tv names and which is not in this tree.
 *
 * A vertical menu for the TV main screen: a header view, then one row (icon and label) per item of
 * a menu resource. Closed, it shows the icons only; while focus is inside it, it opens and shows
 * the header texts and the labels. Focus entering it lands on the checked item.
 */
class NavigationSlideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val items = mutableMapOf<Int, ItemNavigationBinding>()
    private var headerView: View? = null
    private var checkedItemId = View.NO_ID
    private var onItemSelected: ((MenuItem) -> Unit)? = null

    init {
        orientation = VERTICAL
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
    }

    fun setHeaderView(view: View) {
        headerView?.let(::removeView)
        headerView = view
        addView(view, 0)
        setExpanded(hasFocus())
    }

    fun inflateMenu(@MenuRes menuRes: Int) {
        val menu = PopupMenu(context, this).menu
        MenuInflater(context).inflate(menuRes, menu)
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            val row = ItemNavigationBinding.inflate(LayoutInflater.from(context), this, true)
            row.ivNavigationItemIcon.setImageDrawable(item.icon)
            row.tvNavigationItemLabel.text = item.title
            row.root.setOnClickListener {
                setCheckedItem(item.itemId)
                onItemSelected?.invoke(item)
            }
            row.root.setOnFocusChangeListener { _, _ -> post { setExpanded(hasFocus()) } }
            items[item.itemId] = row
        }
        setExpanded(hasFocus())
    }

    fun setOnItemSelectedListener(listener: (MenuItem) -> Unit) {
        onItemSelected = listener
    }

    /** Marks the item of [itemId] as the current one; an id not in the menu marks none. */
    fun setCheckedItem(itemId: Int) {
        checkedItemId = itemId
        items.forEach { (id, row) -> row.root.isActivated = id == itemId }
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean =
        items[checkedItemId]?.root?.requestFocus() == true ||
            super.onRequestFocusInDescendants(direction, previouslyFocusedRect)

    private fun setExpanded(expanded: Boolean) {
        (headerView as? NavigationSlideHeaderView)?.setExpanded(expanded)
        items.values.forEach { it.tvNavigationItemLabel.visibility = if (expanded) VISIBLE else GONE }
    }
}
