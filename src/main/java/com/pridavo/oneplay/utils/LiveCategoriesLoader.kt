/*
 * Fetches live categories for a provider, looking up the shared repository on every call.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider

internal class LiveCategoriesLoader {
  suspend operator fun invoke(
    provider: CustomProvider,
  ) = CustomProviderManager.customProviderRepository.getLiveCategories(provider)
}
