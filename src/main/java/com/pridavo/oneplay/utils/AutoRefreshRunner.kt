/*
 * Runs the automatic refresh as a throttled, one-at-a-time pass that refreshes stale content first
 * and then syncs EPG data for the active provider when its guide is older than the user's
 * interval. Two atomics shared by all callers control entry: a start timestamp keeps accepted runs
 * at least two minutes apart, and a busy flag rejects overlapping runs. The EPG step takes its own
 * check lock from EpgAutoUpdateManager and reports its status there. It also catches its own
 * errors, so only a failed content refresh reaches run's caller.
 */
package com.pridavo.oneplay.utils

import android.app.Application
import android.content.Context
import android.util.Log
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgXmlRepository
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.first

object AutoRefreshRunner {
    private const val TAG = "AutoRefreshRunner"
    /**
     * 120,000 ms, measured between run starts, so a run lasting longer than this can be followed
     * by another as soon as it finishes.
     */
    private const val MIN_CHECK_INTERVAL_MS = 2 * 60 * 1000L

    private val runInProgress = AtomicBoolean(false)
    private val lastRunStartedAt = AtomicLong(0L)

    fun isRunning(): Boolean = runInProgress.get()

    /**
     * Looks up the shared refresh view model from the application, then delegates.
     */
    suspend fun run(context: Context) {
        val application = context.applicationContext as Application
        val refreshViewModel = OnePlayApp.getContentRefreshViewModel(application)
        run(context, refreshViewModel)
    }

    suspend fun run(context: Context, refreshViewModel: ContentRefreshViewModel) {
        val nowMs = System.currentTimeMillis()
        val previousRunMs = lastRunStartedAt.get()
        // While lastRunStartedAt is 0 the check passes; with a previous start at 1,000,000 ms and
        // now 1,100,000 ms, 100,000 < 120,000 and the trigger is dropped.
        if (nowMs - previousRunMs < MIN_CHECK_INTERVAL_MS) {
            Log.d(TAG, "Auto-refresh check ran recently, skipping duplicate trigger")
            RemoteLogger.event("auto_refresh_skipped_recent")
            return
        }

        // A concurrent caller that also passed the time check loses here and does not run a second
        // pass.
        if (!runInProgress.compareAndSet(false, true)) {
            Log.d(TAG, "Auto-refresh check already running, skipping duplicate trigger")
            RemoteLogger.event("auto_refresh_skipped_running")
            return
        }
        // Stamped only after the flag is won, so rejected triggers never extend the window.
        lastRunStartedAt.set(nowMs)
        try {
            RemoteLogger.event("auto_refresh_started")
            RemoteLogger.memory("auto_refresh_started")
            refreshViewModel.autoRefreshStaleContentIfNeeded()
            // Reached only if the content refresh returned without throwing.
            checkAndRefreshEpgIfNeeded(context.applicationContext, refreshViewModel)
            RemoteLogger.event("auto_refresh_finished")
            RemoteLogger.memory("auto_refresh_finished")
        } catch (e: Exception) {
            RemoteLogger.error("Auto-refresh runner failed", e)
            throw e
        } finally {
            // Cleared on every exit so a failed run does not block later triggers.
            runInProgress.set(false)
        }
    }

    /**
     * Check if EPG data is stale and trigger a background refresh if the configured interval has elapsed.
     */
    private suspend fun checkAndRefreshEpgIfNeeded(context: Context, refreshViewModel: ContentRefreshViewModel) {
        // Paired with releaseCheck in the finally block, which also runs on the early returns
        // below.
        if (!EpgAutoUpdateManager.tryAcquireCheck()) {
            Log.d(TAG, "EPG check already acquired by another caller, skipping")
            return
        }
        try {
            EpgAutoUpdateManager.setChecking()
            val database = AppDatabase.getInstance(context)
            val epgRepository = EpgXmlRepository(database.channelDao(), database.epgProgramDao(), database.syncStateDao())
            val customProviderDataStore = CustomProviderDataStore(context)

            val activeProvider = customProviderDataStore.activeCustomProvider.first()
            if (activeProvider == null) {
                Log.d(TAG, "No active provider, skipping EPG auto-refresh")
                RemoteLogger.sync("epg_skipped_no_provider", null, "epg", "skipped")
                // The skip paths reset the manager's status instead of setting success or error.
                EpgAutoUpdateManager.reset()
                return
            }

            // Staleness is judged for this provider id against the user's interval in
            // milliseconds.
            val needsRefresh = epgRepository.needsEpgSync(activeProvider.id, UserPreferences.getEpgRefreshIntervalMs())
            if (!needsRefresh) {
                Log.d(TAG, "EPG data is fresh, no refresh needed")
                RemoteLogger.sync(
                    "epg_auto_refresh_skipped_fresh",
                    activeProvider.id,
                    "epg",
                    "fresh",
                    mapOf("refresh_interval_hours" to UserPreferences.getEpgRefreshIntervalHours())
                )
                EpgAutoUpdateManager.reset()
                return
            }

            Log.i(TAG, "EPG data is stale, starting background refresh")
            RemoteLogger.sync(
                "epg_auto_refresh_started",
                activeProvider.id,
                "epg",
                "started",
                mapOf("refresh_interval_hours" to UserPreferences.getEpgRefreshIntervalHours())
            )
            EpgAutoUpdateManager.setUpdating("Auto-updating EPG data...")

            val result = epgRepository.syncEpgData(
                activeProvider.id,
                activeProvider.baseUrl,
                activeProvider.authToken
            )

            if (result.isSuccess) {
                Log.i(TAG, "EPG auto-refresh completed successfully")
                RemoteLogger.sync("epg_auto_refresh_completed", activeProvider.id, "epg", "success")
                // Series rules schedule the matching programmes of the new guide.
                com.pridavo.oneplay.recording.RecordingScheduler(context).scanAndScheduleSeriesRecordings(activeProvider.id)
                // Emitted only on success, after series scheduling.
                refreshViewModel.emitRefreshEvent(ContentRefreshViewModel.RefreshEvent.EPG)
                EpgAutoUpdateManager.setSuccess("EPG auto-update completed")
            } else {
                Log.w(TAG, "EPG auto-refresh failed: ${result.exceptionOrNull()?.message}")
                RemoteLogger.error("EPG auto-refresh failed", result.exceptionOrNull(), mapOf("sync_type" to "epg"))
                EpgAutoUpdateManager.setError("EPG auto-update failed")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error during EPG auto-refresh check", e)
            RemoteLogger.error("EPG auto-refresh check failed", e)
            // Recorded but not rethrown, so run still logs its finished events.
            EpgAutoUpdateManager.setError("EPG auto-update error")
        } finally {
            EpgAutoUpdateManager.releaseCheck()
        }
    }
}
