/*
 * WorkManager entry point for the periodic refresh: each run hands the work to AutoRefreshRunner
 * and turns its outcome into a Result.
 */
package com.pridavo.oneplay.work

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pridavo.oneplay.utils.AutoRefreshRunner

class AutoRefreshWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    private companion object {
        const val TAG = "AutoRefreshWorker"
    }

    override suspend fun doWork(): Result {
        return try {
            Log.d(TAG, "Running scheduled content/EPG auto-refresh check")
            AutoRefreshRunner.run(applicationContext)
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "Scheduled content/EPG auto-refresh check failed", e)
            Result.retry()
        }
    }
}
