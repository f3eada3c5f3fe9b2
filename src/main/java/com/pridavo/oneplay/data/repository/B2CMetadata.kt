/*
 * Holds codec, quality, bitrate and subtitle details; every property may be null.
 */
package com.pridavo.oneplay.data.repository

data class B2CMetadata(
    val video_codec: String?,
    val audio_codec: String?,
    val quality: String?,
    val bitrate: Long?,
    val subtitles: List<B2CSubtitle>?
)
