/*
 * Loads more channels for a provider and category through the player's pagination repository.
 * Returns null when that repository is absent.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.epg.repository.LoadMoreResult

internal class LoadMoreChannelsResult(
    private val activity: FullscreenPlayerActivity,
    private val providerId: String,
    private val categoryId: String,
) {
    suspend operator fun invoke(): LoadMoreResult? {
        val repo = activity.channelsPaginationRepository ?: return null
        return repo.loadMoreChannels(providerId, categoryId, true)
    }
}
