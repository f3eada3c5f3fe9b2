/*
 * Converts a page of channels returned by a load-more request into guide channels and their
 * schedules, after marking programs that are being recorded or scheduled.
 */
package com.pridavo.oneplay.fragments.newepg

import com.dratarel.androidtvprogramguide.entity.ProgramGuideChannel
import com.dratarel.androidtvprogramguide.entity.ProgramGuideSchedule
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.epg.repository.LoadMoreResult
import com.pridavo.oneplay.models.Program

internal suspend fun NewEpgTvFragment.EpgInnerFragment.convertLoadedChannels(
    result: LoadMoreResult,
    activeRecordings: List<Recording>,
    scheduledRecordings: List<Recording>,
    currentStartOffset: Int
): Pair<List<ProgramGuideChannel>, Map<String, List<ProgramGuideSchedule<Program>>>> {
    markRecordingPrograms(result.programsMap, activeRecordings, scheduledRecordings)

    // Numbering starts from the offset the caller passes in; for example, 40 gives the numbers 41,
    // 42 and so on.
    val channels = result.channels.mapIndexed { index, channel ->
        toProgramGuideChannel(channel, currentStartOffset + index + 1)
    }
    // A channel with no programs maps to an empty list.
    val programsByChannelKey = result.channels.associate { channel ->
        channel.id to (result.programsMap[channel.id]
            ?.map { program -> toProgramGuideSchedule(program) }
            ?: emptyList())
    }
    return channels to programsByChannelKey
}
