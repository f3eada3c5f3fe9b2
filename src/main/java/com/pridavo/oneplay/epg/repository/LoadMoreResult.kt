package com.pridavo.oneplay.epg.repository

import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program

/**
 * Result from EPG loading with optional channel progression.
 */
data class LoadMoreResult(
    val channels: List<Channel>,
    val programsMap: Map<String, List<Program>>,
    val hasMore: Boolean,
    val channelsWithCatchup: Set<String> = emptySet()
)
