/*
 * Lists phone search results of three kinds in one list, with each kind using its own row layout.
 * The view type is chosen from the wrapper class. The holder keeps a plain ViewBinding, and
 * binding picks its fields by the binding's class, which the view type already fixed. DiffCallback
 * matches rows by kind and id, so a new result set only moves, inserts or rebinds rows.
 */
package com.pridavo.oneplay.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.viewholders.loadPoster
import com.pridavo.oneplay.databinding.ItemSearchChannelMobileBinding
import com.pridavo.oneplay.databinding.ItemSearchMovieMobileBinding
import com.pridavo.oneplay.databinding.ItemSearchResultMobileBinding
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.format

/**
 * The result list of the phone search: one row per movie, TV show or live channel, each with its
 * poster or logo, its title and what kind of result it is. A tap hands the item to [onItemClick].
 */
class SearchMobileAdapter(
    private val onItemClick: (SearchResultItem) -> Unit
) : ListAdapter<SearchMobileAdapter.SearchResultItem, SearchMobileAdapter.ViewHolder>(DiffCallback) {

    /** A search result tagged with its kind, so one list can hold all three. */
    sealed class SearchResultItem {
        /**
         * Data classes give the equals that areContentsTheSame relies on.
         */
        data class MovieItem(val movie: Movie) : SearchResultItem()
        data class TvShowItem(val tvShow: TvShow) : SearchResultItem()
        data class ChannelItem(val channel: Channel) : SearchResultItem()
    }

    /**
     * The binding is kept as its base type; onBindViewHolder casts it by its concrete class.
     */
    class ViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The when is exhaustive over the sealed class, so every item maps to one of the three types.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is SearchResultItem.MovieItem -> TYPE_MOVIE
        is SearchResultItem.TvShowItem -> TYPE_TV_SHOW
        is SearchResultItem.ChannelItem -> TYPE_CHANNEL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(
            when (viewType) {
                // A TV show uses the general result layout, which alone has a description field.
                TYPE_MOVIE -> ItemSearchMovieMobileBinding.inflate(inflater, parent, false)
                TYPE_TV_SHOW -> ItemSearchResultMobileBinding.inflate(inflater, parent, false)
                else -> ItemSearchChannelMobileBinding.inflate(inflater, parent, false)
            }
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val context = holder.itemView.context
        // Each branch casts the item to its wrapper. This holds because the layout was picked from
        // the same item's view type.
        when (val binding = holder.binding) {
            is ItemSearchMovieMobileBinding -> {
                val movie = (item as SearchResultItem.MovieItem).movie
                binding.ivPoster.loadPoster(movie.poster)
                binding.tvTitle.text = movie.title
                // e.g. "Movie • 2019"; without a release date just "Movie".
                binding.tvType.text = listOfNotNull(
                    context.getString(R.string.search_type_movie),
                    movie.released?.format("yyyy")
                ).joinToString(" • ")
            }
            is ItemSearchResultMobileBinding -> {
                val tvShow = (item as SearchResultItem.TvShowItem).tvShow
                binding.ivPoster.loadPoster(tvShow.poster)
                binding.tvTitle.text = tvShow.title
                binding.tvType.text = listOfNotNull(
                    context.getString(R.string.search_type_tv_show),
                    tvShow.released?.format("yyyy")
                ).joinToString(" • ")
                // A show without an overview gets an empty string, which clears text left from a
                // recycled row.
                binding.tvDescription.text = tvShow.overview.orEmpty()
            }
            is ItemSearchChannelMobileBinding -> {
                val channel = (item as SearchResultItem.ChannelItem).channel
                // Glide loads the logo into the view. The placeholder shows while loading and also
                // when the load fails, and fitCenter keeps the whole logo visible.
                Glide.with(binding.ivLogo)
                    .load(channel.logo)
                    .placeholder(R.drawable.ic_channel_placeholder)
                    .error(R.drawable.ic_channel_placeholder)
                    .fitCenter()
                    .into(binding.ivLogo)
                binding.tvTitle.text = channel.name
                // The programme on air, when the guide knows it: "Live TV • Evening News".
                binding.tvType.text = listOfNotNull(
                    context.getString(R.string.search_live_tv),
                    channel.currentProgram?.title
                ).joinToString(" • ")
            }
        }
        // The listener is set on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    private object DiffCallback : DiffUtil.ItemCallback<SearchResultItem>() {
        /**
         * Items count as the same only when they are the same kind with equal ids. A movie and a
         * show never match, even with equal ids.
         */
        override fun areItemsTheSame(oldItem: SearchResultItem, newItem: SearchResultItem): Boolean =
            when {
                oldItem is SearchResultItem.MovieItem && newItem is SearchResultItem.MovieItem -> oldItem.movie.id == newItem.movie.id
                oldItem is SearchResultItem.TvShowItem && newItem is SearchResultItem.TvShowItem -> oldItem.tvShow.id == newItem.tvShow.id
                oldItem is SearchResultItem.ChannelItem && newItem is SearchResultItem.ChannelItem -> oldItem.channel.id == newItem.channel.id
                else -> false
            }

        /**
         * Relies on data class equality, which compares the wrapped movie, show or channel by its
         * own equals.
         */
        override fun areContentsTheSame(oldItem: SearchResultItem, newItem: SearchResultItem): Boolean =
            oldItem == newItem
    }

    private companion object {
        /**
         * Used only as view types; 0 to 2 keep the three layouts apart.
         */
        const val TYPE_MOVIE = 0
        const val TYPE_TV_SHOW = 1
        const val TYPE_CHANNEL = 2
    }
}
