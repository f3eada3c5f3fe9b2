package com.pridavo.oneplay.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the start alarm that RecordingScheduler sets for a recording and starts RecordingService
 * for its id.
 */
class RecordingAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != RecordingScheduler.ACTION_TRIGGER_RECORDING) return
        val recordingId = intent.getLongExtra(RecordingScheduler.EXTRA_RECORDING_ID, -1L)
        if (recordingId != -1L) {
            RecordingService.startRecording(context, recordingId)
        }
    }
}
