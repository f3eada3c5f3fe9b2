package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * No uniqueness is enforced on categoryId, so inserting a provider's category again adds a new row
 * rather than replacing the old one.
 */
@Entity(
    tableName = "content_categories",
    indices = [
        Index("providerId"),
        Index("contentType"),
        Index("categoryId")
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
