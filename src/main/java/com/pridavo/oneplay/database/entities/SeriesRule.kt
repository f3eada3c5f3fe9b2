package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A rule to record every airing of a programme title on a channel. Providers are not stored in
 * this database, so there is no foreign key; the rules go with deleteAllByProvider.
 */
@Entity(
    tableName = "series_rules",
)
data class SeriesRule(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val providerId: String,
    val channelId: String,
    val channelName: String,
    val programTitle: String,
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
)
