/*
 * Runs a foreground service that records live channel streams to .ts files, keeping one
 * HlsRecorder per recording id. Start and stop requests arrive as intents through the companion
 * helpers, or as a stop broadcast from the notification. A start loads the recording row and the
 * channel's stream URL on an IO coroutine, marks the row RECORDING, launches the recorder and
 * schedules a stop at the row's end time. Stop requests, recorder errors and completion write a
 * final COMPLETED or FAILED status with the file size, then call stopSelfIfIdle. The
 * activeRecorders map and the pendingStarts counter together decide when the service may shut
 * down.
 */
package com.pridavo.oneplay.recording

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.RecordingStatus
import com.pridavo.oneplay.utils.UserPreferences

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RecordingService : Service() {

    companion object {
        private const val TAG = "RecordingService"
        const val ACTION_START = "com.pridavo.oneplay.recording.START"
        const val ACTION_STOP = "com.pridavo.oneplay.recording.STOP"
        const val EXTRA_RECORDING_ID = "recording_id"

        /**
         * From Android O on, startForegroundService requires the service to call startForeground
         * soon after, which onStartCommand does before handling any action.
         */
        fun startRecording(context: Context, recordingId: Long) {
            val intent = Intent(context, RecordingService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_RECORDING_ID, recordingId)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * The stop request also passes through onStartCommand, so it too promotes the service to
         * foreground before the recorder is stopped.
         */
        fun stopRecording(context: Context, recordingId: Long) {
            context.startService(
                Intent(context, RecordingService::class.java).apply {
                    action = ACTION_STOP
                    putExtra(EXTRA_RECORDING_ID, recordingId)
                }
            )
        }
    }

    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by recording id and written from IO coroutines while the main thread reads it, hence
     * the concurrent map.
     */
    private val activeRecorders = ConcurrentHashMap<Long, HlsRecorder>()
    /**
     * Counts starts that have been requested but whose recorder is not yet in activeRecorders.
     * While it is above zero, stopSelfIfIdle keeps the service alive even though the map may be
     * empty.
     */
    private val pendingStarts = AtomicInteger(0)
    private lateinit var notificationHelper: RecordingNotificationHelper
    private lateinit var database: AppDatabase

    /**
     * Holds the single per-minute notification loop so startNotificationUpdateLoop can tell
     * whether one is already running.
     */
    private var notificationUpdateJob: Job? = null

    /** BroadcastReceiver for stop broadcasts carrying a recording id */
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra yields -1, which is treated as "no id" and ignored.
            val id = intent.getLongExtra(EXTRA_RECORDING_ID, -1L)
            if (id != -1L) {
                handleStopRecording(id)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        database = AppDatabase.getInstance(this)
        notificationHelper = RecordingNotificationHelper(this)

        // Register the stop broadcast receiver
        val filter = IntentFilter(RecordingNotificationHelper.ACTION_STOP_RECORDING)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 on, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from
            // within this app.
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(stopReceiver, filter)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Always call startForeground before handling the action
        startForeground(
            RecordingNotificationHelper.NOTIFICATION_ID,
            notificationHelper.buildMultiRecordingNotification(maxOf(1, activeRecorders.size))
        )

        when (intent?.action) {
            ACTION_START -> {
                val recordingId = intent.getLongExtra(EXTRA_RECORDING_ID, -1L)
                if (recordingId != -1L) {
                    handleStartRecording(recordingId)
                }
            }
            ACTION_STOP -> {
                val recordingId = intent.getLongExtra(EXTRA_RECORDING_ID, -1L)
                if (recordingId != -1L) {
                    handleStopRecording(recordingId)
                }
            }
            // A null intent comes from a sticky restart, so with nothing pending or active the
            // service shuts down.
            null -> stopSelfIfIdle()
        }
        // After the system kills and recreates the service, the intent arrives null; no recording
        // is resumed and the service stops when idle.
        return START_STICKY
    }

    private fun handleStartRecording(recordingId: Long) {
        // The counter goes up before the coroutine launches, so it is nonzero from the moment of
        // the request. The not-found path, the no-URL path and the path that registers the
        // recorder each decrement it once.
        pendingStarts.incrementAndGet()
        serviceScope.launch {
            val recording = database.recordingDao().getById(recordingId)
            if (recording == null) {
                Log.e(TAG, "Recording $recordingId not found in database")
                pendingStarts.decrementAndGet()
                stopSelfIfIdle()
                return@launch
            }

            // Build file path: {recordingFolder}/{channelId}/{startTimeMs}.ts
            val baseFolder = UserPreferences.getRecordingFolder()
                ?.let { File(it) }
                ?: File(filesDir, "recordings")

            // For channelId "ch1" and startTime 5000 this gives {baseFolder}/ch1/5000.ts, the same
            // path handleStopRecording rebuilds when the row has no filePath.
            val channelFolder = File(baseFolder, recording.channelId)
            val outputFile = File(channelFolder, "${recording.startTime}.ts")

            // Mark as recording; the row keeps its file path from here on
            database.recordingDao().update(recording.copy(status = RecordingStatus.RECORDING, filePath = outputFile.absolutePath))

            // Resolve the stream URL from the channel
            val streamUrl = database.channelDao()
                .getByChannelId(recording.providerId, recording.channelId)
                ?.streamUrl

            // The row is already RECORDING at this point, so a missing URL overwrites it with
            // FAILED.
            if (streamUrl == null) {
                Log.e(TAG, "No stream URL for channel ${recording.channelId}")
                database.recordingDao().updateStatus(recordingId, RecordingStatus.FAILED)
                pendingStarts.decrementAndGet()
                stopSelfIfIdle()
                return@launch
            }

            val recorder = HlsRecorder(
                recordingId = recordingId,
                streamUrl = streamUrl,
                channelId = recording.channelId,
                outputFile = outputFile,
                onProgress = { bytesDownloaded ->
                },
                onError = { error ->
                    serviceScope.launch {
                        Log.e(TAG, "Recording $recordingId error", error)
                        // An error ends the recording as FAILED, storing whatever bytes reached
                        // the file.
                        database.recordingDao().updateCompleted(
                            id = recordingId,
                            status = RecordingStatus.FAILED,
                            filePath = outputFile.absolutePath,
                            fileSize = outputFile.length()
                        )
                        activeRecorders.remove(recordingId)
                        stopSelfIfIdle()
                    }
                },
                onComplete = {
                    serviceScope.launch {
                        // Completion counts as COMPLETED only when the output is a regular file
                        // with at least one byte.
                        val finalStatus = if (outputFile.isFile && outputFile.length() > 0) {
                            RecordingStatus.COMPLETED
                        } else {
                            RecordingStatus.FAILED
                        }
                        database.recordingDao().updateCompleted(
                            id = recordingId,
                            status = finalStatus,
                            filePath = outputFile.absolutePath,
                            fileSize = outputFile.length()
                        )
                        activeRecorders.remove(recordingId)
                        stopSelfIfIdle()
                    }
                }
            )

            // The recorder is registered before the counter drops, so activeRecorders and
            // pendingStarts are never both empty while this start is in progress.
            activeRecorders[recordingId] = recorder
            pendingStarts.decrementAndGet()
            recorder.start(serviceScope)

            // Update notification
            updateNotification()
            startNotificationUpdateLoop()

            // Schedule automatic stop at recording's end time
            val remainingMs = recording.endTime - System.currentTimeMillis()
            // If the end time has already passed, the stop runs right away.
            serviceScope.launch {
                // With the end time ten minutes ahead the delay is 600000 ms; a negative remainder
                // becomes 0, so the stop runs at once.
                delay(maxOf(0L, remainingMs))
                handleStopRecording(recordingId)
            }

            Log.d(TAG, "Started recording $recordingId for channel ${recording.channelName}")
        }
    }

    private fun handleStopRecording(recordingId: Long) {
        // Removing first means the map no longer holds this recorder. A second stop for the same
        // id, from the timer or the notification, then gets null and skips stopping it again.
        val recorder = activeRecorders.remove(recordingId)
        // stop is called on the calling thread; the coroutine below then waits in stopAndJoin
        // before it reads the file size.
        recorder?.stop()

        serviceScope.launch {
            // Wait for the recorder to finish writing
            recorder?.stopAndJoin()

            // Update database
            val recording = database.recordingDao().getById(recordingId)
            // Only rows still RECORDING are finalized, so a status already written by onError or
            // onComplete is left as it is.
            if (recording != null && recording.status == RecordingStatus.RECORDING) {
                val baseFolder = UserPreferences.getRecordingFolder()
                    ?.let { File(it) }
                    ?: File(filesDir, "recordings")
                val outputFile = File(baseFolder, "${recording.channelId}/${recording.startTime}.ts")

                // The path stored at start takes precedence; the rebuilt path is used only when
                // the row has none.
                val filePath = recording.filePath ?: outputFile.absolutePath
                val fileSize = recording.filePath?.let { File(it).length() }
                    ?: if (outputFile.exists()) outputFile.length() else 0L

                // The same non-empty-file rule as onComplete decides between COMPLETED and FAILED.
                val finalStatus = if (File(filePath).isFile && fileSize > 0) {
                    RecordingStatus.COMPLETED
                } else {
                    RecordingStatus.FAILED
                }
                database.recordingDao().updateCompleted(
                    id = recordingId,
                    status = finalStatus,
                    filePath = filePath,
                    fileSize = fileSize
                )
            }

            stopSelfIfIdle()
        }
    }

    private fun updateNotification() {
        if (activeRecorders.isEmpty()) return

        // A single recording gets a detailed notification. Started 125000 ms ago it shows 2
        // elapsed minutes, and a remaining time of 59999 ms shows 0, as does any negative value.
        if (activeRecorders.size == 1) {
            val recordingId = activeRecorders.keys.first()
            serviceScope.launch {
                val recording = database.recordingDao().getById(recordingId) ?: return@launch
                val elapsedMs = System.currentTimeMillis() - recording.startTime
                val remainingMs = recording.endTime - System.currentTimeMillis()
                val notification = notificationHelper.buildRecordingNotification(
                    channelName = recording.channelName,
                    elapsedMinutes = elapsedMs / 60_000,
                    remainingMinutes = maxOf(0L, remainingMs / 60_000),
                    recordingId = recordingId
                )
                // Reusing NOTIFICATION_ID replaces the current notification instead of adding another.
                startForeground(RecordingNotificationHelper.NOTIFICATION_ID, notification)
            }
        } else {
            // With several recordings only the count is shown, built without a database read.
            startForeground(
                RecordingNotificationHelper.NOTIFICATION_ID,
                notificationHelper.buildMultiRecordingNotification(activeRecorders.size)
            )
        }
    }

    private fun startNotificationUpdateLoop() {
        // This keeps a second loop from starting when another recording begins while one is
        // already running.
        if (notificationUpdateJob?.isActive == true) return

        notificationUpdateJob = serviceScope.launch {
            // The first refresh comes 60 s after the loop starts, since the caller has just
            // updated the notification. The loop ends once the map empties.
            while (isActive && activeRecorders.isNotEmpty()) {
                delay(60_000) // Update every minute
                updateNotification()
            }
        }
    }

    private fun stopSelfIfIdle() {
        // Both conditions must hold, so a start still loading its row keeps the service running.
        if (pendingStarts.get() == 0 && activeRecorders.isEmpty()) {
            notificationUpdateJob?.cancel()
            // STOP_FOREGROUND_REMOVE also dismisses the ongoing notification.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // that exception is swallowed here.
            unregisterReceiver(stopReceiver)
        } catch (_: Exception) {
        }
        // Stop all active recorders
        activeRecorders.values.forEach { it.stop() }
        // Cancelling the scope also cancels the scheduled auto-stops, the notification loop and
        // any database writes still in flight.
        serviceScope.cancel()
    }
}
