/*
 * Renders each Channel as a focusable leanback grid card showing its logo, name and current
 * program title. The view is inflated once in onCreateViewHolder, and every bind looks up its
 * child views again through the binding. Each bind loads the logo with Glide, fills the texts,
 * resets the card to its unfocused look and installs a focus listener that zooms the card and
 * swaps its backgrounds and text colours. Unbinding clears the logo so a recycled card does not
 * briefly show the previous channel.
 */
package com.pridavo.oneplay.adapters.presenters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.ItemChannelSearchTvBinding
import com.pridavo.oneplay.models.Channel

/**
 * Presenter for displaying channels in a TV grid layout (ItemChannelSearchTvBinding style)
 */
class ChannelGridPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        // The view is inflated without attaching it, because the leanback adapter adds the
        // returned view to the parent itself.
        val binding = ItemChannelSearchTvBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Presenter.ViewHolder(binding.root)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // Items that are not a Channel return early and leave the view as it was last bound.
        val channel = item as? Channel ?: return
        // No binding is cached in the holder, so each bind runs the view lookups on the existing
        // view again.
        val binding = ItemChannelSearchTvBinding.bind(viewHolder.view)
        val context = binding.root.context

        // Setup focus effects
        binding.root.setOnFocusChangeListener { _, hasFocus ->
            binding.tvChannelName.isSelected = hasFocus
            // A focused card grows by 8%, so a 200px card appears about 216px wide, and the change
            // is animated over 150 ms.
            val scale = if (hasFocus) 1.08f else 1.0f
            binding.cardContainer.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(150)
                .start()

            // Update card background based on focus
            binding.cardContainer.setBackgroundResource(
                if (hasFocus) R.drawable.bg_channel_card_focused else R.drawable.bg_channel_card
            )

            // Style title container - focused background with dark text when focused, transparent otherwise
            if (hasFocus) {
                // The unfocused branch below must match the reset values set later in bind,
                // otherwise a freshly bound card would look different before its first focus
                // change.
                binding.titleContainer.setBackgroundResource(R.drawable.bg_channel_title_focused)
                binding.tvChannelName.setTextColor(android.graphics.Color.BLACK)
                binding.tvEpgInfo.setTextColor(0xFF333333.toInt())
            } else {
                binding.titleContainer.setBackgroundResource(android.R.color.transparent)
                binding.tvChannelName.setTextColor(android.graphics.Color.WHITE)
                binding.tvEpgInfo.setTextColor(0xFF999999.toInt())
            }
        }

        // Load logo; placeholder is shown when missing or failing
        Glide.with(context)
            .load(channel.logo)
            .fallback(R.drawable.placeholder_poster_tv)
            .error(R.drawable.placeholder_poster_tv)
            .fitCenter()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding.ivChannelLogo)

        // Set texts
        binding.tvChannelName.text = channel.name ?: ""
        // The marquee only scrolls while the view is selected, and the focus listener turns
        // selection on.
        binding.tvChannelName.isSelected = false // Ensure marquee starts properly

        // Reset styling to default (no focus state)
        binding.cardContainer.scaleX = 1.0f
        // Scale is set directly rather than animated because a recycled view may still carry the
        // 1.08 scale from an earlier focus.
        binding.cardContainer.scaleY = 1.0f
        binding.cardContainer.setBackgroundResource(R.drawable.bg_channel_card)
        binding.titleContainer.setBackgroundResource(android.R.color.transparent) // Transparent
        binding.tvChannelName.setTextColor(android.graphics.Color.WHITE)
        binding.tvEpgInfo.setTextColor(0xFF999999.toInt())

        // Set EPG info from the channel's current program
        val currentProgram = channel.currentProgram
        // A missing program and a program without a title both show the same no_information
        // string.
        binding.tvEpgInfo.text = if (currentProgram != null) {
            currentProgram.title ?: context.getString(R.string.no_information)
        } else {
            context.getString(R.string.no_information)
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        // Dropping the drawable lets the old logo be released and keeps it from showing when the
        // view is rebound.
        val binding = ItemChannelSearchTvBinding.bind(viewHolder.view)

        // Clear the logo image
        binding.ivChannelLogo.setImageDrawable(null)
    }
}
