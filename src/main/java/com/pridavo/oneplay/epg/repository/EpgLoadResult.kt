package com.pridavo.oneplay.epg.repository

import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program

/**
 * Result of the initial EPG load: the first page of channels with their programs keyed by
 * channel id.
 */
data class EpgLoadResult(
    val channels: List<Channel>,
    val programsMap: Map<String, List<Program>>,
    val hasMoreChannels: Boolean,
    val channelsWithCatchup: Set<String> = emptySet()
)
