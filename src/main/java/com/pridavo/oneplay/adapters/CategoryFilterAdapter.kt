/*
 * Shows category names as focusable rows for a D-pad list, tinting the focused row's name blue and
 * sending clicks to onCategorySelected. updateCategories swaps the whole list and redraws every
 * row. Each bind attaches fresh focus, click and key listeners tied to that row's item. A right
 * D-pad press on any row goes to onRightKeyPressed instead of moving focus.
 */
package com.pridavo.oneplay.adapters

import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.databinding.ItemCategoryFilterBinding

class CategoryFilterAdapter(
    private val onCategorySelected: (CategoryItem) -> Unit,
    private val onRightKeyPressed: (() -> Unit)? = null
) : RecyclerView.Adapter<CategoryFilterAdapter.CategoryViewHolder>() {

    private var categories: List<CategoryItem> = emptyList()
    private var selectedCategoryId: String? = null

    /**
     * Keeps the given list by reference and rebinds all rows; an empty list simply shows no rows.
     */
    fun updateCategories(newCategories: List<CategoryItem>) {
        categories = newCategories
        notifyDataSetChanged()
    }

    fun updateSelectedCategory(categoryId: String?) {
        selectedCategoryId = categoryId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = ItemCategoryFilterBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = categories[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int = categories.size

    inner class CategoryViewHolder(
        private val binding: ItemCategoryFilterBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs on every bind of a recycled holder, so each listener below replaces the one left by
         * the row's previous item, and the lambdas capture the current category.
         */
        fun bind(category: CategoryItem) {
            binding.tvCategoryName.text = category.name

            // Focus highlight
            binding.root.setOnFocusChangeListener { _, hasFocus ->
                binding.tvCategoryName.setTextColor(
                    if (hasFocus) Color.parseColor("#0078FF")
                    else Color.WHITE
                )
            }

            // Click
            binding.root.setOnClickListener {
                onCategorySelected(category)
            }

            // Right key intercept
            binding.root.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {

                    // Right D-pad only
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        onRightKeyPressed?.invoke()   // fire callback
                        return@setOnKeyListener true  // consume event
                    }
                }
                false
            }
        }
    }
}
