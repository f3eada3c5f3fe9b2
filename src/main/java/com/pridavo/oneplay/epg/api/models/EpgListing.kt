package com.pridavo.oneplay.epg.api.models

// EPG Listing Structure
data class EpgListing(
    val id: Int,
    val epg_id: Int,
    val title: String,
    val lang: String,
    val start: String,
    val end: String,
    val description: String?, // Nullable
    val channel_id: String,
    val start_timestamp: Long,
    val end_timestamp: Long,
    val has_archive: Int,
    val now_playing: Int
)
