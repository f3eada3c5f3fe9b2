/*
 * Stores the number of channels already loaded as the EPG pagination offset for the active custom
 * provider. Nothing happens when no provider is active.
 */
package com.pridavo.oneplay.activities

import android.util.Log

import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.CustomProviderManager

private const val TAG = "FullscreenPlayerActivity"

suspend fun FullscreenPlayerActivity.updateChannelPagination(
    epgRepository: EpgRepository,
    currentChannels: List<Channel>
) {
    val activeProvider = CustomProviderManager.getActiveProvider()
    if (activeProvider != null) {
        // With 40 channels loaded, the offset is 40.
        epgRepository.setPaginationOffset(activeProvider.id, null, currentChannels.size)
        Log.d(TAG, "Set pagination offset to ${currentChannels.size} for provider: ${activeProvider.id}")
    }
}
