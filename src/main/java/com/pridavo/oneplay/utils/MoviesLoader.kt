/*
 * Stores a page number and fetches that page of movies for a given provider.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider

internal class MoviesLoader(
  private val page: Int,
) {
  suspend operator fun invoke(
    provider: CustomProvider,
  ) = CustomProviderManager.customProviderRepository.getMovies(provider, page)
}
