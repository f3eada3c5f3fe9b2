package com.pridavo.oneplay.epg.repository

import android.util.Log
import com.pridavo.oneplay.database.entities.Channel

/**
 * Loads one page of stored channels: favorites for "my_list", all of the
 * provider's channels for no category, otherwise the given category.
 */

internal suspend fun EpgRepository.loadChannels(
    categoryId: String?,
    providerId: String,
    limit: Int,
    offset: Int
): List<Channel> {
    return when (categoryId) {
        "my_list" -> {
            Log.d("EpgRepository", "Loading favorite channels")
            this.channelDao!!.getFavoritesPaginated(providerId, limit, offset)
        }
        // An empty category id is treated like null, so both load every channel of the provider.
        null, "" -> this.channelDao!!.getAllByProviderPaginated(providerId, limit, offset)
        else -> this.channelDao!!.getByCategoryPaginated(providerId, categoryId, limit, offset)
    }
}
