package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One guide programme of a provider. channelId is the XMLTV channel id, and startTime and endTime
 * are epoch milliseconds. id 0 lets Room assign one on insert.
 */
@Entity(
    tableName = "epg_programs",
    indices = [
        Index("channelId", "startTime"),
        Index("channelId", "endTime"),
        Index("providerId"),
        Index("providerId", "channelId", "startTime", "endTime")
    ]
)
data class EpgProgram(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val providerId: String,
    val channelId: String,
    val title: String,
    val description: String? = null,
    val startTime: Long,
    val endTime: Long,
    val icon: String? = null,
    val rating: String? = null,
    val category: String? = null,
    val episodeNum: String? = null,
    val subTitle: String? = null,
    val directors: String? = null,
    val actors: String? = null,
    val year: String? = null,
    val country: String? = null,
    val lastUpdated: Long = System.currentTimeMillis()
)
