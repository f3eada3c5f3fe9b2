/*
 * Collects app events and writes them to the system log. Each public event method supplies a
 * category, an event name and an attribute map to log. log turns them into one line such as
 * "[network] fetch {url=x, duration_ms=120}", adds any stack trace, sanitizes the line and prints
 * it. initialize opens the crash-report file and chains a process-wide crash handler that writes
 * to it. launch/launchComplete share the launch fields, and
 * playerLoadingStarted/playerLoadingFinished share per-component start times, so each pair
 * measures elapsed time only when its start call came first.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.util.Log
import java.io.File

/**
 * App telemetry. The code names no endpoint for it, so every event goes to android.util.Log
 * (sanitized by LogTextSanitizer) and nothing is sent. A crash is saved as a PendingCrashReport and
 * kept: with nowhere to upload it, the report stays until the next crash overwrites it.
 */
object RemoteLogger {
    private const val TAG = "RemoteLogger"
    private const val CRASH_REPORT_FILE = "pending_crash_report.txt"

    /**
     * Written under the lock in initialize but read without it by the crash handler, on whichever
     * thread crashes, hence volatile.
     */
    @Volatile
    private var pendingCrashReport: PendingCrashReport? = null
    /**
     * Only touched inside the synchronized initialize, so a repeated initialize swaps the report
     * file but adds no second handler.
     */
    private var crashHandlerInstalled = false

    private var launchName: String? = null
    private var launchStartedAt = 0L
    private var launchTimeoutMs = 0L
    private val loadingStartedAt = mutableMapOf<String, Long>()

    @Synchronized
    fun initialize(context: Context) {
        val report = PendingCrashReport(File(context.applicationContext.filesDir, CRASH_REPORT_FILE))
        pendingCrashReport = report
        try {
            report.read()?.let { Log.w(TAG, "Crash report from an earlier run is pending (not sent):\n$it") }
        } catch (e: Exception) {
            Log.w(TAG, "Could not read the pending crash report", e)
        }
        // Installed once per process; the previous handler still runs, so the app dies as before.
        if (!crashHandlerInstalled) {
            crashHandlerInstalled = true
            // Captured before being replaced, so the chained handler below can pass the crash on
            // after saving it.
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                saveCrash(thread, throwable)
                previous?.uncaughtException(thread, throwable)
            }
        }
    }

    @Synchronized
    fun launch(name: String, timeoutMs: Long) {
        launchName = name
        launchStartedAt = System.currentTimeMillis()
        launchTimeoutMs = timeoutMs
        log(Log.INFO, "launch", name, mapOf("timeout_ms" to timeoutMs))
    }

    @Synchronized
    fun launchComplete(attributes: Map<String, Any?>) {
        // Without an earlier launch there is no start time, so a bare launch_complete is logged
        // with no duration or timeout flag.
        val name = launchName ?: return log(Log.INFO, "launch", "launch_complete", attributes)
        val durationMs = System.currentTimeMillis() - launchStartedAt
        // Duration is wall-clock milliseconds since launch: with a 5000 ms timeout and 6200 ms
        // elapsed, timed_out is true. These two keys replace any caller attribute with the same
        // name.
        log(
            Log.INFO,
            "launch",
            "${name}_complete",
            attributes + mapOf("duration_ms" to durationMs, "timed_out" to (durationMs > launchTimeoutMs)),
        )
    }

    fun startup(event: String, attributes: Map<String, Any?> = emptyMap()) =
        log(Log.INFO, "startup", event, attributes)

    fun screen(screen: String, event: String) = log(Log.INFO, "screen", event, mapOf("screen" to screen))

    fun event(name: String) = log(Log.INFO, "event", name, emptyMap())

    /** Adds the process heap use at the time of the event. */
    fun memory(event: String, attributes: Map<String, Any?> = emptyMap()) {
        val runtime = Runtime.getRuntime()
        // Heap use is truncated to whole MiB: 64 MiB total minus 16.5 MiB free gives 47.
        log(
            Log.INFO,
            "memory",
            event,
            attributes + mapOf(
                "heap_used_mb" to (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024),
                "heap_max_mb" to runtime.maxMemory() / (1024 * 1024),
            ),
        )
    }

    /**
     * Keys in data come last, so they override url and duration_ms if they repeat them.
     */
    fun network(operation: String, url: String? = null, durationMs: Long, data: Map<String, Any?> = emptyMap()) =
        log(Log.INFO, "network", operation, mapOf("url" to url, "duration_ms" to durationMs) + data)

    fun sync(
        event: String,
        providerId: String?,
        syncType: String,
        status: String,
        attributes: Map<String, Any?> = emptyMap(),
    ) = log(
        Log.INFO,
        "sync",
        event,
        mapOf("provider_id" to providerId, "sync_type" to syncType, "status" to status) + attributes,
    )

    fun player(event: String, attributes: Map<String, Any?> = emptyMap()) =
        log(Log.INFO, "player", event, attributes)

    fun playerError(message: String, throwable: Throwable?, attributes: Map<String, Any?>) =
        log(Log.ERROR, "player_error", message, attributes, throwable)

    @Synchronized
    fun playerLoadingStarted(component: String, metadata: Map<String, Any?>) {
        // A second start before a finish overwrites the earlier time.
        loadingStartedAt[component] = System.currentTimeMillis()
        log(Log.INFO, "player", "${component}_loading_started", metadata)
    }

    /** The duration is measured from the component's last playerLoadingStarted, if any. */
    @Synchronized
    fun playerLoadingFinished(component: String, attributes: Map<String, Any?>) {
        // Removing the entry means a finish without a fresh start logs no loading_ms.
        val startedAt = loadingStartedAt.remove(component)
        val duration = startedAt?.let { mapOf("loading_ms" to System.currentTimeMillis() - it) } ?: emptyMap()
        log(Log.INFO, "player", "${component}_loading_finished", attributes + duration)
    }

    fun debug(event: String, attributes: Map<String, Any?>) = log(Log.DEBUG, "debug", event, attributes)

    fun verbose(event: String, attributes: Map<String, Any?>) = log(Log.VERBOSE, "verbose", event, attributes)

    fun error(message: String, throwable: Throwable?, attributes: Map<String, Any?> = emptyMap()) =
        log(Log.ERROR, "error", message, attributes, throwable)

    private fun log(
        priority: Int,
        category: String,
        event: String,
        attributes: Map<String, Any?>,
        throwable: Throwable? = null,
    ) {
        // Entries join in map order, and a null value prints as null.
        val details = attributes.entries.joinToString(", ") { (key, value) -> "$key=$value" }
        var line = "[$category] $event"
        if (details.isNotEmpty()) line += " {$details}"
        if (throwable != null) line += "\n" + Log.getStackTraceString(throwable)
        val limit = if (throwable != null) LogTextSanitizer.DETAIL_LIMIT else LogTextSanitizer.DEFAULT_LIMIT
        Log.println(priority, TAG, LogTextSanitizer.sanitize(line, limit))
    }

    private fun saveCrash(thread: Thread, throwable: Throwable) {
        // Runs on the crashing thread before the previous handler, so the report is written while
        // the process is still alive.
        try {
            val report = "time=${System.currentTimeMillis()} thread=${thread.name}\n" +
                Log.getStackTraceString(throwable)
            // If initialize never ran, the reference is null and the crash is not saved.
            pendingCrashReport?.save(LogTextSanitizer.sanitize(report, LogTextSanitizer.DETAIL_LIMIT))
        } catch (_: Exception) {
            // A failed save must not hide the original crash.
        }
    }
}
