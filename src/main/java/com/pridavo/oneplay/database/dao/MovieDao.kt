/*
 * Declares the queries for the movies table. They cover inserts and updates, provider-scoped lists
 * with and without paging, and category, favorite, watch-progress and title searches. Counts use
 * the same filters as the paged lists. Methods returning Flow emit again when the tables they read
 * change, suspend methods run once, and the rest block the calling thread. Category membership is
 * read from movie_categories, and favorites and watch state can be read out and written back per
 * movie.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.pridavo.oneplay.models.Movie

import kotlinx.coroutines.flow.Flow

@Dao
interface MovieDao {

    /**
     * A movie whose primary key already exists is replaced instead of failing; save and insertAll
     * use the same strategy, so save behaves exactly like insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(movie: Movie)

    /**
     * Matches the row by primary key and changes nothing when no row matches.
     */
    @Update
    fun update(movie: Movie)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(movie: Movie)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(movies: List<Movie>)

    @Query("SELECT * FROM movies WHERE providerId = :providerId ORDER BY title")
    fun getAllByProvider(providerId: String): Flow<List<Movie>>

    @Query("SELECT * FROM movies WHERE id = :id AND providerId = :providerId")
    fun getById(id: String, providerId: String): Movie?

    @Query("SELECT * FROM movies WHERE providerId = :providerId AND id IN (SELECT movieId FROM movie_categories WHERE providerId = movies.providerId AND categoryId = :categoryId) ORDER BY title")
    fun getByCategory(providerId: String, categoryId: String): Flow<List<Movie>>

    /**
     * Paging is by offset: with limit 50 and offset 100, rows 101 to 150 of the title order come
     * back, and an offset past the end gives an empty list.
     */
    @Query("SELECT * FROM movies WHERE providerId = :providerId ORDER BY title LIMIT :limit OFFSET :offset")
    suspend fun getAllByProviderPaginated(providerId: String, limit: Int, offset: Int): List<Movie>

    /**
     * With sortBy 'DATE', rows order by added descending, using the id as text when added is null,
     * then by id descending. For any other sortBy, both CASE keys are NULL for every row, so only
     * the title order applies. Because the fallback compares text, ids 9 and 10 with no added
     * value sort as "9" before "10".
     */
    @Query("SELECT * FROM movies WHERE providerId = :providerId ORDER BY " +
           "CASE WHEN :sortBy = 'DATE' THEN COALESCE(added, CAST(id AS TEXT)) END DESC, " +
           "CASE WHEN :sortBy = 'DATE' THEN id END DESC, " +
           "title ASC " +
           "LIMIT :limit OFFSET :offset")
    suspend fun getAllByProviderPaginatedSorted(providerId: String, sortBy: String, limit: Int, offset: Int): List<Movie>

    /**
     * categoryId is matched exactly against the movie_categories mapping rows for the provider.
     */
    @Query("SELECT * FROM movies WHERE providerId = :providerId AND id IN (SELECT movieId FROM movie_categories WHERE providerId = movies.providerId AND categoryId = :categoryId) ORDER BY title LIMIT :limit OFFSET :offset")
    suspend fun getByCategoryPaginated(providerId: String, categoryId: String, limit: Int, offset: Int): List<Movie>

    /**
     * The IN subquery is tied to the row's own providerId and keeps one row per movie even when
     * several link rows match, where a join would repeat the movie.
     */
    @Query("SELECT * FROM movies WHERE providerId = :providerId AND id IN (SELECT movieId FROM movie_categories WHERE providerId = movies.providerId AND categoryId = :categoryId) ORDER BY " +
           "CASE WHEN :sortBy = 'DATE' THEN COALESCE(added, CAST(id AS TEXT)) END DESC, " +
           "CASE WHEN :sortBy = 'DATE' THEN id END DESC, " +
           "title ASC " +
           "LIMIT :limit OFFSET :offset")
    suspend fun getByCategoryPaginatedSorted(providerId: String, categoryId: String, sortBy: String, limit: Int, offset: Int): List<Movie>

    @Query("DELETE FROM movies WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)

    @Query("SELECT COUNT(*) FROM movies WHERE providerId = :providerId")
    suspend fun getCountByProvider(providerId: String): Int

    /**
     * Uses the same filter as the category list queries, so it gives the total that their pages
     * split.
     */
    @Query("SELECT COUNT(*) FROM movies WHERE providerId = :providerId AND id IN (SELECT movieId FROM movie_categories WHERE providerId = movies.providerId AND categoryId = :categoryId)")
    suspend fun getCountByCategory(providerId: String, categoryId: String): Int

    @Query("SELECT * FROM movies WHERE providerId = :providerId AND isFavorite = 1 ORDER BY title")
    fun getFavorites(providerId: String): Flow<List<Movie>>

    @Query("SELECT * FROM movies WHERE providerId = :providerId AND isFavorite = 1 ORDER BY title LIMIT :limit OFFSET :offset")
    suspend fun getFavoritesPaginated(providerId: String, limit: Int, offset: Int): List<Movie>

    @Query("SELECT * FROM movies WHERE providerId = :providerId AND isFavorite = 1 ORDER BY " +
           "CASE WHEN :sortBy = 'DATE' THEN COALESCE(added, CAST(id AS TEXT)) END DESC, " +
           "CASE WHEN :sortBy = 'DATE' THEN id END DESC, " +
           "title ASC " +
           "LIMIT :limit OFFSET :offset")
    suspend fun getFavoritesPaginatedSorted(providerId: String, sortBy: String, limit: Int, offset: Int): List<Movie>

    @Query("SELECT COUNT(*) FROM movies WHERE providerId = :providerId AND isFavorite = 1")
    suspend fun getCountFavorites(providerId: String): Int

    /**
     * Together with restoreFavorites, this lets a caller save a provider's favorite ids and later
     * set exactly that set back; other providers' rows are untouched.
     */
    @Query("SELECT id FROM movies WHERE providerId = :providerId AND isFavorite = 1")
    suspend fun getFavoriteIds(providerId: String): List<String>

    // Only the given ids remain marked as favorites for the provider
    @Query("UPDATE movies SET isFavorite = CASE WHEN id IN (:ids) THEN 1 ELSE 0 END WHERE providerId = :providerId")
    suspend fun restoreFavorites(providerId: String, ids: List<String>)

    /**
     * There is no providerId filter, so progress, watched flags and watched dates are reset for
     * the movies of every provider at once.
     */
    @Query("UPDATE movies SET lastEngagementTimeUtcMillis = NULL, lastPlaybackPositionMillis = NULL, durationMillis = NULL, isWatched = 0, watchedDate = NULL")
    fun clearAllWatchHistory()

    /**
     * A movie counts as in progress whenever lastEngagementTimeUtcMillis is set; the most recent
     * engagement comes first.
     */
    @Query("SELECT * FROM movies WHERE providerId = :providerId AND lastEngagementTimeUtcMillis IS NOT NULL ORDER BY lastEngagementTimeUtcMillis DESC")
    fun getWatchingMovies(providerId: String): Flow<List<Movie>>

    @Query("SELECT * FROM movies WHERE providerId = :providerId AND lastEngagementTimeUtcMillis IS NOT NULL ORDER BY lastEngagementTimeUtcMillis DESC LIMIT :limit OFFSET :offset")
    suspend fun getWatchingMoviesPaginated(providerId: String, limit: Int, offset: Int): List<Movie>

    /**
     * The selected column names match MovieWatchState's properties and mirror restoreWatchState's
     * parameters, so a snapshot can be written back row by row.
     */
    @Query("SELECT id, lastEngagementTimeUtcMillis, lastPlaybackPositionMillis, durationMillis, isWatched, watchedDate FROM movies WHERE providerId = :providerId")
    suspend fun getWatchHistoryStates(providerId: String): List<MovieWatchState>

    /**
     * Null arguments clear the matching columns; an id and providerId pair with no row changes
     * nothing.
     */
    @Query("UPDATE movies SET lastEngagementTimeUtcMillis = :lastEngagement, lastPlaybackPositionMillis = :lastPosition, durationMillis = :duration, isWatched = :isWatched, watchedDate = :watchedDate WHERE id = :id AND providerId = :providerId")
    suspend fun restoreWatchState(id: String, providerId: String, lastEngagement: Long?, lastPosition: Long?, duration: Long?, isWatched: Boolean, watchedDate: String?)

    @Query("SELECT COUNT(*) FROM movies WHERE providerId = :providerId AND lastEngagementTimeUtcMillis IS NOT NULL")
    suspend fun getCountWatchingMovies(providerId: String): Int

    /**
     * The query is placed between % wildcards, so it matches anywhere in the title, and any % or _
     * the user types also acts as a wildcard. There is no ORDER BY, so which rows fill the limit
     * is not fixed.
     */
    @Query("SELECT * FROM movies WHERE providerId = :providerId AND title LIKE '%' || :query || '%' LIMIT :limit")
    suspend fun searchMovies(providerId: String, query: String, limit: Int): List<Movie>

    /**
     * The join also matches providerId, and DISTINCT folds the repeats that appear when one movie
     * has several matching links.
     */
    @Query("SELECT DISTINCT m.* FROM movies m INNER JOIN movie_categories mc ON m.id = mc.movieId AND m.providerId = mc.providerId WHERE m.providerId = :providerId AND m.title LIKE '%' || :query || '%' AND mc.categoryId = :categoryId ORDER BY m.title LIMIT :limit OFFSET :offset")
    suspend fun searchLibrary(providerId: String, query: String, categoryId: String, limit: Int, offset: Int): List<Movie>

    /**
     * Counts distinct ids under the same join and filters as searchLibrary, giving the total that
     * its pages split.
     */
    @Query("SELECT COUNT(DISTINCT m.id) FROM movies m INNER JOIN movie_categories mc ON m.id = mc.movieId AND m.providerId = mc.providerId WHERE m.providerId = :providerId AND m.title LIKE '%' || :query || '%' AND mc.categoryId = :categoryId")
    suspend fun countLibrarySearch(providerId: String, query: String, categoryId: String): Int

    @Query("SELECT * FROM movies WHERE id = :id AND providerId = :providerId")
    fun getByIdAsFlow(id: String, providerId: String): Flow<Movie?>

    /**
     * Without a provider, an id present under several providers returns just one of those rows,
     * with no rule for which.
     */
    @Query("SELECT * FROM movies WHERE id = :id")
    fun getById(id: String): Movie?

    @Query("SELECT * FROM movies WHERE id = :id")
    fun getByIdAsFlow(id: String): Flow<Movie?>

    /**
     * Room expands ids into one placeholder per element.
     */
    @Query("SELECT * FROM movies WHERE id IN (:ids) AND providerId = :providerId")
    fun getByIds(ids: List<String>, providerId: String): Flow<List<Movie>>

    @Query("SELECT * FROM movies WHERE id IN (:ids)")
    fun getByIds(ids: List<String>): Flow<List<Movie>>
}
