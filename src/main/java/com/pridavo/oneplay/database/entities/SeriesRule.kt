package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Deleting a Provider row cascades to its rules, so no rule outlives its provider.
 */
@Entity(
    tableName = "series_rules",
    foreignKeys = [
        ForeignKey(
            entity = com.pridavo.oneplay.database.entities.Provider::class,
            parentColumns = ["id"],
            childColumns = ["providerId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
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
