/*
 * Stores recordings and series rules in the app database and arms AlarmManager broadcasts that
 * fire at each recording's start time, carrying the row id as an extra. A recording with a future
 * start is inserted and gets an alarm. A recording that starts now or earlier, and every timed
 * recording, is inserted and handed straight to RecordingService with no alarm. Series rules are
 * stored once per provider, channel and title, and scanAndScheduleSeriesRecordings later expands
 * them from guide programmes into program recordings. Alarms are keyed by the row id used as a
 * PendingIntent request code, so scheduleAlarm and cancelAlarm must build the same intent.
 */
package com.pridavo.oneplay.recording

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus
import com.pridavo.oneplay.database.entities.RecordingType
import com.pridavo.oneplay.database.entities.SeriesRule
import com.pridavo.oneplay.utils.CustomProviderManager

/**
 * Schedules recordings with AlarmManager.
 */
class RecordingScheduler(private val context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val database = AppDatabase.getInstance(context)

    /**
     * Schedule a new recording
     */
    suspend fun scheduleRecording(recording: Recording): Long {
        // The insert comes first because its returned row id becomes the alarm's request code and
        // extra.
        val recordingId = database.recordingDao().insert(recording)
        
        // Schedule alarm for start time
        scheduleAlarm(recordingId, recording.startTime)
        
        android.util.Log.d(TAG, "Scheduled recording $recordingId for ${recording.channelName} at ${recording.startTime}")
        return recordingId
    }

    /**
     * Schedule a program recording (from EPG)
     */
    suspend fun scheduleProgramRecording(
        channelId: String,
        channelName: String,
        channelLogo: String? = null,
        programTitle: String,
        programDescription: String?,
        startTime: Long,
        endTime: Long,
        providerId: String? = null
    ): Long {
        // Without a given provider id the active provider's is used. With neither, nothing is
        // stored and -1 is returned instead of a row id.
        val recordingProviderId = providerId ?: CustomProviderManager.getActiveProvider()?.id ?: return -1L

        val recording = Recording(
            providerId = recordingProviderId,
            channelId = channelId,
            channelName = channelName,
            channelLogo = channelLogo,
            programTitle = programTitle,
            programDescription = programDescription,
            startTime = startTime,
            endTime = endTime,
            type = RecordingType.PROGRAM
        )
        
        // If start time is in the past, start immediately
        if (startTime <= System.currentTimeMillis()) {
            // Need to insert immediately to get ID for the service
            val id = database.recordingDao().insert(recording)
            // Start recording now
            RecordingService.startRecording(context, id)
            // Returning here skips scheduleRecording, so no alarm is armed for a recording that is
            // already running.
            return id
        }

        // Only a start strictly after the current time reaches this path, which inserts the row
        // and arms its alarm.
        return scheduleRecording(recording)
    }

    /**
     * Schedule a timed recording (duration based)
     */
    suspend fun scheduleTimedRecording(
        channelId: String,
        channelName: String,
        channelLogo: String? = null,
        durationMinutes: Int
    ): Long {
        val activeProvider = CustomProviderManager.getActiveProvider()
        val providerId = activeProvider?.id ?: return -1L
        
        val now = System.currentTimeMillis()
        // The end time is derived from the duration: 30 minutes gives 30 * 60 * 1000L = 1,800,000
        // ms after now. The multiplication by 1000L makes the product Long.
        val recording = Recording(
            providerId = providerId,
            channelId = channelId,
            channelName = channelName,
            channelLogo = channelLogo,
            programTitle = "Timed Recording",
            startTime = now,
            endTime = now + (durationMinutes * 60 * 1000L),
            type = RecordingType.TIMED
        )
        
        // Insert and start immediately
        val id = database.recordingDao().insert(recording)
        // The start is the current time, so the service is started directly instead of through an
        // alarm.
        RecordingService.startRecording(context, id)
        return id
    }

    /**
     * Create a series rule for recurring recordings
     */
    suspend fun createSeriesRule(
        channelId: String,
        channelName: String,
        programTitle: String
    ): Long {
        val activeProvider = CustomProviderManager.getActiveProvider()
        val providerId = activeProvider?.id ?: return -1L

        val existingRule = database.seriesRuleDao().findRule(providerId, channelId, programTitle)
        // A rule with the same provider, channel and title is reused, and its id is returned
        // without changing its stored channel name.
        if (existingRule != null) return existingRule.id

        return database.seriesRuleDao().insert(
            SeriesRule(
                providerId = providerId,
                channelId = channelId,
                channelName = channelName,
                programTitle = programTitle
            )
        )
    }

    /**
     * Scan EPG for programs matching series rules of [providerId] and schedule them
     */
    suspend fun scanAndScheduleSeriesRecordings(providerId: String) {
        val rules = database.seriesRuleDao().getActiveRules(providerId)
        val now = System.currentTimeMillis()
        // The stored list is read once, before the loop, with Long.MAX_VALUE as the time bound, so
        // recordings scheduled during this scan are not in it.
        val scheduled = database.recordingDao().getScheduledReadyToStart(Long.MAX_VALUE)

        for (rule in rules) {
            // Find matching programs in the future; the guide keys programmes by the channel's EPG id.
            val programs = database.epgProgramDao().findProgramsByTitle(
                providerId = providerId,
                channelId = database.channelDao().getByChannelId(providerId, rule.channelId)?.epgChannelId ?: rule.channelId,
                title = rule.programTitle,
                afterTime = now
            )

            for (program in programs) {
                // A programme is skipped when a stored recording has the same provider, channel
                // and exact start time, whatever its title.
                if (scheduled.any {
                        it.providerId == providerId &&
                            it.channelId == rule.channelId &&
                            it.startTime == program.startTime
                    }) continue
                // A programme whose start has passed by the time this runs is started at once by
                // scheduleProgramRecording instead of being given an alarm.
                scheduleProgramRecording(
                    channelId = rule.channelId,
                    channelName = rule.channelName,
                    programTitle = program.title,
                    programDescription = program.description,
                    startTime = program.startTime,
                    endTime = program.endTime,
                    providerId = providerId
                )
            }
        }
    }

    /**
     * Stop an active recording
     */
    suspend fun stopActiveRecording(recordingId: Long) {
        // The alarm is cancelled before the service is told to stop, so a pending trigger cannot
        // restart this recording.
        cancelAlarm(recordingId)
        RecordingService.stopRecording(context, recordingId)
    }

    /**
     * Cancel a scheduled recording
     */
    suspend fun cancelScheduledRecording(recordingId: Long) {
        cancelAlarm(recordingId)
        // cancelAlarm does nothing when no matching alarm exists, so the status is still set for
        // recordings without one.
        database.recordingDao().updateStatus(recordingId, RecordingStatus.CANCELLED)
    }

    /**
     * Reschedule alarms for all pending recordings that start in the future
     */
    suspend fun rescheduleAllPending() {
        val pending = database.recordingDao().getScheduledReadyToStart(Long.MAX_VALUE)
        pending.forEach { recording ->
            if (recording.startTime > System.currentTimeMillis()) {
                scheduleAlarm(recording.id, recording.startTime)
            }
        }
        // The logged count includes the rows skipped because their start had passed.
        android.util.Log.d(TAG, "Rescheduled ${pending.size} pending recordings")
    }

    private fun scheduleAlarm(recordingId: Long, triggerAtMillis: Long) {
        val intent = Intent(ACTION_TRIGGER_RECORDING).apply {
            // Setting the package makes the broadcast explicit, so only this app receives it.
            setPackage(context.packageName)
            putExtra(EXTRA_RECORDING_ID, recordingId)
        }
        
        // Matching PendingIntents are found by action, package and request code, not by extras, so
        // the row id as request code is what separates recordings. FLAG_UPDATE_CURRENT replaces
        // the extras of an existing match, and FLAG_IMMUTABLE is required from Android 12 on.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            recordingId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            when {
                // On Android 12 and later, exact alarms need the user's permission, so the exact
                // or inexact call is chosen by canScheduleExactAlarms.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    // Android 12+ requires permission check
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            triggerAtMillis,
                            pendingIntent
                        )
                    } else {
                        // Fallback to inexact alarm
                        alarmManager.setAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            triggerAtMillis,
                            pendingIntent
                        )
                        android.util.Log.w(TAG, "Exact alarm permission not granted, using inexact alarm for recording $recordingId")
                    }
                }
                // setExactAndAllowWhileIdle exists from Android 6 and also fires during Doze.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerAtMillis,
                        pendingIntent
                    )
                }
                else -> {
                    // On versions before Android 6 only setExact is available, and it does not
                    // fire during Doze.
                    alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        triggerAtMillis,
                        pendingIntent
                    )
                }
            }
        } catch (e: SecurityException) {
            // Catch-all: if any SecurityException occurs, use inexact alarm as fallback
            android.util.Log.e(TAG, "Failed to schedule exact alarm, using inexact fallback", e)
            // If the exact call throws, the inexact call still registers the alarm, so the
            // recording may start late.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent
            )
        }
    }

    private fun cancelAlarm(recordingId: Long) {
        val intent = Intent(ACTION_TRIGGER_RECORDING).apply {
            setPackage(context.packageName)
            putExtra(EXTRA_RECORDING_ID, recordingId)
        }
        
        // FLAG_NO_CREATE returns null when no alarm with this request code and intent exists,
        // instead of creating one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            recordingId.toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
        )
        
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
        }
    }

    companion object {
        private const val TAG = "RecordingScheduler"
        /**
         * scheduleAlarm and cancelAlarm both use this action, and EXTRA_RECORDING_ID carries the
         * row id in the broadcast.
         */
        const val ACTION_TRIGGER_RECORDING = "com.pridavo.oneplay.TRIGGER_RECORDING"
        const val EXTRA_RECORDING_ID = "recording_id"
    }
}
