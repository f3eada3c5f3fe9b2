package com.pridavo.oneplay.adapters.viewholders

import android.graphics.drawable.GradientDrawable
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.ItemGenreGridTvBinding
import com.pridavo.oneplay.models.Genre

/**
 * Only ItemGenreGridTvBinding is rendered; other bindings get no content.
 */
class GenreViewHolder(private val _binding: ViewBinding) : RecyclerView.ViewHolder(_binding.root) {
    private lateinit var genre: Genre

    fun bind(genre: Genre) {
        // Must be set before displayGridTvItem, which reads genre.name.
        this.genre = genre

        when (_binding) {
            is ItemGenreGridTvBinding -> {
                displayGridTvItem(_binding)
            }
        }
    }

    private fun displayGridTvItem(binding: ItemGenreGridTvBinding) {
        val cardView = binding.root

        val context = cardView.context
        val colors = context.resources.getIntArray(R.array.genres)

        // Tint the card background with a color picked by position,
        // only if the background is a GradientDrawable.
        (cardView.background?.mutate() as? GradientDrawable)
            ?.apply {
                // Colors cycle by adapter position: with 5 colors, position 7 gets colors[2].
                setColor(colors[bindingAdapterPosition % colors.size])
            }
        // An empty listener makes the card clickable without an action.
        cardView.setOnClickListener { }
        cardView.setOnFocusChangeListener { _, hasFocus ->
            // Use a grow (zoom_in) animation when focused and a shrink
            // (zoom_out) animation when focus is lost.
            val anim = if (hasFocus) {
                AnimationUtils.loadAnimation(cardView.context, R.anim.zoom_in)
            } else {
                AnimationUtils.loadAnimation(cardView.context, R.anim.zoom_out)
            }
            // fillAfter keeps the zoomed size after the animation until the zoom_out on focus
            // loss.
            binding.root.startAnimation(anim.apply { fillAfter = true })
        }

        binding.tvGenreName.text = genre.name
    }
}
