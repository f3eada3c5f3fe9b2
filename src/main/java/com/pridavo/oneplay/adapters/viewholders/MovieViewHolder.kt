package com.pridavo.oneplay.adapters.viewholders

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pridavo.oneplay.R
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.ItemMovieContinueWatchingTvBinding
import com.pridavo.oneplay.databinding.ItemMovieGridTvBinding
import com.pridavo.oneplay.databinding.ItemMovieHomeMobileBinding
import com.pridavo.oneplay.databinding.ItemMovieMobileBinding
import com.pridavo.oneplay.fragments.home.HomeTvFragment
import com.pridavo.oneplay.fragments.movies.MoviesTvFragment
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.utils.format
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A movie card in one of four layouts: the phone grid, the TV grid, the phone home shelf and the
 * TV "Continue watching" shelf. Only the last one plays on click; the others open the movie.
 */
class MovieViewHolder(private val _binding: ViewBinding) : RecyclerView.ViewHolder(_binding.root) {

    /** Read by the listeners when they fire, so after a rebind they act on the new movie. */
    lateinit var movie: Movie

    val database: AppDatabase get() = AppDatabase.getInstance(itemView.context)

    fun bind(movie: Movie) {
        this.movie = movie

        when (_binding) {
            is ItemMovieMobileBinding -> displayMobileItem(_binding)
            is ItemMovieGridTvBinding -> displayGridTvItem(_binding)
            is ItemMovieHomeMobileBinding -> displayHomeMobileItem(_binding)
            is ItemMovieContinueWatchingTvBinding -> displayContinueWatchingTvItem(_binding)
        }
    }

    private fun displayMobileItem(binding: ItemMovieMobileBinding) {
        binding.ivMoviePoster.loadPoster(movie.poster)
        binding.tvMovieTitle.text = movie.title
        binding.tvMovieInfo.text = infoText()
        binding.pbMovieProgress.showWatchProgress(movie.watchHistory)

        binding.root.setOnClickListener { openMovie(it) }
    }

    private fun displayGridTvItem(binding: ItemMovieGridTvBinding) {
        binding.ivMoviePoster.loadPoster(movie.poster)
        binding.tvMovieTitle.text = movie.title
        // The badge shows the quality label, e.g. "HD", and is hidden when there is none.
        binding.tvContentBadge.text = movie.quality
        binding.llBadgeContainer.visibility = if (movie.quality.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.pbMovieProgress.showWatchProgress(movie.watchHistory)

        binding.root.applyTvFocusAnimation()
        binding.root.setOnClickListener { openMovie(it) }
        binding.root.setOnLongClickListener {
            showOptions(binding)
            true
        }
    }

    private fun displayHomeMobileItem(binding: ItemMovieHomeMobileBinding) {
        binding.ivMoviePoster.loadPoster(movie.poster)
        binding.tvMovieTitle.text = movie.title
        binding.tvHomeMetadata.text = movie.released?.format("yyyy") ?: ""
        binding.tvHomeRating.text = movie.rating?.let { String.format("%.1f", it) } ?: ""
        binding.tvContentBadge.text = movie.quality
        binding.llBadgeContainer.visibility = if (movie.quality.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.pbMovieProgress.showWatchProgress(movie.watchHistory)

        binding.root.setOnClickListener { openMovie(it) }
    }

    private fun displayContinueWatchingTvItem(binding: ItemMovieContinueWatchingTvBinding) {
        binding.ivMoviePoster.loadPoster(movie.poster ?: movie.banner)
        binding.tvMovieTitle.text = movie.title
        binding.tvRemainingTime.text = remainingTimeText(movie.watchHistory)
        binding.pbMovieProgress.showWatchProgress(movie.watchHistory)

        binding.root.applyTvFocusAnimation()
        // Continue watching resumes playback straight away.
        binding.root.setOnClickListener { it.playMovieGated(movie) }
        binding.root.setOnLongClickListener {
            showOptions(binding)
            true
        }
    }

    /** Year and rating, e.g. "2021 • 7.4"; parts that are missing are left out. */
    private fun infoText(): String = listOfNotNull(
        movie.released?.format("yyyy"),
        movie.rating?.let { String.format("%.1f", it) }
    ).joinToString(" • ")

    /**
     * A TV card on the TV movies or home screen opens the movie in that screen's detail state;
     * anything else opens the movie screen of the navigation graph.
     */
    private fun openMovie(view: View) {
        val movie = movie
        val position = bindingAdapterPosition
        val fragment = view.currentFragment()
        when {
            _binding is ItemMovieGridTvBinding && fragment is MoviesTvFragment -> view.whenReady(
                { fragment.isDataReadyForDetailState(movie.id) },
                { fragment.enterDetailState(movie, position) }
            )
            _binding is ItemMovieGridTvBinding && fragment is HomeTvFragment ->
                fragment.enterDetailStateForMovie(movie, view.outerRowPosition(), position)
            else -> view.navigateTo(R.id.movie, bundleOf("id" to movie.id))
        }
    }

    /** The TV options dialog, built from the stored movie so it shows the current state. */
    private fun showOptions(binding: ViewBinding) {
        val layout = binding.root as? ConstraintLayout ?: return
        val scope = layout.findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        scope.launch(Dispatchers.IO) { refreshAndShowTvOptions(layout) }
    }
}
