/*
 * Loads more channels of one category for a provider id, passing loadAllChannels = true to the
 * repository.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.epg.repository.EpgRepository

private suspend fun loadMoreChannelsForDialogResult(epgRepository: EpgRepository, providerId: String, categoryId: String) =
epgRepository.loadMoreChannels(
providerId,
categoryId,
loadAllChannels = true
)
