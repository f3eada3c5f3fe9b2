/*
 * Copies the selected category id from a flow into the fragment field and the adapter's highlight.
 * Null is passed through as is, and emissions after the binding is cleared are ignored.
 */
package com.pridavo.oneplay.fragments.tv_shows

import kotlinx.coroutines.flow.FlowCollector

internal class TvShowsCategorySelectionCollector(
    private val fragment: TvShowsTvFragment,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        with(fragment) {
            _binding?.apply {
                currentSelectedCategoryId = value
                categoryAdapter.setSelectedCategory(value)
            }
        }
    }
}
