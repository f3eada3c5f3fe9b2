/*
 * Links a channel to a category within one provider, so one channel can belong to several
 * categories.
 */
package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Index

/**
 * The three-column key stores each provider, channel and category triple once, so inserting it
 * again clashes.
 */
@Entity(
    tableName = "channel_categories",
    primaryKeys = ["providerId", "channelId", "categoryId"],
    indices = [
        Index("channelId"),
        Index("categoryId"),
        Index("providerId", "categoryId")
    ]
)
data class ChannelCategory(
    val channelId: String,
    val categoryId: String,
    val providerId: String
)
