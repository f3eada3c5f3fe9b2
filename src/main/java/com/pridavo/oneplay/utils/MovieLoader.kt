/*
 * Keeps one movie id and fetches that movie from any provider it is invoked with.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider

internal class MovieLoader(
  private val id: String,
) {
  suspend operator fun invoke(
    provider: CustomProvider,
  ) = CustomProviderManager.customProviderRepository.getMovie(provider, id)
}
