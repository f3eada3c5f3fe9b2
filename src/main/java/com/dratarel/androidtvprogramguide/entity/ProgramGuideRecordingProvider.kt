package com.dratarel.androidtvprogramguide.entity

interface ProgramGuideRecordingProvider {
    /**
     * The two flags are independent, so nothing here stops both being true.
     */
    val isRecording: Boolean
    val isScheduledForRecording: Boolean
}
