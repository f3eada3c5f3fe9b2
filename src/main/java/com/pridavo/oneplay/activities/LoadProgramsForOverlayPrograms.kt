/*
 * Fetches all database programs for a channel under the active CustomProvider, using
 * getAllProgramsForChannelFromDatabase for the lookup.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel

private suspend fun loadAllProgramsForOverlay(epgRepository: EpgRepository, activeProvider: CustomProvider, channel: Channel) =
epgRepository.getAllProgramsForChannelFromDatabase(activeProvider.id, channel.id)
