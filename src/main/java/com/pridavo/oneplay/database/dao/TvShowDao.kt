/*
 * Defines the queries on the tv_shows table: live Flow lists, suspend paged lists with matching
 * COUNT queries, lookups by id, favorite and watching filters, category and text search, and
 * writes. Paged queries sort by title before LIMIT and OFFSET, so a caller pairs a page query with
 * the count query on the same filter to know how many pages exist. An insert replaces a
 * conflicting row as a whole, including isFavorite and isWatching. The id-list queries and the
 * restore updates let a caller read those flags before a bulk insert and set them again
 * afterwards.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pridavo.oneplay.models.TvShow
import kotlinx.coroutines.flow.Flow

@Dao
interface TvShowDao {
    @Query("SELECT * FROM tv_shows")
    fun getAll(): Flow<List<TvShow>>
    
    @Query("SELECT * FROM tv_shows WHERE providerId = :providerId")
    fun getAllByProvider(providerId: String): Flow<List<TvShow>>
    
    /**
     * Rows are sorted by title before LIMIT and OFFSET apply. For example, limit 20 with offset 40
     * returns the 41st to 60th titles, and an offset past the end returns an empty list.
     */
    @Query("SELECT * FROM tv_shows WHERE providerId = :providerId ORDER BY title ASC LIMIT :limit OFFSET :offset")
    suspend fun getAllByProviderPaginated(providerId: String, limit: Int, offset: Int): List<TvShow>

    @Query("SELECT * FROM tv_shows WHERE providerId = :providerId ORDER BY title ASC LIMIT :limit OFFSET :offset")
    suspend fun getAllByProviderPaginatedSorted(providerId: String, sortBy: String, limit: Int, offset: Int): List<TvShow>

    /**
     * Counts the same rows that the provider's paged query walks through, so the caller can work
     * out the number of pages.
     */
    @Query("SELECT COUNT(*) FROM tv_shows WHERE providerId = :providerId")
    suspend fun getCountByProvider(providerId: String): Int

    /**
     * Returns null when the id has no row for that provider; the overload below ignores the
     * provider, so it can return the row of any provider that uses the id.
     */
    @Query("SELECT * FROM tv_shows WHERE id = :id AND providerId = :providerId")
    fun getById(id: String, providerId: String): TvShow?
    
    @Query("SELECT * FROM tv_shows WHERE id = :id")
    fun getById(id: String): TvShow?
    
    @Query("SELECT * FROM tv_shows WHERE id = :id")
    fun getByIdAsFlow(id: String): Flow<TvShow?>
    
    /**
     * Emits null while no row matches, and emits again whenever tv_shows changes.
     */
    @Query("SELECT * FROM tv_shows WHERE id = :id AND providerId = :providerId")
    fun getByIdAsFlow(id: String, providerId: String): Flow<TvShow?>
    
    // Favorites
    @Query("SELECT * FROM tv_shows WHERE isFavorite = 1")
    fun getFavorites(): Flow<List<TvShow>>
    
    @Query("SELECT * FROM tv_shows WHERE isFavorite = 1 AND providerId = :providerId")
    fun getFavorites(providerId: String): Flow<List<TvShow>>
    
    @Query("SELECT * FROM tv_shows WHERE isFavorite = 1 AND providerId = :providerId ORDER BY title ASC LIMIT :limit OFFSET :offset")
    suspend fun getFavoritesPaginated(providerId: String, limit: Int, offset: Int): List<TvShow>

    @Query("SELECT * FROM tv_shows WHERE isFavorite = 1 AND providerId = :providerId ORDER BY title ASC LIMIT :limit OFFSET :offset")
    suspend fun getFavoritesPaginatedSorted(providerId: String, sortBy: String, limit: Int, offset: Int): List<TvShow>

    /**
     * Uses the same filter as getFavoritesPaginated, so this total matches the rows those pages
     * return.
     */
    @Query("SELECT COUNT(*) FROM tv_shows WHERE isFavorite = 1 AND providerId = :providerId")
    suspend fun getCountFavorites(providerId: String): Int
    
    // Watching
    @Query("SELECT * FROM tv_shows WHERE isWatching = 1 AND providerId = :providerId")
    fun getWatchingTvShows(providerId: String): Flow<List<TvShow>>

    @Query("SELECT * FROM tv_shows WHERE isWatching = 1 AND providerId = :providerId ORDER BY title ASC LIMIT :limit OFFSET :offset")
    suspend fun getWatchingTvShowsPaginated(providerId: String, limit: Int, offset: Int): List<TvShow>

    @Query("SELECT * FROM tv_shows WHERE isWatching = 1 AND providerId = :providerId ORDER BY title ASC LIMIT :limit OFFSET :offset")
    suspend fun getWatchingTvShowsPaginatedSorted(providerId: String, sortBy: String, limit: Int, offset: Int): List<TvShow>

    @Query("SELECT COUNT(*) FROM tv_shows WHERE isWatching = 1 AND providerId = :providerId")
    suspend fun getCountWatchingTvShows(providerId: String): Int
    
    // CRUD operations
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tvShow: TvShow)
    
    /**
     * Changes only a row that is already stored; nothing is inserted when the object is not yet in
     * the table.
     */
    @Update
    fun update(tvShow: TvShow)
    
    /**
     * The same REPLACE insert as insert: a conflicting stored row is replaced by this object as a
     * whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(tvShow: TvShow)
    
    /**
     * Writes every row with REPLACE, so stored isFavorite and isWatching values are overwritten by
     * those in the incoming objects.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(tvShows: List<TvShow>)
    
    /**
     * Delete all TV shows for a specific provider
     * @param providerId The provider ID
     */
    @Query("DELETE FROM tv_shows WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)
    
    /**
     * Clear all watch history (set isWatching=0)
     */
    @Query("UPDATE tv_shows SET isWatching = 0")
    fun clearAllWatchHistory()

    // Get favorite and watching IDs
    @Query("SELECT id FROM tv_shows WHERE isFavorite = 1 AND providerId = :providerId")
    suspend fun getFavoriteIds(providerId: String): List<String>
    
    /**
     * Ids read here before a bulk REPLACE can be passed to restoreWatching afterwards, in the same
     * way that favorite ids go to restoreFavorites.
     */
    @Query("SELECT id FROM tv_shows WHERE isWatching = 1 AND providerId = :providerId")
    suspend fun getWatchingIds(providerId: String): List<String>
    
    // Restore flags by ID
    @Query("UPDATE tv_shows SET isFavorite = 1 WHERE id IN (:ids) AND providerId = :providerId")
    suspend fun restoreFavorites(providerId: String, ids: List<String>)
    
    /**
     * Room expands ids into one placeholder per element; ids that are not in the table, or an
     * empty list, change no rows.
     */
    @Query("UPDATE tv_shows SET isWatching = 1 WHERE id IN (:ids) AND providerId = :providerId")
    suspend fun restoreWatching(providerId: String, ids: List<String>)

    /**
     * Find all TV shows across all providers that match the given IDs
     */
    @Query("SELECT * FROM tv_shows WHERE id IN (:ids)")
    fun getByIds(ids: List<String>): Flow<List<TvShow>>

    /**
     * Matches ids within one provider only, unlike the overload above, which returns every
     * provider's copy of an id.
     */
    @Query("SELECT * FROM tv_shows WHERE id IN (:ids) AND providerId = :providerId")
    fun getByIds(ids: List<String>, providerId: String): Flow<List<TvShow>>
    
    /**
     * Get all TV show IDs (across all providers)
     */
    @Query("SELECT DISTINCT id FROM tv_shows")
    suspend fun getAllIds(): List<String>
    
    /**
     * Search TV shows in the library
     */
    @Query("""
        SELECT * FROM tv_shows
        WHERE providerId = :providerId
        AND (title LIKE '%' || :query || '%' OR overview LIKE '%' || :query || '%')
        ORDER BY title ASC
        LIMIT :limit
    """)
    /**
     * The query is wrapped in % on both sides, so it matches text anywhere in the title or the
     * overview; a % or _ inside the query still acts as a wildcard.
     */
    suspend fun searchTvShows(providerId: String, query: String, limit: Int): List<TvShow>
    
    /**
     * Get TV shows by category
     */
    @Query("SELECT * FROM tv_shows WHERE providerId = :providerId AND (categories LIKE '%' || :categoryId || '%' OR :categoryId IN (SELECT DISTINCT categoryId FROM tvshow_categories WHERE tvShowId = tv_shows.id)) ORDER BY title")
    fun getByCategory(providerId: String, categoryId: String): Flow<List<TvShow>>

    /**
     * A show counts as in the category when its categories text contains the id or when a
     * tvshow_categories row links it, so either source of category data is enough.
     */
    @Query("SELECT * FROM tv_shows WHERE providerId = :providerId AND (categories LIKE '%' || :categoryId || '%' OR :categoryId IN (SELECT DISTINCT categoryId FROM tvshow_categories WHERE tvShowId = tv_shows.id)) ORDER BY title ASC LIMIT :limit OFFSET :offset")
    suspend fun getByCategoryPaginated(providerId: String, categoryId: String, limit: Int, offset: Int): List<TvShow>

    @Query("SELECT * FROM tv_shows WHERE providerId = :providerId AND (categories LIKE '%' || :categoryId || '%' OR :categoryId IN (SELECT DISTINCT categoryId FROM tvshow_categories WHERE tvShowId = tv_shows.id)) ORDER BY title ASC LIMIT :limit OFFSET :offset")
    suspend fun getByCategoryPaginatedSorted(providerId: String, categoryId: String, sortBy: String, limit: Int, offset: Int): List<TvShow>

    /**
     * Find TV shows with a null or empty poster
     */
    @Query("SELECT * FROM tv_shows WHERE (poster IS NULL OR poster = '')")
    suspend fun getAllWithNullPoster(): List<TvShow>

    /**
     * Count TV shows in a category
     */
    @Query("SELECT COUNT(*) FROM tv_shows WHERE providerId = :providerId AND (categories LIKE '%' || :categoryId || '%' OR :categoryId IN (SELECT DISTINCT categoryId FROM tvshow_categories WHERE tvShowId = tv_shows.id))")
    suspend fun getCountByCategory(providerId: String, categoryId: String): Int

    /**
     * Search in library (favorites + watching titles)
     */
    @Query("""
        SELECT * FROM tv_shows
        WHERE providerId = :providerId
        AND (isFavorite = 1 OR isWatching = 1)
        AND (title LIKE '%' || :query || '%')
        ORDER BY title
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Searches only the provider's shows that are favorites or being watched, and matches on the
     * title alone.
     */
    suspend fun searchLibrary(providerId: String, query: String, categoryId: String, limit: Int, offset: Int): List<TvShow>

    /**
     * Counts with the same filter as searchLibrary, without LIMIT or OFFSET.
     */
    @Query("""
        SELECT COUNT(*) FROM tv_shows
        WHERE providerId = :providerId
        AND (isFavorite = 1 OR isWatching = 1)
        AND (title LIKE '%' || :query || '%')
    """)
    suspend fun countLibrarySearch(providerId: String, query: String, categoryId: String): Int

    // ── Global Search (all providers) ────────────────────────

    @Query("""
        SELECT * FROM tv_shows
        WHERE (title LIKE :query ESCAPE '\')
        ORDER BY title ASC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Searches across all providers and uses the query as the whole LIKE pattern with backslash as
     * the escape character. The caller adds its own % wildcards and puts a backslash before a
     * literal % or _.
     */
    suspend fun searchTvShows(query: String, limit: Int, offset: Int): List<TvShow>
}
