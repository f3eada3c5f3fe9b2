/*
 * Loads one page of TV shows for a custom provider through the shared repository.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.TvShow

suspend fun CustomProvider.getTvShows(page: Int): List<TvShow> =
    CustomProviderManager.customProviderRepository.getTvShows(this, page)
