/*
 * Declares the queries for the recordings table, filtered by status and provider. Flows serve
 * lists that must track changes, and suspend calls serve one-off reads and writes. The SQL
 * compares status against names such as 'SCHEDULED' and 'COMPLETED', so stored values have to use
 * those spellings.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus

import kotlinx.coroutines.flow.Flow

@Dao
interface RecordingDao {

    /**
     * Sorted by earliest start first, so the next recording to begin comes first.
     */
    @Query("SELECT * FROM recordings WHERE status IN ('RECORDING', 'FINALIZING', 'SCHEDULED') ORDER BY startTime ASC")
    fun getActiveAndScheduled(): Flow<List<Recording>>

    @Query("SELECT * FROM recordings WHERE status = 'COMPLETED' ORDER BY startTime DESC")
    fun getCompleted(): Flow<List<Recording>>

    @Query("SELECT * FROM recordings WHERE status = 'RECORDING' ORDER BY startTime DESC")
    fun getCurrentlyRecording(): Flow<List<Recording>>

    @Query("SELECT * FROM recordings WHERE status = 'SCHEDULED' ORDER BY startTime ASC")
    fun getScheduled(): Flow<List<Recording>>

    /**
     * Returns every recording that is not completed, including any status absent from the other
     * filters.
     */
    @Query("SELECT * FROM recordings WHERE status != 'COMPLETED' ORDER BY startTime DESC")
    fun getAllVisible(): Flow<List<Recording>>

    @Query("SELECT * FROM recordings WHERE id = :id")
    suspend fun getById(id: Long): Recording?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(recording: Recording): Long

    /**
     * Matches by primary key and does nothing when the id has no row.
     */
    @Update
    suspend fun update(recording: Recording)

    @Query("DELETE FROM recordings WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM recordings WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)

    @Query("SELECT * FROM recordings WHERE providerId = :providerId ORDER BY startTime DESC")
    fun getAllByProvider(providerId: String): Flow<List<Recording>>

    @Query("SELECT * FROM recordings WHERE providerId = :providerId AND status = 'COMPLETED' ORDER BY startTime DESC")
    suspend fun getCompletedByProvider(providerId: String): List<Recording>

    @Query("SELECT * FROM recordings WHERE providerId = :providerId AND status = :status ORDER BY startTime DESC")
    fun getByStatus(providerId: String, status: RecordingStatus): Flow<List<Recording>>

    @Delete
    suspend fun delete(recording: Recording)

    /**
     * Changes status alone; every other column keeps its value.
     */
    @Query("UPDATE recordings SET status = :status WHERE id = :id")
    suspend fun updateStatus(id: Long, status: RecordingStatus)

    /**
     * Sets only status, path and size.
     */
    @Query("UPDATE recordings SET status = :status, filePath = :filePath, fileSize = :fileSize WHERE id = :id")
    suspend fun updateCompleted(
        id: Long,
        status: RecordingStatus,
        filePath: String?,
        fileSize: Long
    )

    /**
     * Includes recordings whose startTime equals time, so time must use the same units as
     * startTime.
     */
    @Query("SELECT * FROM recordings WHERE status = 'SCHEDULED' AND startTime <= :time ORDER BY startTime ASC")
    suspend fun getScheduledReadyToStart(time: Long): List<Recording>
}
