package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A scheduled, running or finished recording. Times are epoch milliseconds; id 0 lets Room assign
 * one on insert. status and type are stored as text through Converters.
 */
@Entity(tableName = "recordings")
data class Recording(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val providerId: String,
    val channelId: String,
    val channelName: String,
    val channelLogo: String? = null,
    val programTitle: String? = null,
    val programDescription: String? = null,
    val startTime: Long,
    val endTime: Long,
    val filePath: String? = null,
    val fileSize: Long = 0,
    val status: RecordingStatus = RecordingStatus.SCHEDULED,
    val type: RecordingType = RecordingType.PROGRAM,
    val createdAt: Long = System.currentTimeMillis()
)
