/*
 * Takes each category list, stores it on the fragment, submits it to the category adapter, and
 * picks a starting selection once the categories are shown. Lists that arrive after the view
 * binding is gone are dropped.
 */
package com.pridavo.oneplay.fragments.movies

import kotlinx.coroutines.flow.FlowCollector

internal class MoviesCategoriesCollector(
    private val fragment: MoviesTvFragment,
) : FlowCollector<List<MoviesViewModel.CategoryItem>> {
    override suspend fun emit(value: List<MoviesViewModel.CategoryItem>) {
        val binding = fragment._binding ?: return
        fragment.currentCategories = value
        fragment.categoryAdapter.submitList(value)
        if (value.isNotEmpty()) {
            fragment.showCategories {
                // `post` queues the selection and focus request as a later UI-thread message
                // instead of running them inside the `showCategories` callback.
                binding.vgvCategories.post {
                    // Start with the category at index 2 selected
                    binding.vgvCategories.setSelectedPosition(2)
                    binding.vgvCategories.requestFocus()
                }
            }
        }
    }
}
