/*
 * Loads one TV show by id for a custom provider through the shared repository.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.TvShow

suspend fun CustomProvider.getTvShow(id: String): TvShow =
    CustomProviderManager.customProviderRepository.getTvShow(this, id)
