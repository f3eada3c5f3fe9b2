/*
 * Sets up process-wide services when the app process starts, then keeps caches in check for the
 * life of the process. onCreate runs its setup steps in a fixed order inside one try block, and
 * the first step that throws skips every later one. Two coroutine jobs run in the background: a
 * Main-dispatcher scope warms the guide cache and channel logos for whichever custom provider is
 * active, and a separate IO scope prunes old EPG rows, removes data for providers no longer
 * configured, and caps the Glide disk cache. The memory and configuration callbacks trim Glide and
 * the guide session cache. The companion holds one shared ContentRefreshViewModel.
 */
package com.pridavo.oneplay

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.jakewharton.threetenabp.AndroidThreeTen
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgHistoryPolicy
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.utils.ChannelIcons
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.UserAgentManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.utils.WakeLockManager
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import com.pridavo.oneplay.views.CatchupPlayerView
import com.pridavo.oneplay.views.ChannelPreviewView
import com.pridavo.oneplay.work.AutoRefreshScheduler
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.io.walkTopDown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.first

class OnePlayApp : Application() {

    /**
     * Assigned at the start of onCreate, before warmGuideCache launches into it; onTerminate
     * checks isInitialized because a failure before that assignment would leave it unset.
     */
    private lateinit var applicationScope: CoroutineScope

    companion object {
        private const val TAG = "OnePlayApp"
        private const val PREFS_NAME = "oneplay_app_prefs"
        private const val KEY_LAST_DB_VERSION = "last_db_version"
        /**
         * handleDatabaseRecovery writes this to preferences and logs it next to the stored value;
         * nothing here acts on a mismatch.
         */
        private const val CURRENT_DB_VERSION = 21

        // Application-scoped ContentRefreshViewModel to prevent duplicate instances
        private var _contentRefreshViewModel: ContentRefreshViewModel? = null

        /**
         * The first call builds the view model from the given application, and every later call
         * returns that same instance whatever argument it passes, so it lives as long as the
         * process.
         */
        fun getContentRefreshViewModel(application: Application): ContentRefreshViewModel {
            if (_contentRefreshViewModel == null) {
                _contentRefreshViewModel = ContentRefreshViewModel(application)
                Log.d(TAG, "Created application-scoped ContentRefreshViewModel: ${_contentRefreshViewModel.hashCode()}")
            }
            return _contentRefreshViewModel!!
        }
    }

    override fun attachBaseContext(base: Context) {
        // The language is applied to the base context before it is attached, so resources resolved
        // through this Application use the chosen locale from the start.
        super.attachBaseContext(LocaleHelper.applyLanguage(base))
    }

    override fun onCreate() {
        super.onCreate()

        RemoteLogger.initialize(this)
        // launchComplete at the end of the try block is reached only when every setup step
        // succeeds, so a failed start never reports completion.
        RemoteLogger.launch("application_on_create", timeoutMs = 60000L)
        RemoteLogger.startup("application_on_create")
        RemoteLogger.memory("application_on_create")

        // Always use dark mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

        // Create application-scoped CoroutineScope
        applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        // Order matters: the database version check runs before preferences are set up, and
        // warmGuideCache needs applicationScope already assigned. An exception in any step is only
        // logged, so the app keeps running without the later steps, including auto-refresh
        // scheduling.
        try {
            // Initialize ThreeTen Android Backport
            AndroidThreeTen.init(this)
            RemoteLogger.startup("threeten_initialized")

            handleDatabaseRecovery()
            RemoteLogger.startup("database_recovery_checked")

            UserPreferences.setup(this)
            RemoteLogger.startup("preferences_initialized")

            // Initialize UserAgentManager with the no-backup files directory
            UserAgentManager.initialize(noBackupFilesDir)

            validateResources()
            enablePerformanceOptimizations()
            cleanupStorage()
            warmGuideCache()
            AutoRefreshScheduler.schedule(this)
            RemoteLogger.startup("auto_refresh_scheduled")

            Log.d(TAG, "OnePlayApp initialized successfully")
            RemoteLogger.startup("application_initialized")
            RemoteLogger.memory("application_initialized")
            RemoteLogger.launchComplete(mapOf("stage" to "application_initialized"))
        } catch (e: Exception) {
            Log.e(TAG, "Error during app initialization", e)
            RemoteLogger.error("Application initialization failed", e)
        }
    }

    override fun onTerminate() {
        Log.d(TAG, "Application terminating - performing cleanup")

        try {
            // Stop all active media players globally
            stopAllActivePlayers()

            // Cancel all coroutines in application scope
            if (::applicationScope.isInitialized) {
                // Cancelling stops the guide cache collector; the scope created in cleanupStorage
                // is separate and is not cancelled here.
                applicationScope.cancel("Application terminating")
            }

            // Clean up WakeLockManager
            WakeLockManager.cleanup()

            Log.d(TAG, "Application cleanup completed")
        } catch (e: Exception) {
            Log.e(TAG, "Error during application cleanup", e)
        } finally {
            // Kept in finally so the superclass call runs even when player or wake lock cleanup
            // throws. On production Android devices the platform does not call onTerminate.
            super.onTerminate()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Log.d(TAG, "Memory trim requested with level: $level")
        RemoteLogger.memory("trim_memory", mapOf("trim_level" to level))

        Glide.get(this).trimMemory(level)

        // With the platform trim constants, RUNNING_LOW (10), RUNNING_CRITICAL (15) and any level
        // from BACKGROUND (40) upward clear the guide session cache, but RUNNING_MODERATE (5) and
        // UI_HIDDEN (20) do not. For example, level 20 leaves both this cache and the Glide memory
        // cache alone.
        if (
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
        ) {
            AppDatabase.getInstance(this).guideSessionCache.clear()
        }

        // Only MODERATE (60) and COMPLETE (80) drop the whole Glide memory cache; lower levels
        // rely on the trimMemory call above.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            Glide.get(this).clearMemory()
        }
    }

    private fun warmGuideCache() {
        applicationScope.launch {
            val providerDataStore = CustomProviderDataStore(this@OnePlayApp)
            // distinctUntilChangedBy on the id means re-emissions of the same provider do not
            // restart the warm-up. collectLatest cancels a warm-up still in progress when another
            // provider becomes active. A null emission counts as a change, so going from provider
            // A to null and back to A warms A again.
            providerDataStore.activeCustomProvider
                .distinctUntilChangedBy { provider -> provider?.id }
                .collectLatest { provider ->
                    if (provider == null) return@collectLatest
                    try {
                        val db = AppDatabase.getInstance(this@OnePlayApp)
                        val channels = withContext(Dispatchers.IO) {
                            // At most 100 channels are read, on the IO dispatcher.
                            EpgRepository.offline(db).getChannelsFromDatabase(
                                providerId = provider.id,
                                limit = 100
                            )
                        }

                        // Guide lookups key on the EPG channel id and fall back to the channel's
                        // own id when it has none.
                        val channelIds = channels.map { channel ->
                            channel.epgChannelId ?: channel.id
                        }
                        // The return value is discarded; this call runs on the Main dispatcher,
                        // not inside the IO block above.
                        db.guideSessionCache.currentPrograms(
                            provider = provider.id,
                            ids = channelIds,
                            now = System.currentTimeMillis()
                        )

                        // Only the first 20 channels are considered; channels without a logo are
                        // dropped and repeated URLs are preloaded once.
                        channels
                            .take(20)
                            .mapNotNull { it.logo }
                            .distinct()
                            .forEach { logoUrl ->
                                ChannelIcons.request(this@OnePlayApp, logoUrl).preload()
                            }
                    } catch (cancellation: CancellationException) {
                        // Rethrown so that collectLatest and scope cancellation can end this
                        // coroutine; otherwise the generic Exception handler below would swallow
                        // it. Kotlin's CancellationException is this same JVM type.
                        throw cancellation
                    } catch (error: Exception) {
                        Log.w(TAG, "Guide cache warm-up failed", error)
                    }
                }
        }
    }

    @Suppress("DEPRECATION")
    override fun onLowMemory() {
        super.onLowMemory()
        Log.w(TAG, "Low memory warning received")
        RemoteLogger.memory("low_memory")
        Glide.get(this).clearMemory()
    }

    /**
     * Clean up old EPG programs, orphaned data for deleted providers, and Glide disk cache
     * to free storage space. Runs on a background thread.
     */
    private fun cleanupStorage() {
        // A new scope is made on each call and is not stored, so this job runs alongside the rest
        // of onCreate and nothing here cancels it.
        val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        cleanupScope.launch {
            try {
                val db = AppDatabase.getInstance(this@OnePlayApp)
                // Get active provider IDs from datastore
                val providerDataStore = CustomProviderDataStore(this@OnePlayApp)
                // This takes a one-time snapshot of every configured provider, not only the active
                // one; the same set later decides which providers count as orphaned.
                val providerIds = providerDataStore.customProviders.first().map { it.id }.toSet()

                // Remove EPG programs that ended before the retention window
                val cutoffTime = EpgHistoryPolicy.retentionStart()
                // The number of pruned rows is the count before the delete minus the count after;
                // for example, 1200 before and 950 after logs 250. Rows are kept for providers
                // that are still configured.
                providerIds.forEach { providerId ->
                    val beforeCount = db.epgProgramDao().getProgramCount(providerId)
                    db.epgProgramDao().deleteOldPrograms(providerId, cutoffTime)
                    val afterCount = db.epgProgramDao().getProgramCount(providerId)
                    val deletedCount = beforeCount - afterCount
                    if (deletedCount > 0) {
                        Log.d(TAG, "Pruned $deletedCount old EPG programs for provider $providerId")
                    }
                }

                // Clean up orphaned data for deleted providers
                cleanupOrphanedProviderData(db, providerIds)

                // Clear Glide disk cache if it exceeds 150MB (measured by walking the
                // image_manager_disk_cache directory)
                val glideDiskCacheDir = File(this@OnePlayApp.cacheDir, "image_manager_disk_cache")
                if (glideDiskCacheDir.exists()) {
                    // walkTopDown visits the directory itself and its subdirectories too, and
                    // their lengths are added to the sum.
                    val diskCacheSizeBytes = glideDiskCacheDir.walkTopDown().sumOf { it.length() }
                    // Integer division rounds down, so 150.9 MB becomes 150 and does not trigger a
                    // clear; the cache is cleared only from 151 whole megabytes upward.
                    val diskCacheSizeMb = diskCacheSizeBytes / (1024 * 1024)
                    if (diskCacheSizeMb > 150) {
                        Log.d(TAG, "Glide disk cache is ${diskCacheSizeMb}MB, clearing...")
                        // Glide requires clearDiskCache to run off the main thread; this coroutine
                        // is on the IO dispatcher.
                        Glide.get(this@OnePlayApp).clearDiskCache()
                    }
                }

                Log.d(TAG, "Storage cleanup completed")
            } catch (e: Exception) {
                Log.e(TAG, "Error during storage cleanup", e)
            }
        }
    }

    /**
     * Delete all data in each table for providers that no longer exist, including
     * the files of their completed recordings.
     */
    private suspend fun cleanupOrphanedProviderData(db: AppDatabase, activeProviderIds: Set<String>) {
        // Errors are caught here, so a failure partway leaves some tables or providers cleaned and
        // others untouched, and cleanupStorage goes on to the Glide check.
        try {
            // Get all unique provider IDs from channels table
            val allProviderIds = db.channelDao().getAllProviderIds()
            // Orphans are found only through the channels table; a removed provider that has rows
            // in other tables but none in channels is not detected.
            val orphanedIds = allProviderIds.filter { it !in activeProviderIds }

            orphanedIds.forEach { orphanedId ->
                Log.d(TAG, "Cleaning up orphaned data for deleted provider: $orphanedId")

                // Recording files are removed before the recording rows, while their paths can
                // still be read; the result of delete is not checked.
                val completedRecordings = db.recordingDao().getCompletedByProvider(orphanedId)
                completedRecordings.forEach { recording ->
                    recording.filePath?.let { path ->
                        val file = File(path)
                        if (file.exists()) {
                            file.delete()
                            Log.d(TAG, "Deleted orphaned recording file: $path")
                        }
                    }
                }

                // Each table is cleared by its own DAO call, one after another; an exception stops
                // the remaining tables and the remaining providers.
                db.channelDao().deleteAllByProvider(orphanedId)
                db.channelCategoryDao().deleteByProviderId(orphanedId)
                db.channelWatchHistoryDao().clearHistoryForProvider(orphanedId)
                db.movieDao().deleteAllByProvider(orphanedId)
                db.movieCategoryDao().deleteAllByProvider(orphanedId)
                db.tvShowDao().deleteAllByProvider(orphanedId)
                db.tvShowCategoryDao().deleteAllByProvider(orphanedId)
                db.epgProgramDao().deleteAllByProvider(orphanedId)
                db.contentCategoryDao().deleteAllByProvider(orphanedId)
                db.syncStateDao().deleteAllByProvider(orphanedId)
                // Series rules are deleted before recordings
                db.seriesRuleDao().deleteAllByProvider(orphanedId)
                db.recordingDao().deleteAllByProvider(orphanedId)

                Log.d(TAG, "Cleaned up orphaned data for provider: $orphanedId")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning up orphaned provider data", e)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "Configuration changed - clearing cached resources")
        // Its return value is not used here.
        LocaleHelper.applyLanguage(this)

        try {
            Glide.get(this).clearMemory()
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing Glide cache", e)
        }
    }

    /**
     * Stop all active players globally
     */
    private fun stopAllActivePlayers() {
        try {
            // Stop players in both CatchupPlayerView and ChannelPreviewView
            CatchupPlayerView.stopAllPlayers()
            // Both views are stopped through static calls, so no view instance is needed.
            ChannelPreviewView.stopAllPlayers()
            Log.d(TAG, "All active players stopped")
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping active players", e)
        }
    }

    /**
     * Clean up image cache to free memory and storage
     */
    private fun cleanupImageCache(aggressive: Boolean = false) {
        try {
            if (aggressive) {
                // Aggressive cleanup - clear all caches
                Glide.get(this).clearMemory()
                // Note: Disk cache clearing should be done in background thread
                Thread {
                    Glide.get(this).clearDiskCache()
                }.start()
                Log.d(TAG, "Aggressive image cache cleanup performed")
            } else {
                // Moderate cleanup - trim memory cache
                Glide.get(this).trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE)
                Log.d(TAG, "Moderate image cache cleanup performed")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning image cache", e)
        }
    }

    /**
     * Enable performance optimizations for the application
     */
    private fun enablePerformanceOptimizations() {
        try {
            Log.d(TAG, "Performance optimizations enabled")
        } catch (e: Exception) {
            Log.e(TAG, "Error enabling performance optimizations", e)
        }
    }

    /**
     * Validate critical resources are available before starting the app
     */
    private fun validateResources() {
        // A missing drawable returns null, and requireNotNull turns that into an
        // IllegalArgumentException; a missing color id throws Resources.NotFoundException. Both
        // are logged, and the first failure skips the checks after it.
        try {
            // Validate critical drawable resources - these will throw if not found
            requireNotNull(ContextCompat.getDrawable(this, R.drawable.bg_auth_input_field))
            requireNotNull(ContextCompat.getDrawable(this, R.drawable.bg_item_setting))

            // Validate critical color resources
            ContextCompat.getColor(this, R.color.text_primary)
            ContextCompat.getColor(this, R.color.text_secondary)
            ContextCompat.getColor(this, R.color.card_background)
            ContextCompat.getColor(this, R.color.secondary_background)
            ContextCompat.getColor(this, R.color.accent_grey)
            ContextCompat.getColor(this, R.color.border_grey)

        } catch (e: Resources.NotFoundException) {
            // Log error but don't crash the app
            Log.e(TAG, "Critical resource not found: ${e.message}", e)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Critical resource could not be loaded: ${e.message}", e)
        }
    }

    /**
     * Log the last and current database versions and store the current version.
     */
    private fun handleDatabaseRecovery() {
        try {
            val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            // -1 is the default when nothing was stored yet, so a fresh install logs "Last: -1,
            // Current: 21".
            val lastVersion = prefs.getInt(KEY_LAST_DB_VERSION, -1)

            Log.d(TAG, "Database version check - Last: $lastVersion, Current: $CURRENT_DB_VERSION, DB exists: ${getDatabasePath("oneplay_custom_providers.db").exists()}")

            // Update the stored version for future comparisons
            prefs.edit().putInt(KEY_LAST_DB_VERSION, CURRENT_DB_VERSION).apply()

        } catch (e: Exception) {
            Log.e(TAG, "Error during database recovery check", e)
        }
    }
}
