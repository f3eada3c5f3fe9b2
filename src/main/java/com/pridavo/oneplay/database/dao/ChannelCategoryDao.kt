package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.pridavo.oneplay.database.entities.ChannelCategory

/**
 * Data Access Object for ChannelCategory junction table.
 *
 * Tracks which channels appear in which categories.
 */
@Dao
interface ChannelCategoryDao {

    // ========== INSERT Operations ==========

    /**
     * Inserts multiple channel-category mappings.
     * Uses REPLACE strategy to overwrite existing mappings.
     *
     * @param channelCategories List of channel-category associations to insert
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(channelCategories: List<ChannelCategory>)

    /**
     * Inserts a single channel-category mapping.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(channelCategory: ChannelCategory)

    // ========== QUERY Operations ==========

    /**
     * Gets all category IDs for a specific channel.
     *
     * @param channelId Channel to get categories for
     * @param providerId Provider scope
     * @return List of category IDs the channel belongs to
     */
    @Query("SELECT categoryId FROM channel_categories WHERE channelId = :channelId AND providerId = :providerId")
    suspend fun getCategoriesForChannel(providerId: String, channelId: String): List<String>

    // ========== DELETE Operations ==========

    /**
     * Deletes all category mappings for a specific channel.
     * Used before re-inserting updated mappings.
     */
    @Query("DELETE FROM channel_categories WHERE channelId = :channelId AND providerId = :providerId")
    suspend fun deleteByChannelId(providerId: String, channelId: String)

    /**
     * Deletes all category mappings for a provider.
     */
    @Query("DELETE FROM channel_categories WHERE providerId = :providerId")
    suspend fun deleteByProviderId(providerId: String)

    // ========== TRANSACTION Operations ==========

    /**
     * Replaces all category mappings for a channel atomically.
     * Deletes existing mappings and inserts new ones.
     *
     * @param channelId Channel to update
     * @param providerId Provider scope
     * @param categoryIds New category IDs for the channel
     */
    @Transaction
    suspend fun replaceChannelCategories(channelId: String, providerId: String, categoryIds: List<String>) {
        // Delete runs before the insert so that categories missing from categoryIds are dropped.
        // The REPLACE insert only overwrites matching rows and would leave stale ones behind.
        // Because of @Transaction, the delete and the insert commit or roll back together.
        deleteByChannelId(providerId, channelId)
        // An empty categoryIds list leaves the channel with no mappings at all. The insert is
        // skipped only because there is nothing to write.
        if (categoryIds.isNotEmpty()) {
            // deleteByChannelId takes (providerId, channelId), the reverse of this method's own
            // order. Both are Strings, so a swap would still compile and silently match nothing.
            insertAll(categoryIds.map { ChannelCategory(channelId, it, providerId) })
        }
    }
}
