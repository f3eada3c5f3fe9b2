/*
 * Room access to the episodes table, reading rows by id, show or season (each optionally narrowed
 * to one provider) either once or as a Flow that re-emits when the table changes. Watch progress
 * lives in the same rows, so the reset queries null those columns in place rather than deleting
 * episodes. Catalogue syncing goes through reconcileShow, which validates the batch, then
 * mergeCatalogue folds each stored row into its incoming copy before a REPLACE insert, and only
 * then prunes the show's episodes that the batch no longer lists. The two WithRelations queries
 * project flat show and season columns into EpisodeWithRelations.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import androidx.room.Upsert
import com.pridavo.oneplay.models.Episode
import kotlinx.coroutines.flow.Flow

@Dao
@JvmSuppressWildcards
interface EpisodeDao {

    /**
     * Watched episodes from every provider, most recently watched first.
     */
    @Query("SELECT *, tvShow_id AS tvShow_id FROM episodes WHERE isWatched=1 ORDER BY watchedDate DESC")
    fun getWatchingEpisodes(): Flow<List<Episode>>

    /**
     * Unwatched episodes from every provider, in no defined order.
     */
    @Query("SELECT *, tvShow_id AS tvShow_id FROM episodes WHERE isWatched=0")
    fun getNextEpisodesToWatch(): Flow<List<Episode>>

    @Query("SELECT * FROM episodes WHERE id=:id")
    fun getById(id: String): Episode?

    @Query("SELECT * FROM episodes WHERE id=:id AND providerId=:providerId")
    fun getById(id: String, providerId: String): Episode?

    @Query("SELECT * FROM episodes WHERE id IN (:ids)")
    fun getByIds(ids: List<String>): List<Episode>

    /**
     * Room expands :ids into one bound parameter per element.
     */
    @Query("SELECT * FROM episodes WHERE id IN (:ids) AND providerId=:providerId")
    fun getByIds(ids: List<String>, providerId: String): List<Episode>

    @Query("SELECT * FROM episodes WHERE id IN (:ids)")
    fun getByIdsAsFlow(ids: List<String>): Flow<List<Episode>>

    @Query("SELECT * FROM episodes WHERE id IN (:ids) AND providerId=:providerId")
    fun getByIdsAsFlow(ids: List<String>, providerId: String): Flow<List<Episode>>

    @Query("SELECT * FROM episodes WHERE tvShow_id=:tvShowId")
    fun getByTvShowId(tvShowId: String): List<Episode>

    @Query("SELECT * FROM episodes WHERE tvShow_id=:tvShowId AND providerId=:providerId")
    fun getByTvShowId(tvShowId: String, providerId: String): List<Episode>

    @Query("SELECT * FROM episodes WHERE tvShow_id=:tvShowId")
    fun getByTvShowIdAsFlow(tvShowId: String): Flow<List<Episode>>

    @Query("SELECT * FROM episodes WHERE tvShow_id=:tvShowId AND providerId=:providerId")
    fun getByTvShowIdAsFlow(tvShowId: String, providerId: String): Flow<List<Episode>>

    @Query("SELECT * FROM episodes WHERE season_id=:seasonId")
    fun getBySeasonId(seasonId: String): List<Episode>

    @Query("SELECT * FROM episodes WHERE season_id=:seasonId AND providerId=:providerId")
    fun getBySeasonId(seasonId: String, providerId: String): List<Episode>

    @Query("SELECT * FROM episodes WHERE tvShow_id=:tvShowId")
    fun getEpisodesByTvShowId(tvShowId: String): List<Episode>

    /**
     * Only the watch-progress columns are reset, so the episode itself stays in the catalogue;
     * without a providerId every provider's row with this id is reset.
     */
    @Query("UPDATE episodes SET isWatched=0, watchedDate=null, maxEngagementTimeUtcMillis=null, totalEngagementTimeMillis=null, lastEngagementTimeUtcMillis=null, lastPlaybackPositionMillis=null, durationMillis=null WHERE id=:id")
    fun resetProgressionFromEpisode(id: String)

    @Query("UPDATE episodes SET isWatched=0, watchedDate=null, maxEngagementTimeUtcMillis=null, totalEngagementTimeMillis=null, lastEngagementTimeUtcMillis=null, lastPlaybackPositionMillis=null, durationMillis=null WHERE id=:id AND providerId=:providerId")
    fun resetProgressionFromEpisode(id: String, providerId: String)

    /**
     * No WHERE clause, so every episode of every provider loses its progress.
     */
    @Query("UPDATE episodes SET isWatched=0, watchedDate=null, maxEngagementTimeUtcMillis=null, totalEngagementTimeMillis=null, lastEngagementTimeUtcMillis=null, lastPlaybackPositionMillis=null, durationMillis=null")
    fun clearAllWatchHistory()

    @Update
    fun update(episode: Episode)

    /**
     * SQLite REPLACE deletes the conflicting row and inserts the new one, so every column takes
     * the incoming object's value, including progress fields.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(episode: Episode)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(episodes: List<Episode>)

    /**
     * Removes the show's episodes for this provider whose id is not in ids; for example, with
     * stored a, b, c and ids [a, b], only c is deleted.
     */
    @Query("DELETE FROM episodes WHERE providerId = :providerId AND tvShow_id = :tvShowId AND id NOT IN (:ids)")
    fun deleteMissingFromShow(providerId: String, tvShowId: String, ids: List<String>)

    /**
     * Runs inside one transaction, so the lookups and the insert see and write a consistent state.
     */
    @Transaction
    fun mergeCatalogue(episodes: List<Episode>) {
        episodes.forEach { incoming ->
            val existing = getById(incoming.id, incoming.providerId)
            // merge runs before insertAll, so whatever it changes on the incoming object is what
            // the REPLACE writes.
            if (existing != null) incoming.merge(existing)
        }
        insertAll(episodes)
    }

    @Transaction
    fun reconcileShow(providerId: String, tvShowId: String, episodes: List<Episode>) {
        // Throws IllegalArgumentException before any write if an episode belongs to another
        // provider or show, or has no show.
        require(episodes.all { it.providerId == providerId && it.tvShow?.id == tvShowId })
        mergeCatalogue(episodes)
        // Pruning comes after the merge so the ids just written are the ones kept.
        deleteMissingFromShow(providerId, tvShowId, episodes.map { it.id })
    }

    /**
     * Unlike REPLACE, an upsert updates an existing row in place instead of deleting and
     * re-inserting it.
     */
    @Upsert
    fun save(episode: Episode)

    @Transaction
    @Query("SELECT id, number, title, released, poster, providerId, " +
            "isWatched, watchedDate, lastEngagementTimeUtcMillis, lastPlaybackPositionMillis, durationMillis, " +
            "tvShow_id, tvShow_title, tvShow_poster, tvShow_banner, " +
            "season_id, season_number, season_title " +
            "FROM episodes WHERE isWatched=1 AND providerId = :providerId " +
            "ORDER BY watchedDate DESC")
    /**
     * Selected columns map by name onto EpisodeWithRelations; the engagement totals are not
     * selected.
     */
    fun getWatchingEpisodesWithRelations(providerId: String): Flow<List<EpisodeWithRelations>>

    @Transaction
    @Query("SELECT id, number, title, released, poster, providerId, " +
            "isWatched, watchedDate, lastEngagementTimeUtcMillis, lastPlaybackPositionMillis, durationMillis, " +
            "tvShow_id, tvShow_title, tvShow_poster, tvShow_banner, " +
            "season_id, season_number, season_title " +
            "FROM episodes WHERE isWatched=0 AND providerId = :providerId " +
            "ORDER BY number DESC")
    /**
     * Unwatched episodes of one provider, highest episode number first.
     */
    fun getNextEpisodesToWatchWithRelations(providerId: String): Flow<List<EpisodeWithRelations>>
}
