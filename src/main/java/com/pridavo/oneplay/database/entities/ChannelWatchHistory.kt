package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * (providerId, channelId) is unique, so a channel has one history row per provider. The defaults
 * give one watch stamped at creation time.
 */
@Entity(
    tableName = "channel_watch_history",
    indices = [
        Index("providerId", "channelId", unique = true),
        Index("providerId", "lastWatchedAt")
    ]
)
data class ChannelWatchHistory(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val providerId: String,
    val channelId: String,
    val lastWatchedAt: Long = System.currentTimeMillis(),
    val watchCount: Int = 1
)
