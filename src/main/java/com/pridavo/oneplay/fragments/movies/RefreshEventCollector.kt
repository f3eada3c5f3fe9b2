/*
 * Reloads the movies view model when a refresh event targets movies or all content.
 */
package com.pridavo.oneplay.fragments.movies

import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshEventCollector(
    private val fragment: MoviesTvFragment,
) : FlowCollector<Pair<ContentRefreshViewModel.RefreshEvent, Long>?> {
    override suspend fun emit(value: Pair<ContentRefreshViewModel.RefreshEvent, Long>?) {
        // A null value is skipped, and event kinds other than the two listed have no effect.
        if (value == null) return
        when (value.first) {
            ContentRefreshViewModel.RefreshEvent.MOVIES,
            ContentRefreshViewModel.RefreshEvent.ALL_CONTENT,
            -> {
                fragment.viewModel.refresh()
            }
            else -> {}
        }
    }
}
