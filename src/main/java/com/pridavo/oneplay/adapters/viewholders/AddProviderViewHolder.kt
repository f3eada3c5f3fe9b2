package com.pridavo.oneplay.adapters.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.databinding.ItemAddProviderTvBinding

class AddProviderViewHolder(
    private val binding: ItemAddProviderTvBinding,
    private val onAddProviderClick: () -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Each bind replaces the listeners rather than adding to them. The click callback is fixed
     * when the holder is built.
     */
    fun bind() {
        binding.root.setOnClickListener {
            onAddProviderClick()
        }

        // Ensure marquee starts properly
        binding.tvAddProviderTitle.isSelected = false
        // This stops a marquee that a recycled view left running. The focus listener then turns it
        // on and off.
        binding.tvAddProviderSubtitle.isSelected = false

        // Add focus change listener
        binding.root.setOnFocusChangeListener { _, hasFocus ->
            // Apply activated state to the root view
            binding.root.isActivated = hasFocus
            
            // Start/stop marquee scrolling on focus
            binding.tvAddProviderTitle.isSelected = hasFocus
            binding.tvAddProviderSubtitle.isSelected = hasFocus
        }
    }
}
