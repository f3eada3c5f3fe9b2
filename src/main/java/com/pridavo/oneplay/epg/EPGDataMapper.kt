package com.pridavo.oneplay.epg

import com.dratarel.androidtvprogramguide.entity.ProgramGuideChannel
import com.dratarel.androidtvprogramguide.entity.ProgramGuideSchedule
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import org.threeten.bp.Instant

/**
 * Mapper for converting app entities to EPG entities.
 */
object EPGDataMapper {
    
    /**
     * Map app channels to EPG channels.
     */
    fun mapChannels(channels: List<Channel>): List<ProgramGuideChannel> {
        // The position is the list index, so channel numbers follow the order of the input list.
        return channels.mapIndexed { index, channel ->
            EPGChannelAdapter(
                channel = channel,
                position = index
            )
        }
    }
    
    /**
     * Map app programs to EPG schedules.
     * Returns a map of channel ID to list of schedules.
     */
    fun mapPrograms(
        programsByChannel: Map<String, List<Program>>
    ): Map<String, List<ProgramGuideSchedule<Program>>> {
        // Channel keys are kept as they are. The index restarts at 0 for each channel's list.
        return programsByChannel.mapValues { (_, programs) ->
            programs.mapIndexed { index, program ->
                mapProgram(program, index)
            }
        }
    }
    
    /**
     * Map a single program to EPG schedule.
     */
    fun mapProgram(program: Program, index: Int = 0): ProgramGuideSchedule<Program> {
        // Schedule ID is the program ID hash offset by the program's index
        val uniqueId = program.id.hashCode().toLong() + index.toLong()
        
        // Start and end are copied as epoch milliseconds, so an id hash of 100 at index 2 gives
        // schedule id 102.
        return ProgramGuideSchedule.createScheduleWithProgram(
            uniqueId,
            Instant.ofEpochMilli(program.startTime.time),
            Instant.ofEpochMilli(program.endTime.time),
            true,
            program.title,
            program
        )
    }
}
