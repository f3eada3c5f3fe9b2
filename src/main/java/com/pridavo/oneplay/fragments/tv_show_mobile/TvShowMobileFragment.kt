/*
 * Shows one TV show's details on a phone layout. A TvShowViewModel is built for the navigation
 * argument id, and its state is collected while the view is at least STARTED; each state switches
 * between a loading panel, the content scroll view, and a retry/back error dialog. On success,
 * displayTvShow fills every section and wires every button, including the season picker, whose
 * choice lives in selectedSeason and is rendered by displayEpisodes. Favorite toggles run one at a
 * time under favoriteMutex and are written through tvShowDao. The binding exists only between
 * onCreateView and onDestroyView, so work that finishes later checks _binding first.
 */
package com.pridavo.oneplay.fragments.tv_show_mobile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.FragmentTvShowMobileBinding
import com.pridavo.oneplay.fragments.tv_show.TvShowViewModel
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.format
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TvShowMobileFragment : Fragment() {
    /**
     * Backing field, non-null only while the view exists; onDestroyView sets it back to null.
     */
    private var _binding: FragmentTvShowMobileBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why the favorite
     * callback tests _binding instead.
     */
    private val binding get() = _binding!!
    private val args: TvShowMobileFragmentArgs by navArgs()
    /**
     * Lazy because requireContext fails before the fragment is attached; the first read comes from
     * the view model factory.
     */
    private val database by lazy { AppDatabase.getInstance(requireContext()) }
    /**
     * Kept so repeated FailedLoading emissions reuse one dialog, and so onDestroyView can dismiss
     * it.
     */
    private var errorDialog: AlertDialog? = null
    
    // Current TV show data and selected season
    private var currentTvShow: TvShow? = null
    /**
     * Kept across repeated SuccessLoading emissions so the user's season choice survives a reload
     * when its id still matches.
     */
    private var selectedSeason: Season? = null
    /**
     * Serializes favorite toggles: two quick taps on a non-favorite show first write true, then
     * false, in that order.
     */
    private val favoriteMutex = Mutex()
    
    /**
     * A custom factory is needed because TvShowViewModel takes the show id and database as
     * constructor arguments.
     */
    private val viewModel by viewModels<TvShowViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The unchecked cast holds because this factory is only used for TvShowViewModel.
                return TvShowViewModel(args.id, database) as T
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTvShowMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
    }

    private fun setupObservers() {
        // The coroutine is tied to the view lifecycle, so collection stops before the binding is
        // cleared.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { state ->
                    when (state) {
                        is TvShowViewModel.State.SuccessLoading -> {
                            binding.loadingContainer.visibility = View.GONE
                            binding.scrollContent.visibility = View.VISIBLE
                            currentTvShow = state.tvShow
                            displayTvShow(state.tvShow)
                        }
                        is TvShowViewModel.State.FailedLoading -> {
                            binding.loadingContainer.visibility = View.GONE
                            binding.scrollContent.visibility = View.GONE
                            // Skips creating a second dialog while one is already on screen.
                            if (errorDialog?.isShowing != true) {
                                errorDialog = createLoadErrorDialog().also { it.show() }
                            }
                        }
                        is TvShowViewModel.State.Loading -> {
                            binding.loadingContainer.visibility = View.VISIBLE
                            binding.scrollContent.visibility = View.GONE
                        }
                    }
                }
        }
    }

    /**
     * Retry reloads the same id through the view model; Back and cancelling the dialog both leave
     * the screen.
     */
    private fun createLoadErrorDialog(): AlertDialog {
        return AlertDialog.Builder(requireContext())
            .setTitle("Couldn’t load this TV show")
            .setMessage("Check your connection and try again.")
            .setPositiveButton("Retry") { _, _ ->
                viewModel.getTvShow(args.id)
            }
            .setNegativeButton("Back") { _, _ ->
                findNavController().navigateUp()
            }
            .setOnCancelListener {
                findNavController().navigateUp()
            }
            .create()
    }

    /**
     * Runs on every SuccessLoading, so each listener and adapter is replaced rather than added to.
     */
    private fun displayTvShow(tvShow: TvShow) {
        // Load poster image (prioritize banner over poster)
        Glide.with(this)
            .load(tvShow.banner ?: tvShow.poster)
            .placeholder(R.drawable.notfound)
            .error(R.drawable.notfound)
            .override(200, 300)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate()
            .into(binding.ivTvShowPoster)

        // Set title
        binding.tvTvShowTitle.text = tvShow.title

        // Set rating with one decimal place
        binding.tvTvShowRating.text = tvShow.rating?.let { 
            // Uses the default locale, so the separator may be a comma; 7.84 gives "7.8", and a
            // null rating gives "N/A".
            String.format("%.1f", it) 
        } ?: "N/A"

        // Set release year
        binding.tvTvShowReleased.text = tvShow.released?.format("yyyy") ?: ""

        // Setup back button
        binding.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }

        // Setup favorite button
        updateFavoriteButton(tvShow.isFavorite)
        
        binding.btnFavoriteContainer.setOnClickListener {
            // Runs on GlobalScope, so it is not cancelled with the fragment; the lock covers the
            // whole read, toggle and save sequence.
            GlobalScope.launch { favoriteMutex.withLock {
                val provider = CustomProviderManager.getActiveProvider()
                val isFavorite = !tvShow.isFavorite
                
                // The saved record is a fresh copy with tvShow merged in; only the favorite flag
                // and providerId are overridden afterwards.
                val newTvShow = tvShow.copy()
                newTvShow.merge(tvShow)
                newTvShow.apply {
                    this.isFavorite = isFavorite
                    // An empty string is stored when there is no active provider.
                    providerId = provider?.id ?: ""
                }
                
                // The save comes before the in-memory flag and icon change, so if it throws,
                // neither is changed.
                database.tvShowDao().save(newTvShow)
                tvShow.isFavorite = isFavorite
                
                // The icon change is posted to the main thread; when the fragment is no longer
                // attached to an activity, it is skipped.
                activity?.runOnUiThread {
                    // The view may have been destroyed while the save was running.
                    if (_binding != null) updateFavoriteButton(isFavorite)
                }
            } }
        }

        // Setup trailer button
        val trailer = tvShow.trailer
        // A whitespace-only trailer counts as blank and hides the button.
        binding.btnTrailerContainer.visibility = if (trailer != null && trailer.isNotBlank()) {
            android.view.View.VISIBLE
        } else {
            android.view.View.GONE
        }

        binding.btnTrailerContainer.setOnClickListener {
            if (trailer != null && trailer.isNotBlank()) {
                try {
                    val videoId = if (trailer.startsWith("http")) {
                        trailer
                    } else {
                        "https://www.youtube.com/watch?v=${trailer}"
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(videoId))
                    // startActivity throws when no app handles the link; the catch logs it and
                    // does nothing else.
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Setup plot with "See more" functionality
        binding.tvTvShowPlot.text = tvShow.overview
        binding.tvTvShowPlot.visibility = if (tvShow.overview?.isNotEmpty() == true) {
            android.view.View.VISIBLE
        } else {
            android.view.View.GONE
        }

        // Setup "See more" button
        var isExpanded = false
        // The line count restored by "See less".
        val plotMaxLines = 3
        val seeMoreButton = binding.btnSeeMore
        
        // Check if we need "See more" button
        val needsSeeMore = (tvShow.overview?.length ?: 0) > 150
        // The decision is based on character count, not rendered lines: a 151-character overview
        // shows the button, a 150-character one does not.
        seeMoreButton.visibility = if (needsSeeMore && tvShow.overview?.isNotEmpty() == true) {
            android.view.View.VISIBLE
        } else {
            android.view.View.GONE
        }

        seeMoreButton.setOnClickListener {
            // isExpanded is local to this call and captured by the listener, so each new
            // displayTvShow starts it at false.
            isExpanded = !isExpanded
            if (isExpanded) {
                binding.tvTvShowPlot.maxLines = Int.MAX_VALUE
                seeMoreButton.text = "See less"
            } else {
                binding.tvTvShowPlot.maxLines = plotMaxLines
                seeMoreButton.text = "See more"
            }
        }

        // Setup genres
        val genresText = tvShow.genres.joinToString(" • ") { it.name }
        // For example, Drama and Crime give "Drama • Crime".
        binding.tvTvShowGenres.text = genresText
        binding.tvTvShowGenres.visibility = if (tvShow.genres.isEmpty()) {
            android.view.View.GONE
        } else {
            android.view.View.VISIBLE
        }

        currentTvShow = tvShow

        // Setup season and episode selection
        if (tvShow.seasons.isNotEmpty()) {
            binding.seasonSelectorContainer.visibility = android.view.View.VISIBLE
            // Specials (season 0) are sorted last
            val availableSeasons = tvShow.seasons.sortedWith { season1, season2 ->
                when {
                    // Season 0 sorts after every numbered season and the rest sort ascending, so
                    // [0, 2, 1] becomes [1, 2, 0].
                    season1.number == 0 && season2.number == 0 -> 0
                    season1.number == 0 -> 1
                    season2.number == 0 -> -1
                    else -> season1.number.compareTo(season2.number)
                }
            }

            // Keeps the earlier choice if its id is still present, otherwise picks the first
            // sorted season.
            selectedSeason = availableSeasons.firstOrNull { it.id == selectedSeason?.id }
                ?: availableSeasons.firstOrNull()
            updateSeasonSelectorButton()
            // The listener captures this sorted list, so dialog row indexes line up with it.
            binding.btnSeasonSelector.setOnClickListener {
                showSeasonSelectorDialog(availableSeasons)
            }
            displayEpisodes()
        } else {
            binding.seasonSelectorContainer.visibility = android.view.View.GONE
            binding.rvEpisodes.visibility = android.view.View.GONE
            // This message appears only when there are no seasons; otherwise displayEpisodes sets
            // its own text.
            binding.tvEpisodeStatus.text = "No episodes are available for this TV show."
            binding.tvEpisodeStatus.visibility = android.view.View.VISIBLE
        }

        // Setup "Cast & Crew" section
        if (tvShow.cast.isNotEmpty()) {
            binding.tvCastLabel.visibility = android.view.View.VISIBLE
            binding.rvCast.visibility = android.view.View.VISIBLE
            // Horizontal strip placed inside the outer scroll content, with nested scrolling
            // turned off.
            binding.rvCast.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            binding.rvCast.isNestedScrollingEnabled = false
            
            val castAdapter = AppAdapter()
            // Sets itemType on the cast objects held by the loaded show before submitting them.
            tvShow.cast.forEach { castMember ->
                castMember.itemType = AppAdapter.Type.PEOPLE_TV_ITEM
            }
            castAdapter.submitList(tvShow.cast)
            binding.rvCast.adapter = castAdapter
        } else {
            binding.tvCastLabel.visibility = android.view.View.GONE
            binding.rvCast.visibility = android.view.View.GONE
        }

        // Setup Recommendations section
        if (tvShow.recommendations.isNotEmpty()) {
            binding.tvRecommendationsLabel.visibility = android.view.View.VISIBLE
            binding.rvRecommendations.visibility = android.view.View.VISIBLE
            binding.rvRecommendations.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            binding.rvRecommendations.isNestedScrollingEnabled = false
            
            val recommendationsAdapter = AppAdapter()
            // Items that are neither TvShow nor Movie keep whatever itemType they already had.
            tvShow.recommendations.forEach { item ->
                when(item) {
                    is TvShow -> item.itemType = AppAdapter.Type.TV_SHOW_MOBILE_ITEM
                    is Movie -> item.itemType = AppAdapter.Type.MOVIE_MOBILE_ITEM
                }
            }
            recommendationsAdapter.submitList(tvShow.recommendations)
            binding.rvRecommendations.adapter = recommendationsAdapter
        } else {
            binding.tvRecommendationsLabel.visibility = android.view.View.GONE
            binding.rvRecommendations.visibility = android.view.View.GONE
        }
    }

    /**
     * Changes only the icon; callers invoke it on the main thread.
     */
    private fun updateFavoriteButton(isFavorite: Boolean) {
        val favoriteIcon = if (isFavorite) {
            R.drawable.ic_favorite_enable
        } else {
            R.drawable.ic_favorite_disable
        }
        binding.ivFavorite.setImageResource(favoriteIcon)
    }

    private fun updateSeasonSelectorButton() {
        // Does nothing until a season has been selected.
        val season = selectedSeason ?: return
        val label = if (season.number == 0) "Specials" else "Season ${season.number}"
        binding.btnSeasonSelector.text = label
    }

    private fun showSeasonSelectorDialog(seasons: List<Season>) {
        val labels = seasons.map { season ->
            if (season.number == 0) "Specials" else "Season ${season.number}"
        }
        // indexOf matches by equality; if nothing matches, the first row is highlighted.
        val selectedIndex = seasons.indexOf(selectedSeason)
            .takeIf { it >= 0 }
            ?: 0

        AlertDialog.Builder(requireContext())
            .setTitle("Select Season")
            .setSingleChoiceItems(labels.toTypedArray(), selectedIndex) { dialog, which ->
                selectedSeason = seasons[which]
                // The label and episode list are refreshed before the dialog closes.
                updateSeasonSelectorButton()
                displayEpisodes()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    // Display episodes for selected season
    private fun displayEpisodes() {
        val season = selectedSeason
        // A null season and an empty episode list both count as having no episodes.
        val hasEpisodes = season?.episodes?.isNotEmpty() == true

        // The text is always set, but it is visible only when there are no episodes.
        binding.tvEpisodeStatus.text = "No episodes are available for this season."
        binding.tvEpisodeStatus.visibility = if (hasEpisodes) {
            android.view.View.GONE
        } else {
            android.view.View.VISIBLE
        }
        binding.rvEpisodes.visibility = if (hasEpisodes) {
            android.view.View.VISIBLE
        } else {
            android.view.View.GONE
        }

        // Visibility is already settled at this point, so returning early leaves the message
        // showing and the list hidden.
        if (season == null || !hasEpisodes) {
            return
        }

        displayEpisodesWithData(season)
    }

    private fun displayEpisodesWithData(season: Season) {
        Log.d("TvShowMobile", "displayEpisodesWithData - ${season.episodes.size} episodes")
        binding.rvEpisodes.visibility = android.view.View.VISIBLE
        // A new layout manager and adapter are created on each call, replacing the previous
        // episode list.
        binding.rvEpisodes.layoutManager = LinearLayoutManager(requireContext())
        binding.rvEpisodes.isNestedScrollingEnabled = false
        
        val episodeAdapter = AppAdapter()
        // Tags every episode of the season with EPISODE_MOBILE_ITEM, changing the shared objects
        // in place.
        season.episodes.forEach { episode ->
            episode.itemType = AppAdapter.Type.EPISODE_MOBILE_ITEM
        }
        episodeAdapter.submitList(season.episodes)
        binding.rvEpisodes.adapter = episodeAdapter
    }

    override fun onDestroyView() {
        // Dismissed here because the dialog was built from this fragment's context and would
        // otherwise outlive the view.
        errorDialog?.dismiss()
        errorDialog = null
        super.onDestroyView()
        // Cleared after super, so any later read through binding throws.
        _binding = null
    }
}
