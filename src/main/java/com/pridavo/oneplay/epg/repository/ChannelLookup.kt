/*
 * Fetches the stored channel for one provider and channel id through the repository's channel DAO,
 * which must be set.
 */
package com.pridavo.oneplay.epg.repository

import com.pridavo.oneplay.database.entities.Channel

internal class ChannelLookup(
    private val repository: EpgRepository,
    private val providerId: String,
    private val channelId: String,
) {
    suspend operator fun invoke(): Channel? = repository.channelDao!!.getByChannelId(providerId, channelId)
}
