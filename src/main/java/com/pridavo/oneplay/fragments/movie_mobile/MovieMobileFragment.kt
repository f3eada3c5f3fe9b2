/*
 * Shows the detail screen for one movie on mobile. A view model, built from the navigation id and
 * the app database, emits loading, success or failure states, and the fragment switches the
 * spinner and content and fills every view from the loaded Movie. Play first rereads the movie
 * from the database for the active provider to check its adult flag, asks for a PIN through a
 * dialog when one is set, and then hands a Video.Type.Movie to the player navigation helper.
 * Favorite taps save the movie on a background coroutine under a mutex, then update the icon on
 * the UI thread. The binding exists only between onCreateView and onDestroyView, so late callbacks
 * must check it first.
 */
package com.pridavo.oneplay.fragments.movie_mobile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.FragmentMovieMobileBinding
import com.pridavo.oneplay.fragments.movie.MovieViewModel
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.PlayerNavigationHelper
import com.pridavo.oneplay.utils.format
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class MovieMobileFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the favorite callback checks it for null
     * before touching views.
     */
    private var _binding: FragmentMovieMobileBinding? = null
    /**
     * Throws if read outside the view lifecycle, for example after onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * Only the id is read from these arguments, to build the view model.
     */
    private val args by navArgs<MovieMobileFragmentArgs>()
    /**
     * Lazy, so requireContext is called only on first use, once the fragment is attached.
     */
    private val database by lazy { AppDatabase.getInstance(requireContext()) }
    /**
     * Serializes favorite toggles, so each tap reads the flag the previous tap left behind.
     */
    private val favoriteMutex = Mutex()

    /**
     * MovieViewModel takes the movie id and the database as constructor arguments, so a custom
     * factory is needed.
     */
    private val viewModel: MovieViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return MovieViewModel(args.id, database) as T
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMovieMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
    }

    private fun setupObservers() {
        // The view lifecycle scope cancels this collection when the view is destroyed, before the
        // binding is cleared.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                when (state) {
                    is MovieViewModel.State.Loading -> {
                        binding.loadingContainer.isVisible = true
                        binding.scrollContent.isVisible = false
                    }

                    is MovieViewModel.State.SuccessLoading -> {
                        binding.loadingContainer.isVisible = false
                        binding.scrollContent.isVisible = true
                        // Every success emission runs displayMovie again, which reassigns all
                        // views and click listeners.
                        displayMovie(state.movie)
                    }

                    is MovieViewModel.State.FailedLoading -> {
                        // Only the spinner is hidden here, and scrollContent keeps the visibility
                        // it had before.
                        binding.loadingContainer.isVisible = false
                    }
                }
            }
        }
    }

    private fun playMovieGated(movie: Movie) {
        viewLifecycleOwner.lifecycleScope.launch {
            val freshMovie = withContext(Dispatchers.IO) {
                // The lookup runs on IO and is keyed by movie id and active provider id. When no
                // row is found, the passed movie is used instead.
                database.movieDao().getById(movie.id, CustomProviderManager.getActiveProviderSync()?.id ?: "") ?: movie
            }
            // A PIN is requested only when the movie is adult and a PIN is set; otherwise playback
            // starts at once.
            if (freshMovie.isAdult && PinManager.isPinSet()) {
                val dialog = PinEntryDialog.newInstance()
                dialog.setPinEntryListener(object : PinEntryDialog.PinEntryListener {
                    override fun onPinVerified() { launchMoviePlayer(movie) }
                    // Cancelling or failing the PIN leaves the screen unchanged and does not play.
                    override fun onPinCancelled() {}
                    override fun onPinFailed() {}
                })
                dialog.show(childFragmentManager, "PinEntryDialog")
            } else {
                launchMoviePlayer(movie)
            }
        }
    }

    /**
     * The subtitle uses only the year pattern, and the video type gets the full date pattern. A
     * missing date becomes an empty string, and the poster falls back to the banner, then to an
     * empty string.
     */
    private fun launchMoviePlayer(movie: Movie) {
        PlayerNavigationHelper.navigateToPlayer(
            navController = findNavController(),
            id = movie.id,
            title = movie.title,
            subtitle = movie.released?.let { format(it, "yyyy") } ?: "",
            videoType = Video.Type.Movie(
                id = movie.id,
                title = movie.title,
                released = movie.released?.let { format(it, "yyyy-MM-dd") } ?: "",
                poster = movie.poster ?: movie.banner ?: "",
                isAdult = movie.isAdult
            )
        )
    }

    private fun displayMovie(movie: Movie) {
        // The banner is loaded first, with the poster as fallback, at a fixed 200x300 size. The
        // notfound drawable covers both loading and a failed or null load.
        Glide.with(this)
            .load(movie.banner ?: movie.poster) // Gunakan banner untuk vertical
            .placeholder(R.drawable.notfound)
            .error(R.drawable.notfound)
            .override(200,300) // Ukuran poster vertical
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate()
            .into(binding.ivMoviePoster)

        binding.tvAdultBadge.isVisible = movie.isAdult

        binding.tvMovieTitle.text = movie.title

        // Metadata
        binding.tvMovieRating.text = movie.rating?.let { "%.1f".format(it) } ?: "N/A"
        binding.tvMovieReleased.text = movie.released?.let { format(it, "yyyy") } ?: ""
        // Runtime is in minutes: 135 gives "2 h 15 min" and 45 gives "45 min". A null runtime
        // leaves the text null.
        binding.tvMovieDuration.text = movie.runtime?.let { runtime ->
            val hours = runtime / 60
            val minutes = runtime % 60
            if (hours > 0) "$hours h $minutes min" else "$minutes min"
        }
        // Visibility follows the text set above, so the separator hides together with the duration
        // when runtime is null.
        binding.tvMovieDuration.isVisible = !binding.tvMovieDuration.text.isNullOrEmpty()
        binding.durationSeparator.isVisible = binding.tvMovieDuration.isVisible

        // Back button
        binding.btnBack.setOnClickListener { findNavController().navigateUp() }

        // Play button
        binding.btnPlay.setOnClickListener { playMovieGated(movie) }

        // Favorite button
        updateFavoriteButton(movie.isFavorite)
        binding.btnFavoriteContainer.setOnClickListener {
            // This runs outside the view lifecycle, so the save can finish after the user has left
            // the screen.
            GlobalScope.launch { favoriteMutex.withLock {
                val provider = CustomProviderManager.getActiveProvider()
                // The new flag is worked out inside the lock from movie.isFavorite, which the
                // previous toggle updated, so rapid taps alternate.
                val isFavorite = !movie.isFavorite
                // The saved copy carries the new flag and the active provider's id, or an empty id
                // when no provider is active.
                val savedMovie = movie.copy().apply {
                    merge(movie)
                    this.isFavorite = isFavorite
                    this.providerId = provider?.id ?: ""
                }
                database.movieDao().save(savedMovie)
                // The shared Movie is changed only after the save, so the next toggle starts from
                // the stored state.
                movie.isFavorite = isFavorite
                // activity is null once the fragment is detached, and then the icon is not
                // updated. The binding may already be cleared, hence the check.
                activity?.runOnUiThread {
                    if (_binding != null) updateFavoriteButton(isFavorite)
                }
            } }
        }

        // Trailer button
        val trailer = movie.trailer
        // The button is shown only for a non-blank trailer, and the click checks the value again.
        binding.btnTrailerContainer.isVisible = !trailer.isNullOrBlank()
        binding.btnTrailerContainer.setOnClickListener {
            if (!trailer.isNullOrBlank()) {
                try {
                    // A value starting with http is used as it is; any other value is treated as a
                    // YouTube video id and put into a watch URL.
                    val uri = if (trailer.startsWith("http")) trailer else "https://www.youtube.com/watch?v=$trailer"
                    // If no app can handle the intent, startActivity throws, and the catch only
                    // prints the exception.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        // Plot
        binding.tvMoviePlot.text = movie.overview
        binding.tvMoviePlot.isVisible = !movie.overview.isNullOrEmpty()

        // This flag is local to each displayMovie call and is captured by the listener below.
        var isExpanded = false
        // See more appears only above 150 characters: an overview of 151 characters shows it, and
        // one of 150 does not.
        val needSeeMore = (movie.overview?.length ?: 0) > 150
        binding.btnSeeMore.isVisible = needSeeMore && !movie.overview.isNullOrEmpty()
        binding.btnSeeMore.setOnClickListener {
            // Each tap switches between unlimited lines and 3 lines and changes the label to
            // match.
            isExpanded = !isExpanded
            if (isExpanded) {
                binding.tvMoviePlot.maxLines = Int.MAX_VALUE
                binding.btnSeeMore.text = "See less"
            } else {
                binding.tvMoviePlot.maxLines = 3
                binding.btnSeeMore.text = "See more"
            }
        }

        // Genres
        binding.tvMovieGenres.text = movie.genres.joinToString(" • ") { it.name }
        // Genres are joined with a bullet, so two genres give "A • B". The view is hidden when the
        // list is empty.
        binding.tvMovieGenres.isVisible = movie.genres.isNotEmpty()

        // Cast
        if (movie.cast.isNotEmpty()) {
            binding.tvCastLabel.isVisible = true
            binding.rvCast.isVisible = true
            // The list scrolls horizontally, with nested scrolling turned off inside the outer
            // scroll content.
            binding.rvCast.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            binding.rvCast.isNestedScrollingEnabled = false
            val adapter = AppAdapter()
            // Each cast entry gets its item type set in place before submitting, so the adapter
            // draws it with the people layout.
            movie.cast.forEach { it.itemType = AppAdapter.Type.PEOPLE_TV_ITEM }
            adapter.submitList(movie.cast)
            binding.rvCast.adapter = adapter
        } else {
            binding.tvCastLabel.isVisible = false
            binding.rvCast.isVisible = false
        }

        // Recommendations
        if (movie.recommendations.isNotEmpty()) {
            binding.tvRecommendationsLabel.isVisible = true
            binding.rvRecommendations.isVisible = true
            binding.rvRecommendations.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            binding.rvRecommendations.isNestedScrollingEnabled = false
            val adapter = AppAdapter()
            // The recommendations follow the same pattern, using the mobile movie item type.
            movie.recommendations.forEach { it.itemType = AppAdapter.Type.MOVIE_MOBILE_ITEM }
            adapter.submitList(movie.recommendations)
            binding.rvRecommendations.adapter = adapter
        } else {
            binding.tvRecommendationsLabel.isVisible = false
            binding.rvRecommendations.isVisible = false
        }
    }

    /**
     * This only swaps the icon. It is called from displayMovie and from the favorite callback on
     * the UI thread.
     */
    private fun updateFavoriteButton(isFavorite: Boolean) {
        val icon = if (isFavorite) R.drawable.ic_favorite_enable else R.drawable.ic_favorite_disable
        binding.ivFavorite.setImageResource(icon)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any read through binding throws until the view is created again.
        _binding = null
    }
}
