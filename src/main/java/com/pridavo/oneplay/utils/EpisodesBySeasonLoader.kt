/*
 * Fixes a season id up front so its episodes can later be fetched for whichever provider is passed
 * in.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider

internal class EpisodesBySeasonLoader(
  private val seasonId: String,
) {
  suspend operator fun invoke(
    provider: CustomProvider,
  ) = CustomProviderManager.customProviderRepository.getEpisodesBySeason(provider, seasonId)
}
