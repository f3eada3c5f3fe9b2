/*
 * Drives the TV shows screen from the view model's state flow. Loading clears the list and saved
 * scroll state and shows a spinner. Success renders the shows and reveals the list widget that
 * fits the device. LoadingMore sets the adapter's loading flag, and failure either clears that
 * flag or switches to a retry view. Nothing runs while the binding is null.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.view.View
import android.widget.Toast

import com.pridavo.oneplay.utils.DeviceTypeDetector

import kotlinx.coroutines.flow.FlowCollector

internal class TvShowsStateCollector(
    private val fragment: TvShowsTvFragment,
) : FlowCollector<TvShowsViewModel.State> {
    override suspend fun emit(value: TvShowsViewModel.State) {
        with(fragment) {
            _binding?.apply {
                when (value) {
                    TvShowsViewModel.State.Loading -> {
                        // The list and the adapter state are cleared first, so rows from the
                        // previous load do not stay under the spinner.
                        appAdapter.submitList(emptyList())
                        appAdapter.clearState()
                        clearRecyclerViewState(true)
                        isLoading.root.visibility = View.VISIBLE
                        isLoading.pbIsLoading.visibility = View.VISIBLE
                        isLoading.gIsLoadingRetry.visibility = View.GONE
                    }

                    is TvShowsViewModel.State.SuccessLoading -> {
                        displayTvShows(value.tvShows, value.hasMore, value.totalCount)
                        appAdapter.setLoading(false)

                        val isMobile = DeviceTypeDetector.isMobile(requireContext())
                        val isTablet = DeviceTypeDetector.isTablet(requireContext())
                        // Only a device detected as neither phone nor tablet shows vgvTvShows;
                        // phones and tablets show rvTvShowsMobile.
                        if (!isMobile && !isTablet) {
                            vgvTvShows.visibility = View.VISIBLE
                        } else {
                            rvTvShowsMobile.visibility = View.VISIBLE
                        }
                        isLoading.root.visibility = View.GONE
                    }

                    TvShowsViewModel.State.LoadingMore -> {
                        appAdapter.setLoading(true)
                    }

                    is TvShowsViewModel.State.FailedLoading -> {
                        Toast.makeText(
                            requireContext(),
                            value.error.message ?: "",
                            Toast.LENGTH_SHORT
                        ).show()

                        // The adapter's loading flag tells which request failed. When it is set, a
                        // follow-up page failed, so the rows already shown stay and only the flag
                        // is cleared. Otherwise the first load failed, and the retry view replaces
                        // the grid.
                        if (appAdapter.isLoading()) {
                            appAdapter.setLoading(false)
                        } else {
                            isLoading.pbIsLoading.visibility = View.GONE
                            isLoading.gIsLoadingRetry.visibility = View.VISIBLE
                            isLoading.btnIsLoadingRetry.setOnClickListener {
                                viewModel.getTvShows()
                            }
                            vgvTvShows.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }
}
