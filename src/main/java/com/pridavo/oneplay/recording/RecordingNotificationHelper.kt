/*
 * Builds the ongoing notifications shown while recordings run, on a low-importance channel that is
 * created when the helper is constructed. The single-recording notification shows elapsed and
 * remaining time. Tapping it opens the main activity, and its Stop action broadcasts
 * ACTION_STOP_RECORDING with the recording id to this app only. The multi-recording variant shows
 * just the active count and has no Stop action. Durations arrive in minutes and are formatted as
 * hours and minutes.
 */
package com.pridavo.oneplay.recording

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainTvActivity

class RecordingNotificationHelper(private val context: Context) {

    companion object {
        const val NOTIFICATION_ID = 9001
        const val CHANNEL_ID = "dvr_recording"
        const val ACTION_STOP_RECORDING = "com.pridavo.oneplay.STOP_RECORDING"
        const val EXTRA_RECORDING_ID = "recording_id"
    }

    /**
     * Runs before any builder so CHANNEL_ID exists when a notification is posted; on Android,
     * creating a channel that already exists does not create a duplicate.
     */
    init {
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; older versions ignore the channel id
        // passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "DVR Recording",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Shows when a recording is in progress"
                setShowBadge(false)
            }
            val manager = context.getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }

    fun buildRecordingNotification(
        channelName: String,
        elapsedMinutes: Long,
        remainingMinutes: Long,
        recordingId: Long
    ): Notification {
        val openIntent = Intent(context, MainTvActivity::class.java).apply {
            // SINGLE_TOP reuses the activity if it is already on top instead of stacking another
            // instance.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one open
        // PendingIntent.
        val openPending = PendingIntent.getActivity(
            context, 0, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val stopIntent = Intent(ACTION_STOP_RECORDING).apply {
            // Restricting the broadcast to this package keeps other apps from receiving the stop
            // request.
            setPackage(context.packageName)
            putExtra(EXTRA_RECORDING_ID, recordingId)
        }
        // The recording id as request code keeps each recording's stop PendingIntent separate;
        // otherwise FLAG_UPDATE_CURRENT would overwrite one recording's extra with another's.
        val stopPending = PendingIntent.getBroadcast(
            context, recordingId.toInt(),
            stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val elapsed = formatDuration(elapsedMinutes)
        val remaining = formatDuration(remainingMinutes)

        // Ongoing keeps the notification from being swiped away while the recording runs.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_menu_live)
            .setContentTitle("Recording $channelName")
            .setContentText("$elapsed elapsed • $remaining remaining")
            .setOngoing(true)
            .setContentIntent(openPending)
            .addAction(0, "Stop", stopPending)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    /**
     * Build a notification for multiple concurrent recordings.
     */
    fun buildMultiRecordingNotification(
        activeCount: Int
    ): Notification {
        val openIntent = Intent(context, MainTvActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val openPending = PendingIntent.getActivity(
            context, 0, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_menu_live)
            .setContentTitle("Recording in progress")
            .setContentText("$activeCount recordings active")
            .setOngoing(true)
            .setContentIntent(openPending)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    /**
     * Traced: 135 gives h=2, m=15, so "2h 15min"; 45 gives "45min"; 0 gives "0min", because the
     * minutes part is always appended.
     */
    private fun formatDuration(minutes: Long): String {
        val h = minutes / 60
        val m = minutes % 60
        return buildString {
            if (h > 0) {
                append("${h}h ")
            }
            append("${m}min")
        }
    }
}
