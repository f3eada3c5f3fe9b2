/*
 * Loads channels before the player's channelStartOffset through its pagination repository. Returns
 * null without loading when that repository is absent.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.epg.repository.LoadMoreResult

internal class LoadEarlierChannelsResult(
    private val activity: FullscreenPlayerActivity,
    private val providerId: String,
    private val categoryId: String,
) {
    suspend operator fun invoke(): LoadMoreResult? {
        val repo = activity.channelsPaginationRepository ?: return null
        return repo.loadEarlierChannels(providerId, categoryId, activity.channelStartOffset, true)
    }
}
