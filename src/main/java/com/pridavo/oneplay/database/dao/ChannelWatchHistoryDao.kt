package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.database.entities.ChannelWatchHistory

import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for channel watch history operations.
 *
 * Provides database operations for tracking recently watched channels with:
 * - Channel watch recording (insert or update existing)
 * - Recent channels retrieval with Flow support
 * - History management (clear, count)
 */
@Dao
interface ChannelWatchHistoryDao {

    // ========== INSERT Operations ==========

    /**
     * Inserts new watch history entry.
     * @return Row ID of inserted entry
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(history: ChannelWatchHistory): Long

    // ========== UPDATE Operations ==========

    /**
     * Updates watch time for an existing channel entry.
     * 
     * @param providerId Provider ID
     * @param channelId Channel ID that was re-watched
     * @param timestamp New watch timestamp
     */
    @Query("UPDATE channel_watch_history SET watchTime = :timestamp, watchCount = watchCount + 1 WHERE providerId = :providerId AND channelId = :channelId")
    suspend fun updateWatchTime(providerId: String, channelId: String, timestamp: Long)

    // ========== QUERY Operations ==========

    /**
     * Gets recently watched channels with reactive Flow updates.
     * Returns all channels watched, not just favorites.
     *
     * @param providerId Provider ID for scoping
     * @param limit Maximum number of results
     * @return Reactive Flow of watched channel history entries
     */
    @Query("""
        SELECT * FROM channel_watch_history 
        WHERE providerId = :providerId 
        ORDER BY watchTime DESC 
        LIMIT :limit
    """)
    /**
     * The Flow re-emits whenever channel_watch_history changes. LIMIT 0 yields an empty list. In
     * SQLite a negative limit means no limit.
     */
    fun getRecentlyWatchedFlow(providerId: String, limit: Int): Flow<List<ChannelWatchHistory>>

    /**
     * Gets recently watched channels (one-shot, not reactive).
     * Returns all channels watched, not just favorites.
     * 
     * @param providerId Provider ID for scoping
     * @param limit Maximum number of results
     * @return List of watched channel history entries
     */
    @Query("""
        SELECT * FROM channel_watch_history 
        WHERE providerId = :providerId 
        ORDER BY watchTime DESC 
        LIMIT :limit
    """)
    /**
     * Rows with equal watchTime come back in no defined order.
     */
    suspend fun getRecentlyWatched(providerId: String, limit: Int): List<ChannelWatchHistory>

    /**
     * Gets watch history for a specific channel.
     * 
     * @param providerId Provider ID
     * @param channelId Channel ID
     * @return Watch history entry or null if never watched
     */
    @Query("SELECT * FROM channel_watch_history WHERE providerId = :providerId AND channelId = :channelId")
    suspend fun getByChannel(providerId: String, channelId: String): ChannelWatchHistory?

    /**
     * Gets recently watched channels as Channel entities (reactive).
     * JOINs with Channel table to return channel data for display.
     * Returns all watched channels, not just favorites.
     *
     * @param providerId Provider ID for scoping
     * @param limit Maximum number of results
     * @return Reactive Flow of Channel entities
     */
    @Query("""
        SELECT c.* FROM channel_watch_history cwh
        INNER JOIN channels c ON c.providerId = cwh.providerId AND c.channelId = cwh.channelId
        WHERE cwh.providerId = :providerId
        ORDER BY cwh.watchTime DESC
        LIMIT :limit
    """)
    /**
     * The INNER JOIN skips history entries whose channel row no longer exists, for example after
     * replaceAllChannels dropped it. LIMIT counts only joined rows. The Flow also re-emits on
     * changes to the channels table.
     */
    fun getRecentlyWatchedChannelsFlow(providerId: String, limit: Int): Flow<List<Channel>>

    /**
     * Gets recently watched channels as Channel entities (one-shot).
     * Returns all watched channels, not just favorites.
     *
     * @param providerId Provider ID for scoping
     * @param limit Maximum number of results
     * @return List of Channel entities
     */
    @Query("""
        SELECT c.* FROM channel_watch_history cwh
        INNER JOIN channels c ON c.providerId = cwh.providerId AND c.channelId = cwh.channelId
        WHERE cwh.providerId = :providerId
        ORDER BY cwh.watchTime DESC
        LIMIT :limit
    """)
    /**
     * Same join and limit rules as the Flow variant.
     */
    suspend fun getRecentlyWatchedChannels(providerId: String, limit: Int): List<Channel>

    /**
     * Gets the total count of channel watch history entries for a provider.
     * 
     * @param providerId Provider ID
     * @return Number of history entries
     */
    @Query("SELECT COUNT(*) FROM channel_watch_history WHERE providerId = :providerId")
    suspend fun getHistoryCount(providerId: String): Int

    // ========== DELETE Operations ==========

    /**
     * Clears all channel watch history for a provider.
     */
    @Query("DELETE FROM channel_watch_history WHERE providerId = :providerId")
    suspend fun clearHistoryForProvider(providerId: String)

    /**
     * Clears all channel watch history across all providers.
     */
    @Query("DELETE FROM channel_watch_history")
    suspend fun clearAllHistory()

    // ========== TRANSACTION Operations ==========

    /**
     * Records a channel watch - inserts new entry or updates existing one.
     * 
     * If channel was watched before, updates timestamp. Otherwise creates new entry.
     * 
     * @param providerId Provider ID
     * @param channelId Channel ID that was watched
     */
    @Transaction
    suspend fun recordChannelWatch(providerId: String, channelId: String) {
        // Lookup and write run in one transaction. A row found here is incremented rather than
        // overwritten by the REPLACE insert, which would set watchCount back to 1.
        val existing = getByChannel(providerId, channelId)
        // Wall-clock milliseconds. A device clock change can reorder history, since all recency
        // queries sort on watchTime.
        val currentTime = System.currentTimeMillis()

        // updateWatchTime filters on the same providerId and channelId as the lookup, so it hits
        // the row just found. For example, watchCount 3 becomes 4 and watchTime becomes
        // currentTime.
        if (existing != null) {
            // Update existing entry - increment watch count and update timestamp
            updateWatchTime(providerId, channelId, currentTime)
        } else {
            // Insert new entry
            insert(ChannelWatchHistory(
                providerId = providerId,
                channelId = channelId,
                lastWatchedAt = currentTime,
                watchCount = 1
            ))
        }
    }
}
