/*
 * Suspends while the EPG repository loads channels before the player's channelStartOffset for the
 * active provider and category, then returns the repository's result.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.epg.repository.LoadMoreResult

internal class LoadEarlierChannelsForOverlayResult(
    private val epgRepository: EpgRepository,
    private val activeProvider: CustomProvider,
    private val categoryId: String,
    private val activity: FullscreenPlayerActivity,
) {
    suspend operator fun invoke(): LoadMoreResult {
        // The offset is read when invoked, not at construction, so it reflects the latest value.
        return epgRepository.loadEarlierChannels(
            activeProvider.id,
            categoryId,
            activity.channelStartOffset,
            true
        )
    }
}
