/*
 * Fetches details for all featured items concurrently and returns them in input order. An item
 * that fails comes back unchanged.
 */
package com.pridavo.oneplay.fragments.home

import com.pridavo.oneplay.adapters.AppAdapter
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun HomeViewModel.fetchAllFeaturedDetails(
    items: List<AppAdapter.Item>,
    model: HomeViewModel
): List<AppAdapter.Item> = coroutineScope {
    items.map { item ->
        async { fetchFeaturedItemDetails(item, model) }
    }.awaitAll()
}
