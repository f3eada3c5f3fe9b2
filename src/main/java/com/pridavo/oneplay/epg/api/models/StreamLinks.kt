/*
 * Stream addresses in two forms, m3u8 and ts; either may be null.
 */
package com.pridavo.oneplay.epg.api.models

data class StreamLinks(
    val m3u8: String?,
    val ts: String?
)
