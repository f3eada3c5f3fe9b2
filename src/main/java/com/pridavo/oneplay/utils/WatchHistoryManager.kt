package com.pridavo.oneplay.utils

import android.content.Context
import android.util.Log
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Watch History Manager
 * 
 * Manages recently watched channels using the database.
 * Provides easy-to-use functions for recording and retrieving watch history.
 */
object WatchHistoryManager {

    private const val TAG = "WatchHistoryManager"
    private const val MAX_HISTORY_ITEMS = 20

    /**
     * Record that a channel was watched
     * @param context Context
     * @param providerId The provider ID
     * @param channelId The channel ID
     */
    suspend fun recordChannelWatch(context: Context, providerId: String, channelId: String) {
        // Errors are logged and swallowed, so the caller gets no signal that the watch was not
        // recorded.
        try {
            val db = AppDatabase.getInstance(context)
            val dao = db.channelWatchHistoryDao()
            dao.recordChannelWatch(providerId, channelId)
            Log.d(TAG, "Recorded channel watch: $channelId")
        } catch (e: Exception) {
            Log.e(TAG, "Error recording channel watch", e)
        }
    }

    /**
     * Get recently watched channels as a list
     * @param context Context
     * @param providerId The provider ID
     * @param limit Maximum number of channels to return
     */
    suspend fun getRecentlyWatchedChannels(
        context: Context,
        providerId: String,
        limit: Int = 10
    ): List<Channel> {
        return try {
            val db = AppDatabase.getInstance(context)
            val dao = db.channelWatchHistoryDao()
            // The limit is passed to the query unchanged; the default is 10.
            dao.getRecentlyWatchedChannels(providerId, limit).map { it.toModel() }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting recently watched channels", e)
            // A failure yields an empty list, so callers see the same result as a provider with no
            // history.
            emptyList()
        }
    }

    /**
     * Get recently watched channels as a Flow
     * @param context Context
     * @param providerId The provider ID
     * @param limit Maximum number of channels to return
     */
    fun getRecentlyWatchedChannelsFlow(
        context: Context,
        providerId: String,
        limit: Int = 10
    ): Flow<List<Channel>> {
        val db = AppDatabase.getInstance(context)
        val dao = db.channelWatchHistoryDao()
        // Unlike the suspend functions, this one catches nothing: a failure opening the database
        // throws here, and errors from the query reach the collector. Each emitted list is mapped
        // to Channel models.
        return dao.getRecentlyWatchedChannelsFlow(providerId, limit)
            .map { dbChannels -> dbChannels.map { it.toModel() } }
    }

    /**
     * Clear watch history for a provider
     * @param context Context
     * @param providerId The provider ID
     */
    suspend fun clearHistory(context: Context, providerId: String) {
        // As with recording, a failed clear is only logged and never rethrown.
        try {
            val db = AppDatabase.getInstance(context)
            val dao = db.channelWatchHistoryDao()
            dao.clearHistoryForProvider(providerId)
            Log.d(TAG, "Cleared watch history for provider: $providerId")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing watch history", e)
        }
    }

    /**
     * Get the count of watched channels for a provider
     * @param context Context
     * @param providerId The provider ID
     */
    suspend fun getHistoryCount(context: Context, providerId: String): Int {
        return try {
            val db = AppDatabase.getInstance(context)
            val dao = db.channelWatchHistoryDao()
            dao.getHistoryCount(providerId)
        } catch (e: Exception) {
            Log.e(TAG, "Error getting history count", e)
            // A failure returns 0, the same value as an empty history.
            0
        }
    }
}
