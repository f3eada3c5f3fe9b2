/*
 * One page of live channels, plus its pagination and cache data.
 */
package com.pridavo.oneplay.epg.api.models

data class LiveContentResponse(
    val pagination: Pagination,
    val content: List<LiveChannel>,
    val cache: Cache
)
