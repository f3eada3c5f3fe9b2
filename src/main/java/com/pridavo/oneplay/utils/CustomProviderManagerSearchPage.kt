/*
 * Runs one page of a combined search for a custom provider through the shared repository.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.SearchResults

suspend fun CustomProvider.searchPage(
    query: String,
    page: Int
): SearchResults =
    CustomProviderManager.customProviderRepository.searchPage(this, query, page)
