/*
 * Pages through channel search results for a custom provider by way of the shared repository on
 * CustomProviderManager.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.SearchCategoryPage

/**
 * The receiver is passed first, and repository errors propagate uncaught.
 */
suspend fun CustomProvider.searchChannelsPage(
    query: String,
    page: Int
): SearchCategoryPage<Channel> =
    CustomProviderManager.customProviderRepository.searchChannelsPage(this, query, page)
