/*
 * Takes each category list from a flow, stores it on the fragment and submits it to the category
 * adapter. Emissions after the view binding is gone are ignored.
 */
package com.pridavo.oneplay.fragments.tv_shows

import kotlinx.coroutines.flow.FlowCollector

internal class TvShowsCategoriesCollector(
    private val fragment: TvShowsTvFragment,
) : FlowCollector<List<TvShowsViewModel.CategoryItem>> {
    override suspend fun emit(value: List<TvShowsViewModel.CategoryItem>) {
        with(fragment) {
            _binding?.apply {
                currentCategories = value
                categoryAdapter.submitList(value)
                if (value.isNotEmpty()) {
                    showCategories {
                        vgvCategories.post {
                            // Posting defers the selection until the grid has laid out the
                            // submitted items; position 2 is then selected and focused.
                            vgvCategories.setSelectedPosition(2)
                            vgvCategories.requestFocus()
                        }
                    }
                }
            }
        }
    }
}
