/*
 * Copies the emitted category id into the fragment and its adapter, so the adapter's selection
 * matches it, including null.
 */
package com.pridavo.oneplay.fragments.movies

import kotlinx.coroutines.flow.FlowCollector

internal class SelectedCategoryCollector(
    private val fragment: MoviesTvFragment,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Emissions are ignored once the view binding is gone.
        if (fragment._binding == null) return
        fragment.currentSelectedCategoryId = value
        fragment.categoryAdapter.setSelectedCategory(value)
    }
}
