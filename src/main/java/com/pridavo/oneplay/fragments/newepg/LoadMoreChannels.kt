/*
 * Prepares one extra page of channels for the guide: it flags recorded programs, then returns
 * numbered guide channels and each channel's schedules for the caller to append.
 */
package com.pridavo.oneplay.fragments.newepg

import com.dratarel.androidtvprogramguide.entity.ProgramGuideChannel
import com.dratarel.androidtvprogramguide.entity.ProgramGuideSchedule
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.epg.repository.LoadMoreResult
import com.pridavo.oneplay.models.Program

/**
 * Converts a page of additionally loaded channels into program guide channels and schedules
 */
internal fun NewEpgTvFragment.EpgInnerFragment.loadMoreChannels(
    result: LoadMoreResult,
    activeRecordings: List<Recording>,
    scheduledRecordings: List<Recording>,
    currentCount: Int
): Pair<List<ProgramGuideChannel>, Map<String, List<ProgramGuideSchedule<Program>>>> {
    // Runs before any schedule is built from result.programsMap below.
    markRecordingPrograms(result.programsMap, activeRecordings, scheduledRecordings)

    // Numbering continues after the rows already present. For example, with loadedStartOffset 100,
    // currentCount 50 and index 0, the new channel is numbered 151.
    val newProgramGuideChannels = result.channels.mapIndexed { index, channel ->
        toProgramGuideChannel(channel, loadedStartOffset + currentCount + index + 1)
    }

    // A channel with no entry in programsMap gets an empty schedule list. If a channel id repeats,
    // the later entry replaces the earlier one.
    val newSchedulesMap = result.channels.associate { channel ->
        val programs = result.programsMap[channel.id] ?: emptyList()
        channel.id to programs.map { toProgramGuideSchedule(it) }
    }

    return Pair(newProgramGuideChannels, newSchedulesMap)
}
