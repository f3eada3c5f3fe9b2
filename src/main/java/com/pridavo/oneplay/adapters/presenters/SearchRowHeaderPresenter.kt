/*
 * Supplies leanback row headers from a custom layout that adds a count label next to the title.
 * Each bind hides the count, and callers show it afterwards through updateCount on the holder.
 */
package com.pridavo.oneplay.adapters.presenters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter
import com.pridavo.oneplay.R

class SearchRowHeaderPresenter : RowHeaderPresenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_row_header, parent, false)
        // Returning the nested ViewHolder is what makes the cast in onBindViewHolder hold for
        // views created here.
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        super.onBindViewHolder(viewHolder, item)

        // Initially hide the count
        val vh = viewHolder as ViewHolder
        // The count starts hidden on every bind so a recycled header never keeps another row's
        // count.
        vh.countView.visibility = View.GONE
    }

    class ViewHolder(view: View) : RowHeaderPresenter.ViewHolder(view) {
        val countView: TextView = view.findViewById(R.id.tv_row_header_count)

        fun updateCount(current: Int, total: Int) {
            // A total of zero or less hides the label; updateCount(3, 10) shows "3 / 10", and
            // current is not checked against total.
            if (total <= 0) {
                countView.visibility = View.GONE
            } else {
                countView.text = "$current / $total"
                countView.visibility = View.VISIBLE
            }
        }
    }
}
