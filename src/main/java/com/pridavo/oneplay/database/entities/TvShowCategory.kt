package com.pridavo.oneplay.database.entities

import androidx.room.Entity

/**
 * Each show-category pair is stored once; providerId is not part of the key.
 */
@Entity(
    tableName = "tvshow_categories",
    primaryKeys = ["tvShowId", "categoryId"],
)
data class TvShowCategory(
    val tvShowId: String,
    val categoryId: String,
    val providerId: String,
)
