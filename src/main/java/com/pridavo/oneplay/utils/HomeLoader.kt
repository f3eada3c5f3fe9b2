/*
 * Fetches the home content for a given provider through the shared repository.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider

internal class HomeLoader {
  suspend operator fun invoke(provider: CustomProvider) =
    CustomProviderManager.customProviderRepository.getHome(provider)
}
