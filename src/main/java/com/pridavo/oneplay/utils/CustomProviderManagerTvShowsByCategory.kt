/*
 * Loads a page of TV shows in one category, passing the provider, category id and page unchanged
 * to the repository.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.TvShow

suspend fun CustomProvider.getTvShowsByCategory(
    categoryId: String,
    page: Int
): List<TvShow> =
    CustomProviderManager.customProviderRepository.getTvShowsByCategory(
        this,
        categoryId,
        page
    )
