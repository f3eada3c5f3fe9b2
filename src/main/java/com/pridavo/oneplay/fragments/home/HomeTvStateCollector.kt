/*
 * Collects home states and switches the fragment's loading overlay, home grid and retry group to
 * match each one. Loading shows the overlay with its progress bar and hides the retry group.
 * Success hands the categories to the fragment's displayHome, then shows the grid and hides the
 * overlay. Failure shows the error in a toast, swaps the progress bar for the retry group and
 * hides the grid. Pressing retry calls the view model's getHome.
 */
package com.pridavo.oneplay.fragments.home

import android.util.Log
import android.view.View
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

// Collects the home state and updates the loading, home and retry views
internal class HomeTvStateCollector(private val fragment: HomeTvFragment) : FlowCollector<HomeViewModel.State> {
    override suspend fun emit(value: HomeViewModel.State) {
        Log.d("HomeTvFragment", "Received state: $value")

        when (value) {
            HomeViewModel.State.Loading -> {
                // show loading
                Log.d("HomeTvFragment", "Showing loading state")
                fragment.getBinding().isLoading.apply {
                    root.visibility = View.VISIBLE
                    pbIsLoading.visibility = View.VISIBLE
                    // Hiding the retry group keeps one left by an earlier failure from showing
                    // beside the progress bar.
                    gIsLoadingRetry.visibility = View.GONE
                }
            }
            is HomeViewModel.State.SuccessLoading -> {
                // show home categories
                Log.d("HomeTvFragment", "Showing success state with ${value.categories.size} categories")

                // Log each category for debugging
                value.categories.forEach { category ->
                    Log.d("HomeTvFragment", "Category: ${category.name} with ${category.list.size} items")
                }

                fragment.displayHome(value.categories)

                // Make sure the VerticalGridView is visible
                fragment.getBinding().vgvHome.visibility = View.VISIBLE
                // Only this state hides the overlay root; failure leaves it visible so the retry
                // group stays on screen.
                fragment.getBinding().isLoading.root.visibility = View.GONE
            }
            is HomeViewModel.State.FailedLoading -> {
                // show error + button to retry
                Log.d("HomeTvFragment", "Showing failed state: ${value.error.message}")
                // A null error message becomes an empty string, so the toast still shows, just
                // with no text.
                Toast.makeText(fragment.requireContext(), value.error.message ?: "", Toast.LENGTH_SHORT).show()
                fragment.getBinding().isLoading.apply {
                    pbIsLoading.visibility = View.GONE
                    gIsLoadingRetry.visibility = View.VISIBLE
                    // Each failure sets a new listener, which replaces the earlier one rather than
                    // adding a second.
                    btnIsLoadingRetry.setOnClickListener {
                        fragment.viewModel.getHome()
                    }
                }
                fragment.getBinding().vgvHome.visibility = View.GONE
            }
        }
    }
}
