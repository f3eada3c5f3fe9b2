package com.pridavo.oneplay.work

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.utils.SynchronousExecutor
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.signInToStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

// A sandbox of its own: WorkManager, the runner's two-minute guard and the app-scoped refresh view model are
// process-wide and must start fresh here and not leak into other tests.
@Config(instrumentedPackages = ["com.pridavo.oneplay.work"])
@RunWith(RobolectricTestRunner::class)
class AutoRefreshWorkerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun scheduledRefreshDownloadsTheActiveProvidersContentAndGuide() {
        StandIns.start()
        AppDatabase.setup(app)
        val id = signInToStandIn(app)
        // The device's network is up and validated, which the job's CONNECTED constraint waits for.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        WorkManager.initialize(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

        AutoRefreshScheduler.schedule(app)

        val syncState = AppDatabase.getInstance(app).syncStateDao()
        fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("content_epg_auto_refresh").get().single()
        // The periodic job is ENQUEUED again once its run has finished.
        idleMainUntil(120_000) {
            work().state == WorkInfo.State.ENQUEUED &&
                runBlocking { SYNC_TYPES.all { syncState.getSyncState(id, it)?.syncStatus == "success" } }
        }
        assertEquals(0, work().runAttemptCount)
        assertTrue(runBlocking { AppDatabase.getInstance(app).movieDao().getCountByProvider(id) } > 0)
        assertTrue(runBlocking { AppDatabase.getInstance(app).epgProgramDao().getProgramCount(id) } > 0)
    }

    private companion object {
        val SYNC_TYPES = listOf("movies", "series", "live", "epg")
    }
}
