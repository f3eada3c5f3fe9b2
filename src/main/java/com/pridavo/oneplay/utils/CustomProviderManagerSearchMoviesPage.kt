/*
 * Pages through movie search results for a custom provider by way of the shared repository.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.SearchCategoryPage

/**
 * This suspends, so callers need a coroutine.
 */
suspend fun CustomProvider.searchMoviesPage(
    query: String,
    page: Int
): SearchCategoryPage<Movie> =
    CustomProviderManager.customProviderRepository.searchMoviesPage(this, query, page)
