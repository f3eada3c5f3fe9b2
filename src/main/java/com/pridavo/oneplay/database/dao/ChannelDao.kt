package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.pridavo.oneplay.database.entities.Channel

import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for Channel entity.
 *
 * Provides database operations for TV channels with support for:
 * - Provider-scoped queries (channels belong to providers)
 * - Category filtering and navigation
 * - Search by name and category
 * - Reactive data with Flow
 * - Transactional replacement of a provider's channels
 */
@Dao
interface ChannelDao {

    // ========== INSERT Operations ==========

    /**
     * Inserts a single channel.
     * @return The row ID of the inserted channel
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(channel: Channel): Long

    /**
     * Inserts multiple channels in a single transaction.
     * Uses REPLACE strategy to update existing channels.
     *
     * @param channels List of channels to insert
     * @return List of row IDs
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(channels: List<Channel>): List<Long>

    /**
     * Inserts or replaces all channels.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllReplace(channels: List<Channel>)

    /**
     * Atomically replaces all channels for a provider.
     * Deletes existing channels and inserts new ones in a transaction.
     *
     * @param providerId Provider ID
     * @param channels New channel list
     */
    @Transaction
    suspend fun replaceAllChannels(providerId: String, channels: List<Channel>) {
        // Delete comes first so channels absent from the new list disappear for this provider.
        // Under @Transaction, a failed insert rolls the delete back, and the old channels stay. An
        // empty list leaves the provider with no channels. Only the channels table is touched;
        // channel_categories rows for the provider remain. Stored isFavorite and epgChannelId
        // values are lost and replaced by whatever the new Channel objects carry.
        deleteAllByProvider(providerId)
        // With REPLACE, rows in the list that collide on a unique key keep the later one.
        insertAllReplace(channels)
    }

    // ========== UPDATE Operations ==========

    /**
     * Updates an existing channel.
     */
    @Update
    fun update(channel: Channel)

    /**
     * Updates only the favorite status of a channel.
     *
     * @param channelId Channel ID
     * @param isFavorite New favorite status
     */
    @Query("UPDATE channels SET isFavorite = :isFavorite WHERE id = :channelId")
    suspend fun updateFavorite(channelId: Long, isFavorite: Boolean)

    /**
     * Updates the EPG channel ID mapping for a channel.
     *
     * @param channelId Channel ID
     * @param epgChannelId EPG channel ID
     */
    @Query("UPDATE channels SET epgChannelId = :epgChannelId WHERE id = :channelId")
    suspend fun updateEpgMapping(channelId: Long, epgChannelId: String)

    // ========== DELETE Operations ==========

    /**
     * Deletes a single channel.
     */
    @Delete
    suspend fun delete(channel: Channel)

    /**
     * Deletes all channels belonging to a provider.
     *
     * @param providerId Provider ID
     */
    @Query("DELETE FROM channels WHERE providerId = :providerId")
    suspend fun deleteByProvider(providerId: String)

    /**
     * Deletes all channels belonging to a provider.
     */
    @Query("DELETE FROM channels WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)

    // ========== QUERY Operations - By Identity ==========

    /**
     * Gets a channel by its internal ID.
     */
    @Query("SELECT * FROM channels WHERE id = :id")
    fun getById(id: Long): Channel?

    /**
     * Gets a channel by its internal ID as Flow.
     */
    @Query("SELECT * FROM channels WHERE id = :id")
    fun getByIdAsFlow(id: Long): Flow<Channel?>

    /**
     * Gets a channel by its channel ID.
     *
     * @param providerId Provider ID
     * @param channelId Channel ID
     * @return Matching channel or null
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId AND channelId = :channelId")
    suspend fun getByChannelId(providerId: String, channelId: String): Channel?

    @Query("SELECT * FROM channels WHERE providerId = :providerId AND channelId = :channelId")
    fun getByProviderAndChannelId(providerId: String, channelId: String): Channel?

    /**
     * Gets a channel by its EPG channel ID.
     *
     * @param providerId Provider ID
     * @param epgChannelId EPG channel ID
     * @return Matching channel or null
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId AND epgChannelId = :epgChannelId")
    suspend fun getByEpgChannelId(providerId: String, epgChannelId: String): Channel?

    // ========== QUERY Operations - By Provider ==========

    /**
     * Gets all channels for a provider.
     *
     * @param providerId Provider ID
     * @return Reactive Flow of channels sorted by category and position
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId ORDER BY categoryName, position ASC")
    fun getByProvider(providerId: String): Flow<List<Channel>>

    /**
     * Gets all channels for a provider as a list (non-reactive).
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId")
    suspend fun getAllByProviderList(providerId: String): List<Channel>

    /**
     * Gets all channels for a provider ordered by position (not category).
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId ORDER BY position ASC")
    fun getAllByProvider(providerId: String): Flow<List<Channel>>

    /**
     * Gets all channels across all providers.
     */
    @Query("SELECT * FROM channels ORDER BY categoryName, position ASC")
    fun getAll(): Flow<List<Channel>>

    /**
     * Gets all unique provider IDs that have channels.
     */
    @Query("SELECT DISTINCT providerId FROM channels")
    suspend fun getAllProviderIds(): List<String>

    // ========== QUERY Operations - By Category ==========

    /**
     * Gets all channels in a specific category.
     *
     * @param providerId Provider ID
     * @param categoryId Category ID
     * @return Reactive Flow of channels sorted by position
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId AND categoryId = :categoryId ORDER BY position ASC")
    fun getByCategory(providerId: String, categoryId: String): Flow<List<Channel>>

    // ========== QUERY Operations - Favorites ==========

    /**
     * Gets all favorite channels across all providers.
     *
     * @return Reactive Flow of favorite channels
     */
    @Query("SELECT * FROM channels WHERE isFavorite = 1 ORDER BY categoryName, position ASC")
    fun getFavorites(): Flow<List<Channel>>

    /**
     * Gets all favorite channels for a specific provider.
     *
     * @param providerId Provider ID
     * @return Reactive Flow of favorite channels
     */
    @Query("SELECT * FROM channels WHERE isFavorite = 1 AND providerId = :providerId ORDER BY categoryName, position ASC")
    fun getFavorites(providerId: String): Flow<List<Channel>>

    /**
     * Gets all favorite channel IDs for a provider.
     *
     * @param providerId Provider ID
     * @return List of channel IDs (not internal IDs)
     */
    @Query("SELECT channelId FROM channels WHERE providerId = :providerId AND isFavorite = 1")
    suspend fun getFavoriteChannelIds(providerId: String): List<String>

    /**
     * Gets the count of favorite channels for a provider.
     *
     * @param providerId Provider ID
     * @return Number of favorites
     */
    @Query("SELECT COUNT(*) FROM channels WHERE providerId = :providerId AND isFavorite = 1")
    suspend fun getCountFavorites(providerId: String): Int

    // ========== SEARCH Operations ==========

    /**
     * Searches channels by name and category.
     *
     * @param providerId Provider ID
     * @param query Search query
     * @return Reactive Flow of matching channels
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId AND (name LIKE '%' || :query || '%' OR categoryName LIKE '%' || :query || '%') ORDER BY categoryName, position ASC")
    fun searchChannels(providerId: String, query: String): Flow<List<Channel>>

    // ========== STATISTICS ==========

    /**
     * Gets the count of channels for a provider.
     *
     * @param providerId Provider ID
     * @return Total number of channels
     */
    @Query("SELECT COUNT(*) FROM channels WHERE providerId = :providerId")
    suspend fun getChannelCount(providerId: String): Int

    // ========== FAVORITES RESTORE ==========

    /**
     * Sets isFavorite=1 for channels matching the given channelIds within a provider.
     *
     * @param providerId Provider ID to scope the update
     * @param channelIds List of channel IDs to mark as favorite
     */
    @Query("UPDATE channels SET isFavorite = 1 WHERE providerId = :providerId AND channelId IN (:channelIds)")
    suspend fun restoreFavorites(providerId: String, channelIds: List<String>)

    // ========== SORT Operations ==========

    /**
     * Gets the sort position of a channel within the full "All Channels" list.
     */
    @Query("SELECT COUNT(*) FROM channels WHERE providerId = :providerId AND (categoryName < (SELECT categoryName FROM channels WHERE id = :channelId) OR (categoryName = (SELECT categoryName FROM channels WHERE id = :channelId) AND position < (SELECT position FROM channels WHERE id = :channelId)))")
    suspend fun getChannelPositionAll(providerId: String, channelId: String): Int

    /**
     * Gets the sort position of a channel within a specific category list.
     */
    @Query("SELECT COUNT(*) FROM channels WHERE providerId = :providerId AND categoryId = :categoryId AND position < (SELECT position FROM channels WHERE id = :channelId)")
    suspend fun getChannelPositionInCategory(providerId: String, categoryId: String, channelId: String): Int

    /**
     * Gets paginated channels for a provider, ordered by category then position.
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId ORDER BY categoryName, position ASC LIMIT :limit OFFSET :offset")
    suspend fun getAllByProviderPaginated(providerId: String, limit: Int, offset: Int): List<Channel>

    /**
     * Gets paginated channels for a category, ordered by position.
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId AND categoryId = :categoryId ORDER BY position ASC LIMIT :limit OFFSET :offset")
    suspend fun getByCategoryPaginated(providerId: String, categoryId: String, limit: Int, offset: Int): List<Channel>

    /**
     * Gets paginated favorite channels for a provider, ordered by category then position.
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId AND isFavorite = 1 ORDER BY categoryName, position ASC LIMIT :limit OFFSET :offset")
    suspend fun getFavoritesPaginated(providerId: String, limit: Int, offset: Int): List<Channel>

    // ========== CATCHUP Operations ==========

    /**
     * Gets all channels with catch-up support for a provider.
     *
     * @param providerId Provider ID
     * @return Reactive Flow of catch-up channels
     */
    @Query("SELECT * FROM channels WHERE providerId = :providerId AND tvArchive = 1 ORDER BY categoryName, position ASC")
    fun getCatchupChannelsByProvider(providerId: String): Flow<List<Channel>>

    /**
     * Filters a list of channel IDs to return only those with catch-up support.
     */
    @Query("SELECT channelId FROM channels WHERE providerId = :providerId AND tvArchive = 1 AND channelId IN (:channelIds)")
    suspend fun getChannelIdsWithCatchup(providerId: String, channelIds: List<String>): List<String>

    // ========== QUERY Operations - By Specific IDs ==========

    /**
     * Gets channels by their internal IDs as Flow.
     *
     * @param ids List of internal channel IDs
     * @return Reactive Flow of matching channels
     */
    @Query("SELECT * FROM channels WHERE id IN (:ids)")
    fun getByIds(ids: List<Long>): Flow<List<Channel>>

    // ========== UPSERT Operations ==========

    /**
     * Upserts a channel - inserts if not exists, updates if exists.
     */
    @Transaction
    fun save(channel: Channel): Long {
        // getById, update and insert are blocking calls. Room rejects them on the main thread
        // unless the database allows main-thread queries. The existence check and the write share
        // one transaction, so no other writer can add the same id in between.
        return if (getById(channel.id) != null) {
            // @Update matches the stored row by primary key and returns no row id.
            update(channel)
            // The existing id is returned because update gives nothing back.
            channel.id
        } else {
            // Returns the row ID produced by the insert.
            insert(channel)
        }
    }
}
