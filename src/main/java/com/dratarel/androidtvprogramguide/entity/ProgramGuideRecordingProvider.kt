/*
 * Reports whether something is recording now or is scheduled for recording.
 */
package com.dratarel.androidtvprogramguide.entity

interface ProgramGuideRecordingProvider {
    fun isRecording(): Boolean
    fun isScheduledForRecording(): Boolean
}
