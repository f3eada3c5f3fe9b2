package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * (providerId, contentType, categoryId) is unique, so inserting a provider's category of the same
 * type again clashes with the old row.
 */
@Entity(
    tableName = "content_categories",
    indices = [
        Index("providerId", "contentType", "categoryId", unique = true),
        Index("providerId", "contentType")
    ]
)
data class ContentCategory(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val providerId: String,
    val categoryId: String,
    val categoryName: String,
    val contentType: String,
    val parentId: String?,
    val sortOrder: Int = 0,
    val itemCount: Int = 0,
    val lastUpdated: Long = System.currentTimeMillis()
)
