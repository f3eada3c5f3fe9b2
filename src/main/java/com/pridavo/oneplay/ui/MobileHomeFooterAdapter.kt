/*
 * Renders at most one row, a centered line stating how many titles are in the local library.
 * Callers push the count through update, which redraws the whole adapter. Binding formats the
 * number with the default locale's digit grouping.
 */
package com.pridavo.oneplay.ui

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.NumberFormat

class MobileHomeFooterAdapter : RecyclerView.Adapter<MobileHomeFooterAdapter.Holder>() {
    private var count: Int = 0

    fun update(value: Int) {
        count = value
        notifyDataSetChanged()
    }

    /**
     * Counts of zero or below hide the row entirely.
     */
    override fun getItemCount(): Int = if (count > 0) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textSize = 12f
            setTextColor(0xFF96A1B0.toInt())
            gravity = Gravity.CENTER
            // Converts dp to pixels and truncates; for example, at density 2.75, 24dp becomes 66px
            // and 42dp becomes 115px.
            val density = resources.displayMetrics.density
            val horizontalPadding = (24f * density).toInt()
            val topPadding = (10f * density).toInt()
            val bottomPadding = (42f * density).toInt()
            setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding)
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // For example, a count of 12345 in a US locale reads "12,345 titles in your local
        // library".
        holder.label.text = "${NumberFormat.getIntegerInstance().format(count)} titles in your local library"
    }

    class Holder(val label: TextView) : RecyclerView.ViewHolder(label)
}
