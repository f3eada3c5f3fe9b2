/*
 * Link table between movies and categories, keyed per provider. Links are written in batches, read
 * either as the movies of a category or as the category ids of a movie, and removed per provider
 * or per movie.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.pridavo.oneplay.database.entities.MovieCategory
import com.pridavo.oneplay.models.Movie
import kotlinx.coroutines.flow.Flow

@Dao
interface MovieCategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(movieCategory: MovieCategory)

    /**
     * A link that conflicts on a unique key is replaced rather than failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(movieCategories: List<MovieCategory>)

    @Transaction
    @Query("""
            SELECT * FROM movies m
            INNER JOIN movie_categories mc ON m.id = mc.movieId 
            AND m.providerId = mc.providerId
            WHERE mc.categoryId = :categoryId AND mc.providerId = :providerId
    """)
    /**
     * Joining on providerId as well keeps a movie id reused by another provider from matching.
     */
    fun getMoviesByCategory(providerId: String, categoryId: String): Flow<List<Movie>>

    @Query("SELECT categoryId FROM movie_categories WHERE movieId = :movieId AND providerId = :providerId")
    suspend fun getCategoriesForMovie(providerId: String, movieId: String): List<String>

    /**
     * Drops every link of the provider; the movies themselves stay.
     */
    @Query("DELETE FROM movie_categories WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)

    /**
     * Matches movieId alone, so links under every provider are removed.
     */
    @Query("DELETE FROM movie_categories WHERE movieId = :movieId")
    suspend fun deleteByMovieId(movieId: String)
}
