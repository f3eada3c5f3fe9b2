/*
 * Holds one page of live channels together with its pagination and cache data.
 */
package com.pridavo.oneplay.models

import com.pridavo.oneplay.epg.api.models.LiveChannel
import com.pridavo.oneplay.epg.api.models.Pagination

data class LiveContentResponse(
    val pagination: Pagination,
    val content: List<LiveChannel>,
    val cache: Cache
)
