package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider

/**
 * Category and page are captured once; every call repeats that query for the given provider.
 */
internal class MoviesByCategoryLoader(
  private val categoryId: String,
  private val page: Int,
) {
  // The repository's fourth parameter keeps its default value.
  suspend operator fun invoke(
    provider: CustomProvider,
  ) = CustomProviderManager.customProviderRepository.getMoviesByCategory(provider, categoryId, page)
}
