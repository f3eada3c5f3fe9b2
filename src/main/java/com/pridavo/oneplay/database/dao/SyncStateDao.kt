/*
 * Stores one sync record per provider and sync type in the sync_state table. Reads come as
 * one-shot suspend lookups or as Flows that emit again on change. Writes are a REPLACE insert,
 * entity update or delete, and UPDATE statements that touch only the status, progress or schedule
 * columns. Those UPDATEs change nothing while no row exists yet, so createOrUpdateSyncState reads
 * first and inserts the row on first use. The status "syncing" is the default for both
 * updateSyncProgress and isAnySyncing, so a progress write makes isAnySyncing return true until
 * another status is stored.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pridavo.oneplay.database.entities.SyncState
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncStateDao {
    /**
     * Returns null when no row exists for the pair; createOrUpdateSyncState uses that null to
     * choose between inserting and updating.
     */
    @Query("SELECT * FROM sync_state WHERE providerId = :providerId AND syncType = :syncType")
    suspend fun getSyncState(providerId: String, syncType: String): SyncState?
    
    @Query("SELECT * FROM sync_state WHERE providerId = :providerId AND syncType = :syncType")
    fun observeSyncState(providerId: String, syncType: String): Flow<SyncState?>
    
    /**
     * Emits every sync type for the provider, sorted by the syncType text, and emits again
     * whenever sync_state changes.
     */
    @Query("SELECT * FROM sync_state WHERE providerId = :providerId ORDER BY syncType")
    fun getAllSyncStates(providerId: String): Flow<List<SyncState>>
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(syncState: SyncState): Long
    
    @Update
    suspend fun update(syncState: SyncState)
    
    @Delete
    suspend fun delete(syncState: SyncState)
    
    @Query("DELETE FROM sync_state WHERE providerId = :providerId")
    suspend fun deleteAllByProvider(providerId: String)
    
    /**
     * Writes errorMessage even when it is null, so a call without a message clears an earlier
     * error; lastSyncTime defaults to the time of the call.
     */
    @Query("UPDATE sync_state SET syncStatus = :status, lastSyncTime = :lastSyncTime, errorMessage = :errorMessage WHERE providerId = :providerId AND syncType = :syncType")
    suspend fun updateSyncStatus(
        providerId: String, 
        syncType: String, 
        status: String, 
        errorMessage: String? = null,
        lastSyncTime: Long = System.currentTimeMillis()
    )
    
    @Query("UPDATE sync_state SET syncStatus = :status, syncedItems = :syncedItems, totalItems = :totalItems WHERE providerId = :providerId AND syncType = :syncType")
    suspend fun updateSyncProgress(
        providerId: String, 
        syncType: String, 
        syncedItems: Int, 
        totalItems: Int,
        status: String = "syncing"
    )
    
    @Query("UPDATE sync_state SET nextSyncTime = :nextSyncTime WHERE providerId = :providerId AND syncType = :syncType")
    suspend fun updateNextSyncTime(providerId: String, syncType: String, nextSyncTime: Long)
    
    /**
     * True when at least one of the provider's rows holds the given status; the default is the
     * same status that updateSyncProgress writes.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM sync_state WHERE providerId = :providerId AND syncStatus = :status)")
    suspend fun isAnySyncing(providerId: String, status: String = "syncing"): Boolean
    
    @Query("SELECT * FROM sync_state WHERE providerId = :providerId AND syncStatus = :status")
    suspend fun getSyncStatesByStatus(providerId: String, status: String): List<SyncState>
    
    /**
     * True for any stored row whatever its status, so a failed or unfinished sync also counts.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM sync_state WHERE providerId = :providerId AND syncType = :syncType)")
    suspend fun hasBeenSynced(providerId: String, syncType: String): Boolean
    
    /**
     * Creates or updates a sync state for the given provider and sync type.
     * @param providerId The ID of the provider
     * @param syncType The type of sync
     * @param status The sync status ("success", "syncing", ...)
     * @param errorMessage Optional error message
     */
    suspend fun createOrUpdateSyncState(
        providerId: String, 
        syncType: String, 
        status: String, 
        errorMessage: String? = null
    ) {
        val existingState = getSyncState(providerId, syncType)
        
        // A new row gets lastSyncTime 0 unless its first status is "success". An existing row
        // keeps its previous lastSyncTime unless this status is "success", so a stored 1000 stays
        // 1000 after status "failed".
        if (existingState == null) {
            // Create new sync state
            val syncState = SyncState(
                providerId = providerId,
                syncType = syncType,
                lastSyncTime = if (status == "success") System.currentTimeMillis() else 0,
                syncStatus = status,
                errorMessage = errorMessage
            )
            insert(syncState)
        } else {
            // Update existing sync state
            updateSyncStatus(
                providerId = providerId,
                syncType = syncType,
                status = status,
                errorMessage = errorMessage,
                lastSyncTime = if (status == "success") System.currentTimeMillis() else existingState.lastSyncTime
            )
        }
    }
}
