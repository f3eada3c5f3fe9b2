package com.pridavo.oneplay.adapters.viewholders

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.ItemTvShowGridBinding
import com.pridavo.oneplay.databinding.ItemTvShowHomeMobileBinding
import com.pridavo.oneplay.databinding.ItemTvShowMobileBinding
import com.pridavo.oneplay.fragments.home.HomeTvFragment
import com.pridavo.oneplay.fragments.tv_shows.TvShowsTvFragment
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.format
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A TV show card in the phone grid, the TV grid or the phone home shelf. A click opens the show:
 * a TV card on the TV shows and home screens in their detail state, anything else through the
 * navigation graph.
 */
class TvShowViewHolder(private val _binding: ViewBinding) : RecyclerView.ViewHolder(_binding.root) {

    /** Read by the listeners when they fire, so after a rebind they act on the new show. */
    lateinit var tvShow: TvShow

    val context: Context get() = itemView.context
    val database: AppDatabase get() = AppDatabase.getInstance(context)

    fun bind(tvShow: TvShow) {
        this.tvShow = tvShow

        when (_binding) {
            is ItemTvShowMobileBinding -> displayMobileItem(_binding)
            is ItemTvShowGridBinding -> displayGridTvItem(_binding)
            is ItemTvShowHomeMobileBinding -> displayHomeMobileItem(_binding)
        }
    }

    private fun displayMobileItem(binding: ItemTvShowMobileBinding) {
        binding.ivTvShowPoster.loadPoster(tvShow.poster)
        binding.tvTvShowTitle.text = tvShow.title
        // Year and rating, e.g. "2019 • 8.1"; parts that are missing are left out.
        binding.tvTvShowInfo.text = listOfNotNull(
            tvShow.released?.format("yyyy"),
            tvShow.rating?.let { String.format("%.1f", it) }
        ).joinToString(" • ")
        // Shows carry no playback position of their own.
        binding.pbTvShowProgress.visibility = View.GONE

        binding.root.setOnClickListener { openTvShow(it) }
    }

    private fun displayGridTvItem(binding: ItemTvShowGridBinding) {
        binding.ivTvShowPoster.loadPoster(tvShow.poster)
        binding.tvTvShowTitle.text = tvShow.title
        binding.tvContentBadge.text = tvShow.quality
        binding.tvContentBadge.visibility = if (tvShow.quality.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.pbTvShowProgress.visibility = View.GONE

        binding.root.applyTvFocusAnimation()
        binding.root.setOnClickListener { openTvShow(it) }
    }

    private fun displayHomeMobileItem(binding: ItemTvShowHomeMobileBinding) {
        binding.ivTvShowPoster.loadPoster(tvShow.poster)
        binding.tvTvShowTitle.text = tvShow.title
        binding.tvHomeMetadata.text = tvShow.released?.format("yyyy") ?: ""
        binding.tvHomeRating.text = tvShow.rating?.let { String.format("%.1f", it) } ?: ""

        binding.root.setOnClickListener { openTvShow(it) }
    }

    /**
     * Takes the favourite and watching flags of [updated] (the stored row, null when there is
     * none) and redraws the TV card shown in [layout].
     */
    internal fun applyTvItemView(layout: ConstraintLayout, updated: TvShow?) {
        updated?.let { tvShow.merge(it) }
        val binding = _binding as? ItemTvShowGridBinding ?: return
        if (binding.root === layout) displayGridTvItem(binding)
    }

    /**
     * Shows the stored episodes of [season] in the episode row of this item, when its layout has
     * one that an AppAdapter fills; the card layouts have none, and then nothing changes.
     */
    internal fun updateEpisodesListForSeason(season: Season) {
        val row = itemView.findViewById<RecyclerView?>(R.id.hgv_episodes)
            ?: itemView.findViewById<RecyclerView?>(R.id.rv_episodes_mobile)
        val episodesAdapter = row?.adapter as? AppAdapter ?: return
        val scope = itemView.findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        scope.launch(Dispatchers.IO) {
            val providerId = CustomProviderManager.getActiveProvider()?.id ?: ""
            val episodes = database.episodeDao().getBySeasonId(season.id, providerId)
                .sortedBy { it.number }
                .onEach { it.itemType = AppAdapter.Type.EPISODE_TV_ITEM }
            withContext(Dispatchers.Main) { episodesAdapter.submitList(episodes) }
        }
    }

    private fun openTvShow(view: View) {
        val tvShow = tvShow
        val position = bindingAdapterPosition
        val fragment = view.currentFragment()
        when {
            _binding is ItemTvShowGridBinding && fragment is TvShowsTvFragment -> view.whenReady(
                { fragment.isDataReadyForDetailState(tvShow.id) },
                { fragment.enterDetailState(tvShow, position) }
            )
            _binding is ItemTvShowGridBinding && fragment is HomeTvFragment ->
                fragment.enterDetailStateForTvShow(tvShow, view.outerRowPosition(), position)
            else -> view.navigateTo(R.id.tv_show, bundleOf("id" to tvShow.id))
        }
    }
}
