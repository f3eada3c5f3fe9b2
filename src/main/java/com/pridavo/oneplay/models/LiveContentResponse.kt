package com.pridavo.oneplay.models

/**
 * One page of live channel data, with its pagination and cache details.
 */
data class LiveContentResponse(
    val pagination: Pagination,
    val content: List<LiveChannelData>,
    val cache: Cache
)
