/*
 * Models one EPG program with its time window, optional catch-up link and recording flags.
 * fromEpgProgram builds it from a stored EpgProgram and reads that entry's times as epoch
 * milliseconds. The two mutable flags reach the program guide through the recording-provider
 * overrides.
 */
package com.pridavo.oneplay.models

import com.dratarel.androidtvprogramguide.entity.ProgramGuideRecordingProvider
import com.pridavo.oneplay.database.entities.EpgProgram
import java.util.Date

/**
 * EPG program entry.
 * Implements ProgramGuideRecordingProvider for recording state integration with PG library.
 */
data class Program(
    val id: String,
    val channelId: String,
    val title: String,
    val description: String? = null,
    val startTime: Date,
    val endTime: Date,
    val thumbnailUrl: String? = null,
    val genre: String? = null,
    val hasCatchup: Boolean = false,
    val catchupUrl: String? = null,
    
    // Recording state (set programmatically, not serialized)
    @Transient
    var recordingActive: Boolean = false,
    @Transient
    var scheduledRecording: Boolean = false
) : ProgramGuideRecordingProvider {

    /**
     * Integer division truncates, so a 90-second program yields 1, and a program that ends before
     * it starts yields a negative value.
     */
    val durationMinutes: Long
        get() = (endTime.time - startTime.time) / 60000

    /**
     * Whether this program is airing at the given time.
     */
    fun isCurrentlyAiring(currentTime: Date): Boolean {
        // The window is half-open: for a 20:00–21:00 program, 20:00 counts as airing but 21:00
        // does not.
        return currentTime.time >= startTime.time && currentTime.time < endTime.time
    }

    /**
     * Whether this program has started at the given time.
     */
    fun hasStarted(currentTime: Date): Boolean {
        return currentTime.time >= startTime.time
    }

    fun overlapsTimeRange(startTime: Date, endTime: Date): Boolean {
        // The comparisons are strict, so ranges that only touch, such as 20:00–21:00 against
        // 21:00–22:00, do not overlap. The this. prefix separates the properties from the
        // parameters that shadow them.
        return this.startTime.time < endTime.time && this.endTime.time > startTime.time
    }
    
    // ProgramGuideRecordingProvider implementation
    override fun isRecording(): Boolean = recordingActive
    
    override fun isScheduledForRecording(): Boolean = scheduledRecording

    companion object {
        fun fromEpgProgram(epgProgram: EpgProgram, catchupUrl: String? = null): Program {
            // Channel "ct1" with EPG id 42 gives the id "ct1_42". hasCatchup is true exactly when
            // catchupUrl is non-null, and both recording flags start false.
            return Program(
                id = "${epgProgram.channelId}_${epgProgram.id}",
                channelId = epgProgram.channelId,
                title = epgProgram.title,
                description = epgProgram.description,
                startTime = Date(epgProgram.startTime),
                endTime = Date(epgProgram.endTime),
                thumbnailUrl = epgProgram.icon,
                genre = epgProgram.category,
                hasCatchup = catchupUrl != null,
                catchupUrl = catchupUrl
            )
        }
    }
}
