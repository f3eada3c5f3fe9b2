/*
 * Binds an id and page, then fetches the matching people page from the repository for each
 * provider passed in.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider

internal class PeopleLoader(
  private val id: String,
  private val page: Int,
) {
  suspend operator fun invoke(
    provider: CustomProvider,
  ) = CustomProviderManager.customProviderRepository.getPeople(provider, id, page)
}
