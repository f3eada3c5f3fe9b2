/*
 * Represents one video-on-demand catalogue entry, pairing identifiers and listing fields with
 * optional nested keywords and metadata.
 */
package com.pridavo.oneplay.data.repository

/**
 * Equality covers all eighteen properties, so two entries with the same stream_id but different
 * links or metadata are unequal.
 */
data class B2CVodItem(
    val num: Int,
    val name: String,
    val stream_type: String,
    val stream_id: String,
    val tmdb_id: String?,
    val release_date: String?,
    val stream_icon: String?,
    val rating: String?,
    val rating_5based: Double?,
    val added: String,
    val is_adult: Int,
    val categories: List<Int>,
    val genre: String?,
    val links: Map<String, String>,
    val keywords: List<B2CKeyword>?,
    val certification: String?,
    val certification_country: String?,
    val metadata: B2CMetadata?,
)
