/*
 * Pages through the remote live-content API and turns each returned item into a Channel model. As
 * a side effect, it records every item's archive id in the repository's shared channelArchiveIds
 * map, so later lookups there depend on pages already fetched.
 */
package com.pridavo.oneplay.epg.repository

import android.util.Log
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads one page of live channels from the API, falling back to the active
 * provider when none is given. Any failure yields an empty list.
 */

internal suspend fun EpgRepository.fetchChannelsPage(
    offset: Int,
    limit: Int,
    customProvider: CustomProvider? = null,
    categoryId: String? = null
): List<Channel> {
    return try {
        // Converts the zero-based offset into a one-based page, e.g. offset 45 with limit 20 gives
        // page 3; a limit of 0 throws ArithmeticException, which ends in an empty list.
        val page = (offset / limit) + 1
        val provider = customProvider ?: CustomProviderManager.getActiveProvider()
        val apiKey = provider?.authToken
        if (apiKey.isNullOrEmpty()) {
            return emptyList()
        }
        val apiService = this.createEpgService(provider)
        val response = apiService.getLiveContentWithQueryAuth(
            apiKey,
            limit = limit,
            page = page,
            category = categoryId
        )

        if (response.isSuccessful) {
            val body = response.body()
            val channelApiItems = body?.content ?: emptyList()
            channelApiItems.map { channelApiItem ->
                val streamLink = channelApiItem.links?.m3u8
                // A repeated stream_id overwrites the earlier archive id.
                this.channelArchiveIds[channelApiItem.stream_id] = channelApiItem.tv_archive_id
                Channel(
                    id = channelApiItem.stream_id,
                    name = channelApiItem.name,
                    logo = channelApiItem.stream_icon,
                    streamUrl = streamLink,
                    number = channelApiItem.num,
                    hasCatchup = channelApiItem.tv_archive == 1,
                    isAdult = channelApiItem.is_adult == 1,
                    tvArchiveId = channelApiItem.tv_archive_id
                )
            }
        } else {
            // use closes the error body after it is logged.
            response.errorBody()?.use { errorBody ->
                Log.e("EpgRepository", "Error: ${errorBody.string()}")
            }
            emptyList()
        }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of becoming an empty list.
        throw e
    } catch (_: Exception) {
        emptyList()
    }
}
