/*
 * Declares the queries on the tvshow_categories link table, which pairs a show id with a category
 * id under a provider, and joins that table to tv_shows to list the shows in one category.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pridavo.oneplay.database.entities.TvShowCategory
import com.pridavo.oneplay.models.TvShow
import kotlinx.coroutines.flow.Flow

/**
 * DAO for tvshow-category relationships
 */
@Dao
interface TvShowCategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(tvShowCategory: TvShowCategory)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(tvShowCategories: List<TvShowCategory>)
    
    /**
     * Filters providerId on both tables, so a show id that also exists under another provider
     * never joins to that provider's row.
     */
    @Query("""
        SELECT tv_shows.* FROM tv_shows
        INNER JOIN tvshow_categories ON tv_shows.id = tvshow_categories.tvShowId
        WHERE tvshow_categories.categoryId = :categoryId
        AND tvshow_categories.providerId = :providerId
        AND tv_shows.providerId = :providerId
        ORDER BY tv_shows.title
    """)
    fun getTvShowsByCategory(providerId: String, categoryId: String): Flow<List<TvShow>>
    
    @Query("""
        SELECT categoryId FROM tvshow_categories
        WHERE tvShowId = :tvShowId AND providerId = :providerId
    """)
    suspend fun getCategoriesForTvShow(providerId: String, tvShowId: String): List<String>
    
    @Query("DELETE FROM tvshow_categories WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)
    
    /**
     * Removes the show's links under every provider, since this query takes no providerId.
     */
    @Query("DELETE FROM tvshow_categories WHERE tvShowId = :tvShowId")
    suspend fun deleteByTvShowId(tvShowId: String)
}
