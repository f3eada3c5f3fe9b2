/*
 * Loads more channels of a category for the active CustomProvider, passing its id and
 * loadAllChannels = true to the repository.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.epg.repository.EpgRepository

private suspend fun loadMoreChannelsForOverlayResult(epgRepository: EpgRepository, activeProvider: CustomProvider, categoryId: String) =
epgRepository.loadMoreChannels(
activeProvider.id,
categoryId,
loadAllChannels = true
)
