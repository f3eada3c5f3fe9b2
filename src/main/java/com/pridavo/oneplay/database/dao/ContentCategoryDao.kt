/*
 * Reads and writes content_category rows for one provider at a time, keyed by providerId. Reads
 * that return Flow keep emitting as the table changes, while the suspend methods run once. To swap
 * one content type's categories wholesale, call replaceCategoriesByType rather than deleteByType
 * followed by insertAll.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.pridavo.oneplay.database.entities.ContentCategory
import kotlinx.coroutines.flow.Flow

@Dao
interface ContentCategoryDao {

    /**
     * Room re-emits this Flow on every change to content_categories. Rows with equal sortOrder are
     * ordered by categoryName.
     */
    @Query("SELECT * FROM content_categories WHERE providerId = :providerId ORDER BY sortOrder, categoryName")
    fun getAllCategories(providerId: String): Flow<List<ContentCategory>>

    /**
     * Same ordering as getAllCategories, narrowed to one contentType.
     */
    @Query("SELECT * FROM content_categories WHERE providerId = :providerId AND contentType = :contentType ORDER BY sortOrder, categoryName")
    fun getCategoriesByType(providerId: String, contentType: String): Flow<List<ContentCategory>>

    /**
     * Returns null when no row matches both keys.
     */
    @Query("SELECT * FROM content_categories WHERE categoryId = :categoryId AND providerId = :providerId")
    suspend fun getCategoryById(providerId: String, categoryId: String): ContentCategory?

    @Query("SELECT * FROM content_categories WHERE providerId = :providerId AND parentId = :parentId ORDER BY sortOrder, categoryName")
    fun getSubCategories(providerId: String, parentId: String): Flow<List<ContentCategory>>

    /**
     * REPLACE removes any row that clashes on a unique key and inserts the new one; the result is
     * the new row ID.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(category: ContentCategory): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(categories: List<ContentCategory>)

    /**
     * Matches by primary key; if no row matches, nothing changes.
     */
    @Update
    suspend fun update(category: ContentCategory)

    @Delete
    suspend fun delete(category: ContentCategory)

    @Query("DELETE FROM content_categories WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)

    @Query("DELETE FROM content_categories WHERE providerId = :providerId AND contentType = :contentType")
    suspend fun deleteByType(providerId: String, contentType: String)

    /**
     * Keyed by the numeric id column, not the string categoryId used by the lookups above.
     */
    @Query("UPDATE content_categories SET itemCount = :itemCount WHERE id = :categoryId")
    suspend fun updateItemCount(categoryId: Long, itemCount: Int)

    @Query("SELECT COUNT(*) FROM content_categories WHERE providerId = :providerId")
    suspend fun getCategoryCount(providerId: String): Int

    /**
     * Inside one transaction, a failed insert rolls back the delete, and Flow observers never see
     * the type emptied mid-refresh. An empty list leaves the type with no categories.
     */
    @Transaction
    suspend fun replaceCategoriesByType(providerId: String, contentType: String, categories: List<ContentCategory>) {
        deleteByType(providerId, contentType)
        insertAll(categories)
    }
}
