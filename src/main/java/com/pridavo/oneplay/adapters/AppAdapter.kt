package com.pridavo.oneplay.adapters

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.adapters.viewholders.CategoryViewHolder
import com.pridavo.oneplay.adapters.viewholders.ChannelViewHolder
import com.pridavo.oneplay.adapters.viewholders.CustomProviderViewHolder
import com.pridavo.oneplay.adapters.viewholders.EpisodeViewHolder
import com.pridavo.oneplay.adapters.viewholders.MovieViewHolder
import com.pridavo.oneplay.adapters.viewholders.PeopleViewHolder
import com.pridavo.oneplay.adapters.viewholders.TvShowViewHolder
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.databinding.ContentCategorySwiperMobileBinding
import com.pridavo.oneplay.databinding.ItemCategoryLeanbackTvBinding
import com.pridavo.oneplay.databinding.ItemCategoryMobileBinding
import com.pridavo.oneplay.databinding.ItemCategoryTvBinding
import com.pridavo.oneplay.databinding.ItemChannelHomeMobileBinding
import com.pridavo.oneplay.databinding.ItemChannelMobileBinding
import com.pridavo.oneplay.databinding.ItemChannelTvBinding
import com.pridavo.oneplay.databinding.ItemCustomProviderMobileBinding
import com.pridavo.oneplay.databinding.ItemCustomProviderTvBinding
import com.pridavo.oneplay.databinding.ItemEpisodeContinueWatchingTvBinding
import com.pridavo.oneplay.databinding.ItemEpisodeHomeMobileBinding
import com.pridavo.oneplay.databinding.ItemEpisodeMobileBinding
import com.pridavo.oneplay.databinding.ItemEpisodeTvBinding
import com.pridavo.oneplay.databinding.ItemLoadingBinding
import com.pridavo.oneplay.databinding.ItemMovieContinueWatchingTvBinding
import com.pridavo.oneplay.databinding.ItemMovieGridTvBinding
import com.pridavo.oneplay.databinding.ItemMovieHomeMobileBinding
import com.pridavo.oneplay.databinding.ItemMovieMobileBinding
import com.pridavo.oneplay.databinding.ItemPeopleTvBinding
import com.pridavo.oneplay.databinding.ItemTvShowGridBinding
import com.pridavo.oneplay.databinding.ItemTvShowHomeMobileBinding
import com.pridavo.oneplay.databinding.ItemTvShowMobileBinding
import com.pridavo.oneplay.models.Category
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.People
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.DeviceTypeDetector

/**
 * The one list adapter of the app: each item names its row layout through [Item.itemType], and the
 * view type of a row is that Type's ordinal. A paging loader row can follow the items
 * ([setLoading]), and the nested rows of category shelves keep their scroll state across rebinds
 * and views ([onSaveInstanceState], [clearState]).
 */
class AppAdapter(
    private val onCustomProviderClick: (CustomProvider) -> Unit = {},
    private val onEditProviderClick: (CustomProvider) -> Unit = {},
    private val onDeleteProviderClick: (CustomProvider) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Anything the adapter can show; itemType must be set before the item is submitted. */
    interface Item {
        var itemType: Type
    }

    /**
     * Row layouts. HEADER only names a full-width row for span lookups; no item of this adapter
     * carries it.
     */
    enum class Type {
        MOVIE_MOBILE_ITEM,
        MOVIE_GRID_TV_ITEM,
        MOVIE_HOME_MOBILE_ITEM,
        MOVIE_CONTINUE_WATCHING_TV_ITEM,

        TV_SHOW_MOBILE_ITEM,
        TV_SHOW_GRID_TV_ITEM,
        TV_SHOW_HOME_MOBILE_ITEM,

        EPISODE_TV_ITEM,
        EPISODE_MOBILE_ITEM,
        EPISODE_HOME_MOBILE_ITEM,
        EPISODE_CONTINUE_WATCHING_TV_ITEM,

        CHANNEL_MOBILE_ITEM,
        CHANNEL_GRID_TV_ITEM,
        CHANNEL_HOME_MOBILE_ITEM,

        CATEGORY_TV_ITEM,
        CATEGORY_TV_LEANBACK_ITEM,
        CATEGORY_MOBILE_ITEM,
        CATEGORY_MOBILE_SWIPER,

        PEOPLE_TV_ITEM,
        CUSTOM_PROVIDER_TV_ITEM,

        LOADING_ITEM,
        HEADER,
    }

    /** The submitted items, without the loader row. */
    var items: List<Item> = emptyList()
        private set

    private var loading = false
    private var onLoadMoreListener: (() -> Unit)? = null
    private var channelsList: ArrayList<Channel>? = null

    /** Nested row states of category shelves, keyed by category name. */
    private val states = mutableMapOf<String, Parcelable?>()

    /**
     * Replaces the items. Entries that are no [Item] are left out. Rows are matched by their id (a
     * category by its name), so a new page or a reloaded list only inserts, removes or rebinds
     * rows, and focus stays where it was.
     */
    fun submitList(list: List<Any>) {
        val old = items
        val new = list.filterIsInstance<Item>()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val oldItem = old[oldPosition]
                val newItem = new[newPosition]
                if (oldItem === newItem || oldItem == newItem) return true
                val key = oldItem.key()
                return key != null && oldItem::class == newItem::class && key == newItem.key()
            }
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                old[oldPosition] === new[newPosition] || old[oldPosition] == new[newPosition]
            // A payload makes the item animator rebind the same holder instead of cross-fading a
            // new one, so a focused row keeps its focus.
            override fun getChangePayload(oldPosition: Int, newPosition: Int): Any = Unit
        }, false)
        items = new
        diff.dispatchUpdatesTo(this)
    }

    /** The listener runs when the last item is bound and no page is loading; null stops paging. */
    fun setOnLoadMoreListener(listener: (() -> Unit)?) {
        onLoadMoreListener = listener
    }

    /** Shows or hides the loader row after the items. */
    fun setLoading(isLoading: Boolean) {
        if (loading == isLoading) return
        loading = isLoading
        if (isLoading) notifyItemInserted(items.size) else notifyItemRemoved(items.size)
    }

    fun isLoading(): Boolean = loading

    /** The channel list handed to the player from channel rows, for zapping. */
    fun setChannelsList(channels: ArrayList<Channel>) {
        channelsList = channels
    }

    /** Keeps the nested row state of every category shelf shown in [recyclerView]. */
    fun onSaveInstanceState(recyclerView: RecyclerView) {
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (holder is CategoryViewHolder) saveState(holder)
        }
    }

    /** Forgets the saved nested row states, e.g. when a new list is loaded. */
    fun clearState() {
        states.clear()
    }

    override fun getItemCount(): Int = items.size + if (loading) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (position >= items.size) Type.LOADING_ITEM.ordinal else items[position].itemType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (Type.entries[viewType]) {
            Type.MOVIE_MOBILE_ITEM -> MovieViewHolder(ItemMovieMobileBinding.inflate(inflater, parent, false))
            Type.MOVIE_GRID_TV_ITEM -> MovieViewHolder(ItemMovieGridTvBinding.inflate(inflater, parent, false))
            Type.MOVIE_HOME_MOBILE_ITEM -> MovieViewHolder(ItemMovieHomeMobileBinding.inflate(inflater, parent, false))
            Type.MOVIE_CONTINUE_WATCHING_TV_ITEM -> MovieViewHolder(ItemMovieContinueWatchingTvBinding.inflate(inflater, parent, false))

            Type.TV_SHOW_MOBILE_ITEM -> TvShowViewHolder(ItemTvShowMobileBinding.inflate(inflater, parent, false))
            Type.TV_SHOW_GRID_TV_ITEM -> TvShowViewHolder(ItemTvShowGridBinding.inflate(inflater, parent, false))
            Type.TV_SHOW_HOME_MOBILE_ITEM -> TvShowViewHolder(ItemTvShowHomeMobileBinding.inflate(inflater, parent, false))

            Type.EPISODE_TV_ITEM -> EpisodeViewHolder(ItemEpisodeTvBinding.inflate(inflater, parent, false))
            Type.EPISODE_MOBILE_ITEM -> EpisodeViewHolder(ItemEpisodeMobileBinding.inflate(inflater, parent, false))
            Type.EPISODE_HOME_MOBILE_ITEM -> EpisodeViewHolder(ItemEpisodeHomeMobileBinding.inflate(inflater, parent, false))
            Type.EPISODE_CONTINUE_WATCHING_TV_ITEM -> EpisodeViewHolder(ItemEpisodeContinueWatchingTvBinding.inflate(inflater, parent, false))

            Type.CHANNEL_MOBILE_ITEM -> ChannelViewHolder(ItemChannelMobileBinding.inflate(inflater, parent, false))
            Type.CHANNEL_GRID_TV_ITEM -> ChannelViewHolder(ItemChannelTvBinding.inflate(inflater, parent, false))
            Type.CHANNEL_HOME_MOBILE_ITEM -> ChannelViewHolder(ItemChannelHomeMobileBinding.inflate(inflater, parent, false))

            Type.CATEGORY_TV_ITEM -> CategoryViewHolder(ItemCategoryTvBinding.inflate(inflater, parent, false))
            Type.CATEGORY_TV_LEANBACK_ITEM -> CategoryViewHolder(ItemCategoryLeanbackTvBinding.inflate(inflater, parent, false))
            Type.CATEGORY_MOBILE_ITEM -> CategoryViewHolder(ItemCategoryMobileBinding.inflate(inflater, parent, false))
            Type.CATEGORY_MOBILE_SWIPER -> CategoryViewHolder(ContentCategorySwiperMobileBinding.inflate(inflater, parent, false))

            Type.PEOPLE_TV_ITEM -> PeopleViewHolder(ItemPeopleTvBinding.inflate(inflater, parent, false))
            // One provider type for both faces: touch devices get the mobile card.
            Type.CUSTOM_PROVIDER_TV_ITEM -> CustomProviderViewHolder(
                if (DeviceTypeDetector.isMobile(parent.context) || DeviceTypeDetector.isTablet(parent.context)) {
                    ItemCustomProviderMobileBinding.inflate(inflater, parent, false)
                } else {
                    ItemCustomProviderTvBinding.inflate(inflater, parent, false)
                },
                onCustomProviderClick,
                onEditProviderClick,
                onDeleteProviderClick
            )

            Type.LOADING_ITEM -> LoadingViewHolder(ItemLoadingBinding.inflate(inflater, parent, false))
            Type.HEADER -> throw IllegalArgumentException("No row layout for ${Type.HEADER}")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position)
        when (holder) {
            is MovieViewHolder -> holder.bind(item as Movie)
            is TvShowViewHolder -> holder.bind(item as TvShow)
            is EpisodeViewHolder -> holder.bind(item as Episode)
            is ChannelViewHolder -> holder.bind(item as Channel, channelsList)
            is CategoryViewHolder -> (item as Category).let { holder.bind(it, states[it.name]) }
            is PeopleViewHolder -> holder.bind(item as People)
            is CustomProviderViewHolder -> holder.bind(item as CustomProvider)
        }

        // Paging: the last item asks for the next page, after the bind pass is over.
        if (position == items.size - 1 && !loading && onLoadMoreListener != null) {
            holder.itemView.post { if (!loading) onLoadMoreListener?.invoke() }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is CategoryViewHolder) saveState(holder)
        super.onViewRecycled(holder)
    }

    private fun Item.key(): String? = when (this) {
        is Movie -> id
        is TvShow -> id
        is Episode -> id
        is Channel -> id
        is Category -> name
        else -> null
    }

    private fun saveState(holder: CategoryViewHolder) {
        val name = holder.categoryName ?: return
        states[name] = holder.saveState()
    }

    private class LoadingViewHolder(binding: ItemLoadingBinding) : RecyclerView.ViewHolder(binding.root)
}
