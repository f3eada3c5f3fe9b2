package com.pridavo.oneplay.adapters.viewholders

import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.databinding.ContentCategorySwiperMobileBinding
import com.pridavo.oneplay.databinding.ItemCategoryLeanbackTvBinding
import com.pridavo.oneplay.databinding.ItemCategoryMobileBinding
import com.pridavo.oneplay.databinding.ItemCategoryTvBinding
import com.pridavo.oneplay.fragments.home.HomeMobileFragment
import com.pridavo.oneplay.models.Category
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.ui.SpacingItemDecoration
import com.pridavo.oneplay.utils.format

/**
 * A home screen shelf: a titled row of items (TV, TV leanback or phone), or the phone hero card of
 * the "Featured" category. The row has its own AppAdapter, kept for the holder's life.
 */
class CategoryViewHolder(private val _binding: ViewBinding) : RecyclerView.ViewHolder(_binding.root) {

    private val rowAdapter = AppAdapter()

    /** The nested row, null for the hero card. */
    private val row: RecyclerView? = when (_binding) {
        is ItemCategoryTvBinding -> _binding.hgvCategory
        is ItemCategoryLeanbackTvBinding -> _binding.hgvLeanbackCategory
        is ItemCategoryMobileBinding -> _binding.rvCategoryMobile.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        else -> null
    }

    /** The name of the bound category; the adapter keys the saved row state with it. */
    var categoryName: String? = null
        private set

    init {
        row?.adapter = rowAdapter
    }

    /**
     * [state] is the row state saved for this category, null to start at the first item. A holder
     * bound again to the same category keeps its row where it is.
     */
    fun bind(category: Category, state: Parcelable?) {
        val sameCategory = categoryName == category.name
        categoryName = category.name

        when (_binding) {
            is ItemCategoryTvBinding -> bindTvRow(_binding.tvCategoryTitle, _binding.hgvCategory, category)
            is ItemCategoryLeanbackTvBinding -> bindTvRow(_binding.tvCategoryTitle, _binding.hgvLeanbackCategory, category)
            is ItemCategoryMobileBinding -> bindMobileRow(_binding, category)
            is ContentCategorySwiperMobileBinding -> bindHero(_binding, category)
        }

        row?.let { row ->
            // Channel cards hand the channels of their shelf to the player.
            rowAdapter.setChannelsList(ArrayList(category.list.filterIsInstance<Channel>()))
            rowAdapter.submitList(category.list)
            when {
                sameCategory -> {}
                state != null -> row.layoutManager?.onRestoreInstanceState(state)
                else -> row.scrollToPosition(0)
            }
        }
    }

    fun saveState(): Parcelable? = row?.layoutManager?.onSaveInstanceState()

    private fun bindTvRow(title: TextView, grid: HorizontalGridView, category: Category) {
        title.text = category.name
        // rowCount 2 makes a two-row shelf.
        grid.setNumRows(category.rowCount)
        grid.setItemSpacing(category.itemSpacing)
    }

    private fun bindMobileRow(binding: ItemCategoryMobileBinding, category: Category) {
        binding.tvCategoryTitle.text = category.name
        binding.tvCategorySubtitle.visibility = View.GONE
        if (binding.rvCategoryMobile.itemDecorationCount == 0) {
            binding.rvCategoryMobile.addItemDecoration(SpacingItemDecoration(category.itemSpacing))
        }

        // "View all" leads to the tab of the shelf's kind of content; mixed or other shelves have
        // none.
        val target = when (category.list.firstOrNull()) {
            is Movie -> R.id.navigation_movies
            is TvShow -> R.id.navigation_tv_shows
            is Channel -> R.id.navigation_live
            else -> null
        }
        binding.btnCategoryViewAll.text = "View all"
        binding.btnCategoryViewAll.visibility = if (target != null) View.VISIBLE else View.GONE
        binding.btnCategoryViewAll.setOnClickListener { view -> target?.let { view.navigateTo(it, bundleOf()) } }
    }

    /** The hero card shows the first featured movie or show and sets the home backdrop. */
    private fun bindHero(binding: ContentCategorySwiperMobileBinding, category: Category) {
        val item = category.list.firstOrNull()
        val movie = item as? Movie
        val tvShow = item as? TvShow
        if (movie == null && tvShow == null) {
            binding.root.visibility = View.GONE
            return
        }
        binding.root.visibility = View.VISIBLE

        val banner = movie?.banner ?: tvShow?.banner
        val rating = movie?.rating ?: tvShow?.rating
        val quality = movie?.quality ?: tvShow?.quality
        val overview = movie?.overview ?: tvShow?.overview
        val isAdult = movie?.isAdult ?: false

        Glide.with(binding.ivSwiperBackdropMobile)
            .load(banner ?: movie?.poster ?: tvShow?.poster)
            .error(R.drawable.backdrop_fallback)
            .fallback(R.drawable.backdrop_fallback)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(binding.ivSwiperBackdropMobile)
        (binding.root.currentFragment() as? HomeMobileFragment)?.updateBackground(banner)

        binding.tvSwiperTitleMobile.text = movie?.title ?: tvShow?.title
        binding.tvSwiperOverviewMobile.text = overview ?: ""
        binding.tvSwiperReleasedMobile.text = (movie?.released ?: tvShow?.released)?.format("yyyy") ?: ""
        binding.tvSwiperRatingMobile.text = rating?.let { String.format("%.1f", it) } ?: ""
        binding.ivSwiperRatingIconMobile.visibility = if (rating != null) View.VISIBLE else View.GONE
        binding.tvSwiperQualityMobile.text = quality ?: ""
        binding.tvSwiperQualityMobile.visibility = if (quality.isNullOrBlank()) View.GONE else View.VISIBLE
        // e.g. "Movie • 118 min" or "TV Show".
        binding.tvSwiperMetadataMobile.text = if (movie != null) {
            listOfNotNull("Movie", movie.runtime?.let { "$it min" }).joinToString(" • ")
        } else {
            "TV Show"
        }
        binding.tvAdultBadge.visibility = if (isAdult) View.VISIBLE else View.GONE
        binding.tvSwiperTvShowLastEpisodeMobile.visibility = View.GONE
        // One featured item, so no page dots.
        binding.llDotsIndicatorMobile.visibility = View.GONE

        val open = { view: View ->
            if (movie != null) {
                view.navigateTo(R.id.movie, bundleOf("id" to movie.id))
            } else if (tvShow != null) {
                view.navigateTo(R.id.tv_show, bundleOf("id" to tvShow.id))
            }
        }
        binding.mobileHomeHeroCard.setOnClickListener(open)
        binding.ivSwiperBackdropMobile.setOnClickListener(open)
        // "Watch now" plays a movie (behind the PIN for adult titles); a show opens its page.
        binding.btnSwiperWatchNowMobile.setOnClickListener { view ->
            if (movie != null) {
                view.playMovieGated(movie)
            } else {
                open(view)
            }
        }
    }
}
