package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * (providerId, syncType) is unique, so each provider has at most one row per sync type.
 */
@Entity(tableName = "sync_state", indices = [Index("providerId", "syncType", unique = true)])
data class SyncState(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val providerId: String,
    val syncType: String, // "live", "movies", "series", "epg", "full"
    val lastSyncTime: Long = 0L,
    val syncStatus: String = "idle", // "idle", "syncing", "success", "error"
    val errorMessage: String? = null,
    val totalItems: Int = 0,
    val syncedItems: Int = 0,
    val nextSyncTime: Long = 0L,
) {
    /**
     * syncType and syncStatus are plain strings, so stored values must match these constants
     * exactly.
     */
    object SyncType {
        const val LIVE = "live"
        const val MOVIES = "movies"
        const val SERIES = "series"
        const val EPG = "epg"
        const val FULL = "full"
    }

    object SyncStatus {
        const val IDLE = "idle"
        const val SYNCING = "syncing"
        const val SUCCESS = "success"
        const val ERROR = "error"
    }
}
