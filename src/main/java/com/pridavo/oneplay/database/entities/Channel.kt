package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A channelId occurs once per provider: (providerId, channelId) is unique. Rows are keyed by the
 * generated id, and id 0 lets Room assign one on insert.
 */
@Entity(
    tableName = "channels",
    indices = [
        Index("providerId", "channelId", unique = true),
        Index("providerId"),
        Index("categoryId")
    ]
)
data class Channel(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val providerId: String,                    // Which provider this channel came from
    val channelId: String,                     // Original ID from provider
    val name: String,
    val logo: String?,
    val streamUrl: String,
    val epgChannelId: String?,
    val categoryId: String?,
    val categoryName: String?,
    val categories: List<Int>? = null,
    val isFavorite: Boolean = false,
    val sortOrder: Int = 0,
    val lastUpdated: Long = System.currentTimeMillis(),
    val hasCatchup: Boolean = false,
    val tvArchiveId: String? = null,
    val isAdult: Boolean = false
) {
    /**
     * The model's id is the provider's channelId, not the Room row id. categoryName, categories
     * and lastUpdated are dropped, and isLive is always true.
     */
    fun toModel(): com.pridavo.oneplay.models.Channel {
        return com.pridavo.oneplay.models.Channel(
            id = channelId,
            name = name,
            logo = logo,
            streamUrl = streamUrl,
            category = categoryId,
            isLive = true,
            number = sortOrder,
            epgChannelId = epgChannelId,
            isAdult = isAdult,
            isFavorite = isFavorite,
            providerId = providerId,
            hasCatchup = hasCatchup,
            tvArchiveId = tvArchiveId
        )
    }
}
