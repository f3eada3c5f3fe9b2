/*
 * Forwards the channel's id, name, optional logo and duration in minutes to the scheduler
 * unchanged.
 */
package com.pridavo.oneplay.fragments.newepg

internal suspend fun scheduleTimedRecordingForChannel(
    scheduler: com.pridavo.oneplay.recording.RecordingScheduler,
    channelId: String,
    channelName: String,
    channelLogo: String?,
    durationMinutes: Int
) {
    scheduler.scheduleTimedRecording(channelId, channelName, channelLogo, durationMinutes)
}
