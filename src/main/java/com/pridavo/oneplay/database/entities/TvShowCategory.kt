package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Index

/**
 * Each show-category pair is stored once per provider; providerId is part of the key.
 */
@Entity(
    tableName = "tvshow_categories",
    primaryKeys = ["providerId", "tvShowId", "categoryId"],
    indices = [
        Index("tvShowId"),
        Index("categoryId"),
        Index("providerId", "categoryId")
    ],
)
data class TvShowCategory(
    val tvShowId: String,
    val categoryId: String,
    val providerId: String,
)
