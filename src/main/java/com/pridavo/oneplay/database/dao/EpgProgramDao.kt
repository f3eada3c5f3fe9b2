package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.epg.repository.EpgHistoryPolicy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.yield

@Dao
interface EpgProgramDao {

    /**
     * On a conflict, the existing row is removed and this one is written in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(program: EpgProgram): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(programs: List<EpgProgram>)

    @Update
    suspend fun update(program: EpgProgram)

    @Delete
    suspend fun delete(program: EpgProgram)

    /**
     * BETWEEN is inclusive at both ends and tests only startTime. A program that began before
     * startTime and is still airing is left out.
     */
    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId AND startTime BETWEEN :startTime AND :endTime ORDER BY startTime")
    fun getProgramsForChannel(providerId: String, channelId: String, startTime: Long, endTime: Long): Flow<List<EpgProgram>>

    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId AND startTime BETWEEN :startTime AND :endTime ORDER BY startTime LIMIT :limit")
    suspend fun getProgramsForChannelLimited(
        providerId: String,
        channelId: String,
        startTime: Long,
        endTime: Long,
        limit: Int = 20  // Default to 20 programs
    ): List<EpgProgram>

    @Query("DELETE FROM epg_programs WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)

    /**
     * Strict less-than keeps a program whose end equals beforeTime.
     */
    @Query("DELETE FROM epg_programs WHERE providerId = :providerId AND endTime < :beforeTime")
    suspend fun deleteOldPrograms(providerId: String, beforeTime: Long)

    @Query("DELETE FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId")
    suspend fun deleteByChannel(providerId: String, channelId: String)

    @Query("DELETE FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId AND startTime IN (:startTimes)")
    suspend fun deleteProgramsAtStarts(providerId: String, channelId: String, startTimes: List<Long>)

    /**
     * A program airing at now has endTime >= now, so it is deleted too.
     */
    @Query("DELETE FROM epg_programs WHERE providerId = :providerId AND endTime >= :now")
    suspend fun deleteCurrentAndFuturePrograms(providerId: String, now: Long)

    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId AND :currentTime BETWEEN startTime AND endTime LIMIT 1")
    suspend fun getCurrentProgram(providerId: String, channelId: String, currentTime: Long): EpgProgram?

    // Current program lookup by explicit start/end bounds, earliest start first
    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId AND startTime <= :currentTime AND endTime >= :currentTime ORDER BY startTime ASC LIMIT 1")
    suspend fun getCurrentProgramOptimized(providerId: String, channelId: String, currentTime: Long): EpgProgram?

    @Query("SELECT COUNT(*) FROM epg_programs WHERE providerId = :providerId")
    suspend fun getProgramCount(providerId: String): Int

    // Find the next programs that match a specific title (for series recordings)
    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId AND title = :title AND startTime > :afterTime ORDER BY startTime ASC LIMIT 10")
    suspend fun findProgramsByTitle(providerId: String, channelId: String, title: String, afterTime: Long): List<EpgProgram>

    // Get past programs for catchup
    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId AND endTime < :currentTime ORDER BY startTime DESC LIMIT 20")
    fun getPastProgramsForCatchup(providerId: String, channelId: String, currentTime: Long): kotlinx.coroutines.flow.Flow<List<EpgProgram>>

    // Earliest start and latest end of a provider's EPG
    @Query("SELECT MIN(startTime) as minTime, MAX(endTime) as maxTime FROM epg_programs WHERE providerId = :providerId")
    suspend fun getEpgTimeRange(providerId: String): EpgTimeRange?

    // Batch query for current programs - single query instead of one per channel
    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND channelId IN (:channelIds) AND startTime <= :currentTime AND endTime >= :currentTime ORDER BY channelId, startTime ASC")
    suspend fun getCurrentProgramsForChannels(providerId: String, channelIds: List<String>, currentTime: Long): List<EpgProgram>

    // Batch version for loading programs across multiple channels at once
    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND channelId IN (:channelIds) AND startTime BETWEEN :startTime AND :endTime ORDER BY channelId, startTime")
    suspend fun getProgramsForChannelsBatch(providerId: String, channelIds: List<String>, startTime: Long, endTime: Long): List<EpgProgram>

    @Query("SELECT MIN(startTime) as minTime, MAX(endTime) as maxTime FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId")
    suspend fun getEpgTimeRangeForChannel(providerId: String, channelId: String): EpgTimeRange?

    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId AND startTime > :currentTime ORDER BY startTime ASC LIMIT :limit")
    suspend fun getUpcomingPrograms(providerId: String, channelId: String, currentTime: Long, limit: Int): List<EpgProgram>

    @Query("SELECT COUNT(*) FROM epg_programs WHERE providerId = :providerId AND channelId = :channelId AND startTime > :currentTime")
    suspend fun getUpcomingProgramsCount(providerId: String, channelId: String, currentTime: Long): Int

    // Programs not yet ended whose title or description contains the query, earliest first
    @Query("SELECT * FROM epg_programs WHERE providerId = :providerId AND endTime >= :currentTime AND (title LIKE '%' || :query || '%' OR description LIKE '%' || :query || '%') ORDER BY startTime LIMIT :limit")
    fun searchPrograms(providerId: String, query: String, currentTime: Long, limit: Int): Flow<List<EpgProgram>>

    /**
     * Replace all EPG programs for a provider: delete them, then insert the new ones
     */
    @Transaction
    suspend fun replaceAllPrograms(providerId: String, programs: List<EpgProgram>) {
        // The delete and insert share one transaction, so a failed insert restores the deleted
        // rows.
        deleteAllByProvider(providerId)
        insertAll(programs)
    }

    /**
     * Replace EPG programs for a specific channel: delete them, then insert the new ones
     */
    @Transaction
    suspend fun replaceChannelPrograms(providerId: String, channelId: String, programs: List<EpgProgram>) {
        deleteByChannel(providerId, channelId)
        insertAll(programs)
    }

    /**
     * Replace all EPG programs for a provider in chunks. Rows older than the
     * retention start are removed, then current and future rows; past rows
     * inside the retention window are kept unless a replacement arrives.
     * Progress is reported before and after each inserted chunk.
     */
    @Transaction
    suspend fun replaceAllProgramsBatched(
        providerId: String,
        programs: List<EpgProgram>,
        batchSize: Int = 500,
        onProgress: (inserted: Int, total: Int) -> Unit = { _, _ -> },
        now: Long = System.currentTimeMillis()
    ) {
        // batchSize must be positive because chunked throws on zero or less, and a failure here
        // happens before any row is deleted.
        require(batchSize in 1..500)
        // Every delete below is scoped to providerId, so a row for another provider would be
        // inserted without its old rows being cleared. An empty list passes this check.
        require(programs.all { it.providerId == providerId })

        // Old rows are purged even for an empty feed, but an empty feed never touches current or
        // future rows.
        val retentionStart = EpgHistoryPolicy.retentionStart(now)
        deleteOldPrograms(providerId, retentionStart)
        if (programs.isEmpty()) return

        // Remove stale current and future rows. Past rows inside the retention
        // window are preserved; deleteOldPrograms handles everything older.
        deleteCurrentAndFuturePrograms(providerId, now)

        // Programs ending before retentionStart are dropped, since deleteOldPrograms would purge
        // them on the next run. For duplicates by channel and start time, only the first in list
        // order is kept.
        val validPrograms = programs
            .filter { it.endTime >= retentionStart }
            .distinctBy { it.channelId to it.startTime }
        val programsByChannel = validPrograms.groupBy { it.channelId }

        // Chunk start times to keep each statement below SQLite's bound-parameter limit.
        programsByChannel.forEach { (channelId, channelPrograms) ->
            val startTimes = channelPrograms.map { it.startTime }
            // Each statement binds 400 start times plus providerId and channelId, 402 parameters
            // in all.
            startTimes.chunked(400).forEach { starts ->
                deleteProgramsAtStarts(providerId, channelId, starts)
            }
        }

        // Progress starts at zero. For example, 1200 valid programs with batchSize 500 report
        // (0,1200), (500,1200), (1000,1200) and (1200,1200).
        var inserted = 0
        onProgress(inserted, validPrograms.size)
        validPrograms.chunked(batchSize).forEach { batch ->
            insertAll(batch)
            inserted += batch.size
            onProgress(inserted, validPrograms.size)
            // Suspends between chunks so other coroutines can run and cancellation is checked.
            // Cancellation throws inside the transaction, so everything done so far rolls back.
            yield()
        }
    }

    /**
     * MIN and MAX over no matching rows give one row of nulls, so both fields are nullable.
     */
    data class EpgTimeRange(
        val minTime: Long?,
        val maxTime: Long?
    )
}
