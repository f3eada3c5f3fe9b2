/*
 * Turns each movies load state into changes to the fragment's list and loading overlay. A full
 * load clears the list and shows the spinner. Success shows the list that fits the device type.
 * Loading more only sets the adapter's loading flag. A failure either ends that flag or turns the
 * overlay into a retry prompt.
 */
package com.pridavo.oneplay.fragments.movies

import android.view.View
import android.widget.Toast
import com.pridavo.oneplay.utils.DeviceTypeDetector
import kotlinx.coroutines.flow.FlowCollector

/** Collects the movies load state and updates the list and loading views. */
internal class MoviesStateCollector(
    private val fragment: MoviesTvFragment,
) : FlowCollector<MoviesViewModel.State> {
    override suspend fun emit(value: MoviesViewModel.State) {
        // The binding is null once the view is destroyed, so later states are ignored.
        val binding = fragment._binding ?: return
        when (value) {
            MoviesViewModel.State.Loading -> {
                fragment.appAdapter.submitList(emptyList())
                fragment.appAdapter.clearState()
                fragment.clearRecyclerViewState(true)
                binding.isLoading.root.visibility = View.VISIBLE
                binding.isLoading.pbIsLoading.visibility = View.VISIBLE
                binding.isLoading.gIsLoadingRetry.visibility = View.GONE
            }
            is MoviesViewModel.State.SuccessLoading -> {
                fragment.displayMovies(value.movies, value.hasMore, value.totalCount)
                fragment.appAdapter.setLoading(false)
                val isMobile = DeviceTypeDetector.isMobile(fragment.requireContext())
                val isTablet = DeviceTypeDetector.isTablet(fragment.requireContext())
                // Phones and tablets use `rvMoviesMobile`, and every other device uses the
                // `vgvMovies` grid.
                if (isMobile || isTablet) {
                    binding.rvMoviesMobile.visibility = View.VISIBLE
                } else {
                    binding.vgvMovies.visibility = View.VISIBLE
                }
                binding.isLoading.root.visibility = View.GONE
            }
            MoviesViewModel.State.LoadingMore -> {
                fragment.appAdapter.setLoading(true)
            }
            is MoviesViewModel.State.FailedLoading -> {
                // An error with no message gives a toast with empty text.
                Toast
                    .makeText(
                        fragment.requireContext(),
                        value.error.message ?: "",
                        Toast.LENGTH_SHORT,
                    ).show()
                // The adapter's loading flag separates a failed extra page from a failed first
                // load. A failed page keeps the shown list and only clears the flag. A failed
                // first load swaps the spinner for a retry button that calls `getMovies` again.
                if (fragment.appAdapter.isLoading()) {
                    fragment.appAdapter.setLoading(false)
                } else {
                    binding.isLoading.pbIsLoading.visibility = View.GONE
                    binding.isLoading.gIsLoadingRetry.visibility = View.VISIBLE
                    binding.isLoading.btnIsLoadingRetry.setOnClickListener { fragment.viewModel.getMovies() }
                    binding.vgvMovies.visibility = View.GONE
                }
            }
        }
    }
}
