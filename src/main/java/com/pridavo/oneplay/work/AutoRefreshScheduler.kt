/*
 * Schedules one periodic background job that runs AutoRefreshWorker whenever a network is
 * connected. Calling schedule again, for example on every launch, does not reset the timing,
 * because the unique name with KEEP leaves an already queued job in place.
 */
package com.pridavo.oneplay.work

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object AutoRefreshScheduler {
    private const val UNIQUE_WORK_NAME = "content_epg_auto_refresh"
    private const val WORK_TAG = "auto_refresh"
    private const val TAG = "AutoRefreshScheduler"

    fun schedule(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Fifteen minutes is WorkManager's minimum periodic interval. A run that returns retry
        // waits 30 seconds, then exponentially longer on each further failure.
        val request = PeriodicWorkRequest.Builder(AutoRefreshWorker::class.java, 15L, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
            .addTag(WORK_TAG)
            .build()

        WorkManager.getInstance(context.applicationContext)
            .enqueueUniquePeriodicWork(
                UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )

        Log.d(TAG, "Scheduled content/EPG auto-refresh WorkManager job")
    }
}
