/*
 * Turns each search state from the view model into row changes, starting a coroutine tied to the
 * fragment's lifecycle that collects the state flow until that scope ends.
 */
package com.pridavo.oneplay.fragments.search

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

fun SearchTvFragment.observeSearchResults() = lifecycleScope.launch {
        viewModel.state.collect { state ->
            when (state) {
                is SearchViewModel.State.Idle -> {
                    // Idle and Error both empty every row, so stale results never stay on screen.
                    rowsAdapter.clear()
                }

                    is SearchViewModel.State.Loading -> {}

                is SearchViewModel.State.Success -> {
                    // A paginated success appends to the one category named, while any other
                    // success rebuilds all rows from the full lists and their totals.
                    if (state.isPaginating && state.paginatedCategory != null) {
                        appendToRow(state.paginatedCategory, state)
                    } else {
                        updateResults(
                            state.movies,
                            state.tvShows,
                            state.channels,
                            state.moviesTotal,
                            state.tvShowsTotal,
                            state.channelsTotal
                        )
                    }
                }
                is SearchViewModel.State.Error -> {
                    rowsAdapter.clear()
                }
            }
        }
    }
