/*
 * Declares the Room queries for seasons: a bulk insert that replaces on conflict, lookups by
 * season id or by show, and a delete that trims one show's seasons of a provider down to a given
 * id list. Each lookup comes with and without a provider filter, and either runs once or is
 * returned as a Flow.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pridavo.oneplay.models.Season
import kotlinx.coroutines.flow.Flow

/**
 * Queries on the seasons table. tvShow holds the show's id, so tvShowId is matched against it.
 */
@Dao
interface SeasonDao {

    /**
     * With REPLACE, an incoming season that clashes with a stored row on a primary key or unique
     * constraint deletes that row and is written in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(seasons: List<Season>)

    /**
     * The provider filter matters where the same season id is stored under more than one provider.
     */
    @Query("SELECT * FROM seasons WHERE id = :id AND providerId = :providerId")
    fun getById(id: String, providerId: String): Season?

    @Query("SELECT * FROM seasons WHERE id = :id")
    fun getById(id: String): Season?

    @Query("SELECT * FROM seasons WHERE id = :id AND providerId = :providerId")
    fun getByIdAsFlow(id: String, providerId: String): Flow<Season?>

    /**
     * Without providerId, a season id stored under several providers matches several rows, but
     * only one Season is returned.
     */
    @Query("SELECT * FROM seasons WHERE id = :id")
    fun getByIdAsFlow(id: String): Flow<Season?>

    @Query("SELECT * FROM seasons WHERE tvShow = :tvShowId AND providerId = :providerId")
    fun getByTvShowIdAsFlow(tvShowId: String, providerId: String): Flow<List<Season>>

    /**
     * Matches the show's seasons under every provider at once.
     */
    @Query("SELECT * FROM seasons WHERE tvShow = :tvShowId")
    fun getByTvShowIdAsFlow(tvShowId: String): Flow<List<Season>>

    /**
     * Removes the provider's seasons of this show whose id is not listed. An empty ids list makes
     * NOT IN () true for every row, so all of that show's seasons for the provider are deleted.
     */
    @Query("DELETE FROM seasons WHERE providerId = :providerId AND tvShow = :tvShowId AND id NOT IN (:ids)")
    fun deleteMissingFromShow(providerId: String, tvShowId: String, ids: List<String>)
}
