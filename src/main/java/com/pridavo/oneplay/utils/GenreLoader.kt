/*
 * Holds a genre id and page, then fetches that genre page from whichever provider is given.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider

internal class GenreLoader(
  private val id: String,
  private val page: Int,
) {
  suspend operator fun invoke(
    provider: CustomProvider,
  ) = CustomProviderManager.customProviderRepository.getGenre(provider, id, page)
}
