package com.pridavo.oneplay.data.repository

/**
 * Value holder for one live stream entry; as a data class, its equality, hashCode and copy cover
 * all thirteen constructor properties.
 */
data class B2CLiveStream(
    val num: Int,
    val name: String,
    val stream_type: String,
    val stream_id: String,
    val stream_icon: String?,
    val epg_channel_id: String?,
    val created_at: String,
    val is_adult: Int,
    val categories: List<Int>,
    val links: Map<String, String>,
    val tv_archive: Int?,
    val tv_archive_id: String?,
    val tv_archive_duration: Int?
)
