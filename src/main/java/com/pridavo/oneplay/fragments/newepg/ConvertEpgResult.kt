/*
 * Turns a full EPG load result into numbered guide channels and a schedule list for each channel.
 * It also picks the channel and program the guide starts on. Programs are marked against active
 * and scheduled recordings first, and channels are numbered from loadedStartOffset + 1.
 */
package com.pridavo.oneplay.fragments.newepg

import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.epg.repository.EpgLoadResult
import java.util.Date

internal suspend fun NewEpgTvFragment.EpgInnerFragment.convertEpgResult(
    result: EpgLoadResult,
    activeRecordings: List<Recording>,
    scheduledRecordings: List<Recording>
): NewEpgTvFragment.EpgInnerFragment.EpgConversionResult {
    markRecordingPrograms(result.programsMap, activeRecordings, scheduledRecordings)

    val channels = result.channels.mapIndexed { index, channel ->
        toProgramGuideChannel(channel, loadedStartOffset + index + 1)
    }

    // A channel with no entry in programsMap gets an empty list, so every channel has a key.
    val programsByChannelKey = result.channels.associate { channel ->
        channel.id to (result.programsMap[channel.id]
            ?.map { program -> toProgramGuideSchedule(program) }
            ?: emptyList())
    }

    // Prefer the program airing now on the first channel, else its first program
    val firstChannel = result.channels.firstOrNull()
    // This is null when there are no channels or the first channel has no programs.
    val currentProgram = firstChannel?.let { channel ->
        val now = Date()
        result.programsMap[channel.id]?.find { it.isCurrentlyAiring(now) }
            ?: result.programsMap[channel.id]?.firstOrNull()
    }

    return NewEpgTvFragment.EpgInnerFragment.EpgConversionResult(channels, programsByChannelKey, firstChannel, currentProgram)
}
