/*
 * Passes a paged TV-show search for one custom provider, query and page number to the repository
 * held by CustomProviderManager.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.SearchCategoryPage
import com.pridavo.oneplay.models.TvShow

suspend fun searchTvShowsPage(
    provider: CustomProvider,
    query: String,
    page: Int
): SearchCategoryPage<TvShow> =
    CustomProviderManager.customProviderRepository.searchTvShowsPage(provider, query, page)
