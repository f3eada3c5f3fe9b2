/*
 * Builds the mobile library screen's look in code. Shared colors, a dp converter and rounded panel
 * drawables feed the text and surface helpers. attachBrowser moves the drawer's first child into a
 * vertical column, under a header that holds a category selector, a title and a search entry that
 * opens SearchMobileActivity. Tapping the selector calls showCategories, which shows a bottom
 * sheet with a list you can filter; picking an item relabels the selector and then passes the item
 * to the caller's onSelect. The category list and current selection are read through lambdas on
 * each tap, so they follow the caller's latest state.
 */
package com.pridavo.oneplay.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.widget.doAfterTextChanged
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pridavo.oneplay.activities.SearchMobileActivity
import com.pridavo.oneplay.adapters.CategoryItem

object MobileLibraryDesign {
    val background = Color.rgb(14, 16, 20)
    val panel = Color.rgb(26, 29, 36)
    val blue = Color.rgb(51, 125, 255)
    val muted = Color.rgb(150, 161, 176)

    /**
     * Converts dp to pixels and truncates toward zero; for example, 14 at density 2.75 is 38.5 and
     * becomes 38.
     */
    fun dp(context: Context, value: Int) = (value * context.resources.displayMetrics.density).toInt()

    /**
     * The radius is in dp. The 1dp border is white at alpha 20 of 255, so it shows only as a faint
     * edge on the dark panels.
     */
    fun surface(
        context: Context,
        color: Int = panel,
        radius: Int = 14,
    ) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dp(context, radius).toFloat()
        setStroke(dp(context, 1), Color.argb(20, 255, 255, 255))
    }

    /**
     * The size is applied as textSize, which is in sp. When bold is set, the view keeps its
     * current typeface family and only adds the bold style.
     */
    fun text(
        context: Context,
        value: String,
        size: Float,
        bold: Boolean = false,
    ) = TextView(context).apply {
        text = value
        textSize = size
        setTextColor(Color.WHITE)
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }

    // Moves the drawer's main content below a header with the category selector and search entry.
    fun attachBrowser(
        root: DrawerLayout,
        title: String,
        allTitle: String,
        categories: () -> List<CategoryItem>,
        selected: () -> String,
        onSelect: (CategoryItem) -> Unit,
    ): TextView {
        val context = root.context
        // The drawer's main content is taken as child 0. It is removed first because a view can
        // have only one parent before it is added to the new column.
        val content = root.getChildAt(0)
        root.removeView(content)
        val browser = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(MobileLibraryDesign.background)
        }
        // Inserting at index 0 keeps the new column in the main-content slot, ahead of any drawer
        // children that follow; -1 is MATCH_PARENT.
        root.addView(browser, 0, DrawerLayout.LayoutParams(-1, -1))

        val header = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(context, 20), dp(context, 12), dp(context, 20), dp(context, 12))
        }
        // In portrait the label shows the current category on a second line. The click handler
        // below rebuilds the same two formats after a pick.
        val selector = text(context, "Categories  ▾\n$allTitle", 17f, true).apply {
            background = surface(context, Color.rgb(15, 71, 184), 16)
            setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16))
            isClickable = true
            isFocusable = true
            contentDescription = "Choose or search categories"
        }
        header.addView(selector, LinearLayout.LayoutParams(-1, -2))
        header.addView(
            text(context, title, 28f, true),
            LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(context, 20) },
        )
        val search = text(context, "⌕  Search your library", 16f).apply {
            setTextColor(muted)
            background = surface(context)
            setPadding(dp(context, 14), dp(context, 14), dp(context, 14), dp(context, 14))
            // The scope extra comes from the exact title: "Movies" gives "MOVIES", "TV Shows"
            // gives "TV_SHOWS", and any other title puts a null extra. The category is read
            // through selected() at tap time, not when the view is built.
            setOnClickListener {
                context.startActivity(
                    Intent(context, SearchMobileActivity::class.java).putExtra(
                        "library_scope",
                        when (title) {
                            "Movies" -> "MOVIES"
                            "TV Shows" -> "TV_SHOWS"
                            else -> null
                        },
                    )
                        .putExtra("library_category", selected()),
                )
            }
            isFocusable = true
        }
        header.addView(
            search,
            LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(context, 14) },
        )
        // In landscape the header shrinks to a one-line selector. Child 1 is the large title added
        // above; it and the search entry are hidden, and the padding is tightened.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            header.getChildAt(1).visibility = View.GONE
            search.visibility = View.GONE
            selector.text = "Categories  ▾  ·  $allTitle"
            selector.setPadding(dp(context, 16), dp(context, 10), dp(context, 16), dp(context, 10))
            header.setPadding(dp(context, 20), dp(context, 6), dp(context, 20), dp(context, 6))
        }
        browser.addView(header)
        // A height of 0 with weight 1 lets the original content fill whatever height the header
        // leaves.
        browser.addView(content, LinearLayout.LayoutParams(-1, 0, 1f))
        // The label format is chosen by the orientation at the moment of the pick. The selector is
        // relabeled before onSelect runs.
        selector.setOnClickListener {
            showCategories(context, categories(), selected()) {
                selector.text =
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        "Categories  ▾  ·  ${it.name}"
                    } else {
                        "Categories  ▾\n${it.name}"
                    }
                onSelect(it)
            }
        }
        // The selector is returned so the caller can relabel it directly.
        return selector
    }

    /**
     * Shows items in a bottom sheet, filtered by a search field. The selected id marks the current
     * item with a checkmark.
     */
    fun showCategories(
        context: Context,
        items: List<CategoryItem>,
        selected: String?,
        onSelect: (CategoryItem) -> Unit,
    ) {
        val dialog = BottomSheetDialog(context)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(MobileLibraryDesign.background)
            setPadding(dp(context, 20), dp(context, 24), dp(context, 20), dp(context, 20))
        }
        layout.addView(text(context, "Categories", 24f, true))
        val input = EditText(context).apply {
            hint = "Find category"
            setTextColor(Color.WHITE)
            setHintTextColor(muted)
            isSingleLine = true
        }
        layout.addView(input, LinearLayout.LayoutParams(-1, dp(context, 56)))
        val list = ListView(context).apply { divider = null }
        layout.addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
        // visible always holds the list the current adapter shows, so click positions index the
        // same filtered items.
        var visible = items
        fun update() {
            // The match is a case-insensitive substring test, so an empty query keeps every item.
            visible = items.filter { it.name.contains(input.text.toString(), true) }
            // A new adapter is built on each text change, which rebuilds the whole list.
            list.adapter = object : ArrayAdapter<CategoryItem>(
                context,
                android.R.layout.simple_list_item_1,
                visible,
            ) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent) as TextView
                    val item = getItem(position)!!
                    // An item gets a checkmark when its id equals selected, or when its id is
                    // empty and selected is null or empty. The highlighted background below needs
                    // an exact id match, so an empty-id item with a null selection is checked but
                    // keeps the plain background.
                    view.text = (
                        if (item.id == selected || (item.id.isEmpty() && selected.isNullOrEmpty())) {
                            "✓  "
                        } else {
                            ""
                        }
                        ) + item.name
                    view.setTextColor(Color.WHITE)
                    view.minHeight = dp(context, 52)
                    view.maxLines = 3
                    view.background = surface(context, if (item.id == selected) panel else background)
                    return view
                }
            }
        }
        input.doAfterTextChanged { update() }
        // The callback runs before the sheet is dismissed.
        list.setOnItemClickListener { _, _, index, _ ->
            onSelect(visible[index])
            dialog.dismiss()
        }
        update()
        dialog.setContentView(layout)
        // layoutParams is read only after setContentView has attached the layout. The sheet is
        // fixed at 75% of screen height; for example, 2400 px gives 1800.
        layout.layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.75).toInt()
        // Expanding on show makes the full-height sheet open at once instead of starting in the
        // collapsed peek state.
        dialog.setOnShowListener {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        dialog.show()
    }
}
