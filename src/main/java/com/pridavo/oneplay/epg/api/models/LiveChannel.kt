package com.pridavo.oneplay.epg.api.models

/**
 * Represents a single live TV channel with associated metadata and stream details.
 */
data class LiveChannel(
    val num: Int,                         // Channel number
    val name: String,                     // Channel name
    val stream_type: String,              // Type of stream
    val stream_id: String,                // Identifier for the stream
    val stream_icon: String?,             // Channel's icon (nullable)
    val epg_channel_id: String?,          // EPG channel identifier (nullable)
    val created_at: String,               // Creation date/time
    val is_adult: Int,                    // Adult content flag
    val categories: List<Int>,            // Category IDs the channel belongs to
    val links: StreamLinks,               // Stream links
    val tv_archive: Int,                  // Archive flag
    val tv_archive_id: String?,           // Optional archive ID (nullable)
    val tv_archive_duration: Int?         // Archive duration (nullable)
)
