/*
 * Season spinner adapter whose closed-spinner text is coloured by focus. The text starts black
 * when the season dropdown container holds focus and in the secondary colour otherwise, then
 * follows each view's own focus changes. Dropdown rows always use the secondary colour.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.ContentTvShowTvBinding

class SeasonSpinnerAdapter(
    list: List<String>,
    private val binding: ContentTvShowTvBinding,
    context: Context
) : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // super.getView may return a recycled convertView, so the colour and listener are set
        // again on every call.
        val view = super.getView(position, convertView, parent)
        val textView = view.findViewById<TextView>(android.R.id.text1)
        
        // Initial color based on whether the season dropdown container has focus
        val isFocusedInitially = binding.seasonDropdownContainer.hasFocus()
        textView.setTextColor(
            ContextCompat.getColor(
                context,
                if (isFocusedInitially) android.R.color.black else R.color.text_secondary
            )
        )

        // Set a focus listener for this specific item view
        view.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // Focused -> black, unfocused -> text_secondary
            val targetColorRes = if (hasFocus) android.R.color.black else R.color.text_secondary
            textView.setTextColor(ContextCompat.getColor(context, targetColorRes))
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        val textView = view.findViewById<TextView>(android.R.id.text1)
        
        // Set default color for dropdown items
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))

        return view
    }
}
