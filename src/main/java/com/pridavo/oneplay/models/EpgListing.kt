/*
 * Holds one EPG listing whose times come both as strings and as numeric timestamps, with
 * has_archive and now_playing stored as Int rather than Boolean.
 */
package com.pridavo.oneplay.models

data class EpgListing(
    val id: Int,
    val epg_id: Int,
    val title: String,
    val lang: String,
    val start: String,
    val end: String,
    val description: String?,
    val channel_id: String,
    val start_timestamp: Long,
    val end_timestamp: Long,
    val has_archive: Int,
    val now_playing: Int
)
