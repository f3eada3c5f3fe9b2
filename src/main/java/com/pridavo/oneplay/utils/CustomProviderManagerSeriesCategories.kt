/*
 * Fetches series categories for a custom provider, passing the provider to the shared repository
 * as its argument.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.repository.B2CCategory

suspend fun CustomProvider.getSeriesCategories(): List<B2CCategory> =
    CustomProviderManager.customProviderRepository.getSeriesCategories(this)
