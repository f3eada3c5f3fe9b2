/*
 * Declares the Room queries on series_rules rows, mostly scoped by providerId. It offers a Flow of
 * one provider's rules, newest createdAt first, and suspend lookups of active rules and of one
 * rule by channel and program title. It also has insert, update and delete operations, including
 * bulk deletion for a provider.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.pridavo.oneplay.database.entities.SeriesRule

import kotlinx.coroutines.flow.Flow

@Dao
interface SeriesRuleDao {
    /**
     * Room emits the list again after each change to series_rules.
     */
    @Query("SELECT * FROM series_rules WHERE providerId = :providerId ORDER BY createdAt DESC")
    fun getAllByProvider(providerId: String): Flow<List<SeriesRule>>

    /**
     * isActive is stored as an integer.
     */
    @Query("SELECT * FROM series_rules WHERE providerId = :providerId AND isActive = 1")
    suspend fun getActiveRules(providerId: String): List<SeriesRule>

    /**
     * LIMIT 1 returns one match if several rules share provider, channel and title, and null when
     * none does.
     */
    @Query("SELECT * FROM series_rules WHERE providerId = :providerId AND channelId = :channelId AND programTitle = :title LIMIT 1")
    suspend fun findRule(providerId: String, channelId: String, title: String): SeriesRule?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(rule: SeriesRule): Long

    @Update
    suspend fun update(rule: SeriesRule)

    @Delete
    suspend fun delete(rule: SeriesRule)

    @Query("DELETE FROM series_rules WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM series_rules WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)
}
