/*
 * Reads a channel's programs from the repository database, looked up by provider id and the
 * channel's id.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel

private suspend fun loadAllProgramsForChannel(epgRepository: EpgRepository, providerId: String, channel: Channel) =
epgRepository.getProgramsForChannelFromDatabase(providerId, channel.id)
