package com.pridavo.oneplay.adapters.viewholders

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.ItemPeopleTvBinding
import com.pridavo.oneplay.models.People

/**
 * A cast or crew member in a movie's or show's cast row. A click opens the person's titles on the
 * people screen of the navigation graph.
 */
class PeopleViewHolder(private val binding: ItemPeopleTvBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(people: People) {
        binding.tvPeopleName.text = people.name
        Glide.with(binding.ivPeopleImage)
            .load(people.image)
            .placeholder(R.drawable.notfound)
            .fallback(R.drawable.notfound)
            .error(R.drawable.notfound)
            .centerCrop()
            .into(binding.ivPeopleImage)

        binding.root.applyTvFocusAnimation()
        // The listener captures this bind's person, so a recycled card opens the one it shows.
        binding.root.setOnClickListener {
            it.navigateTo(R.id.people, bundleOf("id" to people.id, "name" to people.name, "image" to people.image))
        }
    }
}
