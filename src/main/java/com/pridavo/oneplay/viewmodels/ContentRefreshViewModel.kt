/*
 * Runs manual and automatic refreshes of movies, TV shows, live TV and EPG data for whichever
 * provider the data store reports as active, and exposes the outcome to the UI. Each manual
 * refresh sets a Refreshing state, forwards progress from a sync call as an integer percentage,
 * and ends in Success or Error on refreshState. After a successful refresh it also publishes a
 * (RefreshEvent, timestamp) pair on refreshEvent so other screens can reload. Automatic refresh
 * checks stored sync state per content type against a 24-hour threshold and reports its progress
 * through ContentAutoUpdateManager rather than refreshState.
 */
package com.pridavo.oneplay.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.data.repository.CustomProviderRepository
import com.pridavo.oneplay.data.sync.OfflineDataSyncService
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgXmlRepository
import com.pridavo.oneplay.utils.ContentAutoUpdateManager
import com.pridavo.oneplay.utils.RefreshFailureMessage
import com.pridavo.oneplay.utils.RemoteLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class ContentRefreshViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Separate from viewModelScope, so coroutines launched here, such as the EPG refresh, are not
     * cancelled when the ViewModel is cleared; SupervisorJob keeps one failed child from
     * cancelling the others.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val customProviderDataStore = CustomProviderDataStore(application)
    private val customProviderRepository = CustomProviderRepository()

    private val appDatabase = AppDatabase.getInstance(application)

    /**
     * Built from the same database's DAOs that the sync service receives, so EPG and content sync
     * records end up in one database.
     */
    internal val epgXmlRepository = EpgXmlRepository(
        channelDao = appDatabase.channelDao(),
        epgProgramDao = appDatabase.epgProgramDao(),
        syncStateDao = appDatabase.syncStateDao()
    )

    /**
     * Creates a new sync service on each call, sharing this ViewModel's repositories, data store
     * and database, so no sync service state carries over from one refresh to the next.
     */
    private fun createSyncService(): OfflineDataSyncService {
        return OfflineDataSyncService(
            customProviderRepository,
            epgXmlRepository,
            customProviderDataStore,
            appDatabase
        )
    }

    /**
     * Refreshing carries an integer progress value and the RefreshEvent being run, so one observer
     * can show which refresh is in progress; Success and Error carry text meant for display.
     */
    sealed class RefreshState {
        object Idle : RefreshState()
        data class Refreshing(
            val message: String,
            val progress: Int = 0,
            val refreshType: RefreshEvent? = null
        ) : RefreshState()

        data class Success(val message: String) : RefreshState()
        data class Error(val message: String) : RefreshState()

    }


    /**
     * Names what a refresh covered; used both as the refreshType inside Refreshing and as the
     * first half of each refreshEvent pair.
     */
    enum class RefreshEvent {
        ALL_CONTENT, MOVIES, TV_SHOWS, LIVE_TV, EPG
    }


    /**
     * Starts as Idle; direct .value writes here require the main thread, while the progress
     * callbacks use postValue instead.
     */
    private val _refreshState = MutableLiveData<RefreshState>(RefreshState.Idle)
    val refreshState: LiveData<RefreshState> = _refreshState

    /**
     * The timestamp makes every emission a new value: StateFlow drops a value equal to its current
     * one, so two MOVIES refreshes in a row would otherwise reach collectors only once. Starts as
     * null until the first refresh finishes.
     */
    private val _refreshEvent = MutableStateFlow<Pair<RefreshEvent, Long>?>(null)
    val refreshEvent: StateFlow<Pair<RefreshEvent, Long>?> = _refreshEvent.asStateFlow()


    init {
        Log.d(TAG, "ViewModel CREATED - instance: ${this.hashCode()}")
    }

    /**
     * Runs a full initial sync for the active provider; failures reported through the returned
     * Result and exceptions thrown along the way both end as an Error state built by
     * RefreshFailureMessage.forError.
     */
    fun refreshAllContent() {
        viewModelScope.launch {
            try {
                _refreshState.value =
                    RefreshState.Refreshing("Refreshing...", refreshType = RefreshEvent.ALL_CONTENT)

                // A missing provider throws here so the catch block turns it into the same Error
                // state as any other failure.
                val activeProvider =
                    customProviderDataStore.activeCustomProvider.first() ?: throw Exception("No active provider found")

                val syncService = createSyncService()

                // Progress is turned into a whole percentage by integer division, for example
                // progress 3 of total 8 gives 300 / 8 = 37; a total of 0 gives 0 instead of
                // dividing by zero.
                val result = syncService.performInitialSync(activeProvider) { progress ->
                    val percentage =
                        if (progress.total > 0) (progress.progress * 100) / progress.total else 0
                    // postValue is used because the callback may be invoked off the main thread,
                    // where setting .value is not allowed.
                    _refreshState.postValue(
                        RefreshState.Refreshing(
                            "${progress.currentStep}: ${progress.message}",
                            percentage,
                            refreshType = RefreshEvent.ALL_CONTENT
                        )
                    )
                }

                // A failed Result logs, sets Error and leaves the coroutine early, so neither the
                // Success state nor a refresh event is published.
                result.exceptionOrNull()?.let { error ->
                    Log.e(TAG, "Failed to refresh content", error)
                    _refreshState.value =
                        RefreshState.Error(RefreshFailureMessage.forError(error))
                    return@launch
                }

                // State is set before the event, so listeners reacting to the event already see
                // Success on refreshState.
                _refreshState.value = RefreshState.Success("All content refreshed successfully")
                _refreshEvent.value = Pair(RefreshEvent.ALL_CONTENT, System.currentTimeMillis())

            } catch (e: Exception) {
                Log.e(TAG, "Error refreshing all content", e)
                _refreshState.value =
                    RefreshState.Error(RefreshFailureMessage.forError(e))
            }
        }
    }


    /**
     * Same flow as refreshAllContent, but only the movies sync runs, and the progress text is the
     * service message without a step prefix.
     */
    fun refreshMovies() {
        viewModelScope.launch {
            try {
                _refreshState.value =
                    RefreshState.Refreshing("Refreshing...", refreshType = RefreshEvent.MOVIES)

                val activeProvider =
                    customProviderDataStore.activeCustomProvider.first() ?: throw Exception("No active provider found")

                val syncService = createSyncService()

                val result = syncService.refreshMoviesOnly(activeProvider.id, activeProvider) { progress ->
                    val percentage =
                        if (progress.total > 0) (progress.progress * 100) / progress.total else 0
                    _refreshState.postValue(RefreshState.Refreshing(progress.message, percentage, refreshType = RefreshEvent.MOVIES))
                }

                result.exceptionOrNull()?.let { error ->
                    Log.e(TAG, "Failed to refresh movies", error)
                    _refreshState.value =
                        RefreshState.Error(RefreshFailureMessage.forError(error))
                    return@launch
                }

                _refreshState.value = RefreshState.Success("Movies refreshed successfully")
                _refreshEvent.value = Pair(RefreshEvent.MOVIES, System.currentTimeMillis())

            } catch (e: Exception) {
                Log.e(TAG, "Error refreshing movies", e)
                _refreshState.value =
                    RefreshState.Error(RefreshFailureMessage.forError(e))
            }
        }
    }


    /**
     * Same flow as refreshMovies, applied to the TV show sync and tagged TV_SHOWS.
     */
    fun refreshTvShows() {
        viewModelScope.launch {
            try {
                _refreshState.value =
                    RefreshState.Refreshing("Refreshing...", refreshType = RefreshEvent.TV_SHOWS)

                val activeProvider =
                    customProviderDataStore.activeCustomProvider.first() ?: throw Exception("No active provider found")

                val syncService = createSyncService()

                val result = syncService.refreshTvShowsOnly(activeProvider.id, activeProvider) { progress ->
                    val percentage =
                        if (progress.total > 0) (progress.progress * 100) / progress.total else 0
                    _refreshState.postValue(RefreshState.Refreshing(progress.message, percentage, refreshType = RefreshEvent.TV_SHOWS))
                }

                result.exceptionOrNull()?.let { error ->
                    Log.e(TAG, "Failed to refresh TV shows", error)
                    _refreshState.value =
                        RefreshState.Error(RefreshFailureMessage.forError(error))
                    return@launch
                }

                _refreshState.value = RefreshState.Success("TV shows refreshed successfully")
                _refreshEvent.value = Pair(RefreshEvent.TV_SHOWS, System.currentTimeMillis())

            } catch (e: Exception) {
                Log.e(TAG, "Error refreshing TV shows", e)
                _refreshState.value =
                    RefreshState.Error(RefreshFailureMessage.forError(e))
            }
        }
    }


    /**
     * Same flow as refreshMovies, applied to the live TV sync, with extra logging of the emitted
     * event and this instance's hash code.
     */
    fun refreshLiveTv() {
        viewModelScope.launch {
            try {
                _refreshState.value =
                    RefreshState.Refreshing("Refreshing...", refreshType = RefreshEvent.LIVE_TV)

                val activeProvider =
                    customProviderDataStore.activeCustomProvider.first() ?: throw Exception("No active provider found")

                val syncService = createSyncService()

                val result = syncService.refreshLiveTvOnly(activeProvider.id, activeProvider) { progress ->
                    val percentage =
                        if (progress.total > 0) (progress.progress * 100) / progress.total else 0
                    _refreshState.postValue(RefreshState.Refreshing(progress.message, percentage, refreshType = RefreshEvent.LIVE_TV))
                }

                result.exceptionOrNull()?.let { error ->
                    Log.e(TAG, "Failed to refresh live TV", error)
                    _refreshState.value =
                        RefreshState.Error(RefreshFailureMessage.forError(error))
                    return@launch
                }

                _refreshState.value = RefreshState.Success("Live TV refreshed successfully")
                val eventPair = Pair(RefreshEvent.LIVE_TV, System.currentTimeMillis())
                Log.d(
                    TAG,
                    "EMITTING Live TV refresh event: $eventPair - ViewModel instance: ${this.hashCode()}"
                )
                _refreshEvent.value = eventPair
                Log.d(TAG, "StateFlow value after emission: ${_refreshEvent.value}")

            } catch (e: Exception) {
                Log.e(TAG, "Error refreshing live TV", e)
                _refreshState.value =
                    RefreshState.Error(RefreshFailureMessage.forError(e))
            }
        }
}

    /**
     * Refresh EPG data using XML parser
     */
    fun refreshEpg() {
        // Launched in applicationScope, so the EPG sync and the recording scan after it keep
        // running if the ViewModel is cleared mid-refresh.
        applicationScope.launch {
            try {
                _refreshState.postValue(
                    RefreshState.Refreshing(
                        "Refreshing...",
                        refreshType = RefreshEvent.EPG
                    )
                )

                val activeProvider =
                    customProviderDataStore.activeCustomProvider.first() ?: throw Exception("No active provider found")

                // The XML sync runs on the IO dispatcher; its callback reports channels processed,
                // for example 45 of 120 channels gives 4500 / 120 = 37 percent.
                val result = withContext(Dispatchers.IO) {
                    epgXmlRepository.syncEpgData(activeProvider.id, activeProvider.baseUrl, activeProvider.authToken) { processedChannels, totalChannels ->
                        val percentage =
                            if (totalChannels > 0) (processedChannels * 100) / totalChannels else 0
                        _refreshState.postValue(
                            RefreshState.Refreshing(
                                "Processing EPG data ($processedChannels/$totalChannels)...",
                                progress = percentage,
                                refreshType = RefreshEvent.EPG
                            )
                        )
                    }
                }
                // Rethrows a failed Result so it reaches the catch block below and becomes an
                // Error state; on success the value is discarded.
                result.getOrElse {
                    throw it
                }
                // Recording schedules are rescanned only after EPG data has been stored
                // successfully; an exception here also ends in Error, even though the EPG data is
                // already saved.
                com.pridavo.oneplay.recording.RecordingScheduler(getApplication()).scanAndScheduleSeriesRecordings(activeProvider.id)

                // postValue applies the state asynchronously while the event below is set at once,
                // so collectors of refreshEvent can see the EPG event before refreshState shows
                // Success.
                _refreshState.postValue(RefreshState.Success("EPG data refreshed successfully"))
                _refreshEvent.value = Pair(RefreshEvent.EPG, System.currentTimeMillis())

            } catch (e: Exception) {
                Log.e(TAG, "Error refreshing EPG", e)
                _refreshState.postValue(
                    RefreshState.Error(RefreshFailureMessage.forError(e))
                )
            }
        }


    }

    /**
     * Emit a refresh event manually.
     */
    fun emitRefreshEvent(event: RefreshEvent) {
        // Publishes an event with the current time as its timestamp, so repeating the same event
        // still counts as a new value.
        _refreshEvent.value = Pair(event, System.currentTimeMillis())
    }

    /**
     * Refreshes each content type (Movies / TV Shows / Live TV) of the active provider whose
     * data is stale, never synced, or whose last sync failed.
     *
     * The whole check is skipped when another check is running or any content sync is already
     * running for the provider. Updated data is broadcast via [refreshEvent].
     */
    suspend fun autoRefreshStaleContentIfNeeded() {
        // Returns straight away when another check holds the guard; this return sits before the
        // try, so releaseCheck in finally only runs for a check that was acquired.
        if (!ContentAutoUpdateManager.tryAcquireCheck()) {
            Log.d(TAG, "Content auto-refresh check already running, skipping")
            RemoteLogger.sync("content_skipped_running", null, "content", "skipped")
            return
        }
        try {
            // Marks the manager as checking before any database work, so callers see activity even
            // if nothing turns out to be stale.
            ContentAutoUpdateManager.setChecking()

            val activeProvider = customProviderDataStore.activeCustomProvider.first()
            if (activeProvider == null) {
                Log.d(TAG, "No active provider found, skipping content auto-refresh")
                RemoteLogger.sync("content_skipped_no_provider", null, "content", "skipped")
                // Each early exit inside the try resets the manager so it does not stay in the
                // checking state; the finally block still releases the guard.
                ContentAutoUpdateManager.reset()
                return
            }

            // Never queue overlapping work: if any content sync is already running for this
            // provider, skip this check entirely.
            if (appDatabase.syncStateDao().isAnySyncing(activeProvider.id)) {
                Log.d(TAG, "A content sync is already running for provider ${activeProvider.id}, skipping auto-refresh")
                RemoteLogger.sync("content_skipped_existing_sync", activeProvider.id, "content", "skipped")
                ContentAutoUpdateManager.reset()
                return
            }

            // Tracks the outcome across the three content types; a failure in one type does not
            // stop the next from being checked and synced.
            var refreshed = false
            var failed = false
            // One service instance is reused for all three syncs, and no progress callback is
            // passed, so refreshState is left unchanged during automatic refresh.
            val syncService = createSyncService()

            // The sync type keys passed in here ("movies", "series", "live") must match those used
            // by the stored sync state records, or needsContentSync treats the type as never
            // synced.
            if (needsContentSync(activeProvider.id, "movies", "Movies")) {
                Log.i(TAG, "Movies data is stale, starting background refresh")
                RemoteLogger.sync("content_movies_refresh_started", activeProvider.id, "movies", "started")
                ContentAutoUpdateManager.setUpdating("Updating movies...")
                // Only a successful Result publishes a refresh event, so screens reload only the
                // content types that actually changed.
                val result = syncService.refreshMoviesOnly(activeProvider.id, activeProvider)
                if (result.isSuccess) {
                    refreshed = true
                    RemoteLogger.sync("content_movies_refresh_completed", activeProvider.id, "movies", "success")
                    emitRefreshEvent(RefreshEvent.MOVIES)
                } else {
                    Log.w(TAG, "Movies auto-refresh failed", result.exceptionOrNull())
                    RemoteLogger.error("Movies auto-refresh failed", result.exceptionOrNull(), mapOf("sync_type" to "movies"))
                    failed = true
                }
            }
            if (needsContentSync(activeProvider.id, "series", "TV shows")) {
                Log.i(TAG, "TV shows data is stale, starting background refresh")
                RemoteLogger.sync("content_series_refresh_started", activeProvider.id, "series", "started")
                ContentAutoUpdateManager.setUpdating("Updating series...")
                val result = syncService.refreshTvShowsOnly(activeProvider.id, activeProvider)
                if (result.isSuccess) {
                    refreshed = true
                    RemoteLogger.sync("content_series_refresh_completed", activeProvider.id, "series", "success")
                    emitRefreshEvent(RefreshEvent.TV_SHOWS)
                } else {
                    Log.w(TAG, "TV shows auto-refresh failed", result.exceptionOrNull())
                    RemoteLogger.error("TV shows auto-refresh failed", result.exceptionOrNull(), mapOf("sync_type" to "series"))
                    failed = true
                }
            }
            if (needsContentSync(activeProvider.id, "live", "Live TV")) {
                Log.i(TAG, "Live TV data is stale, starting background refresh")
                RemoteLogger.sync("content_live_refresh_started", activeProvider.id, "live", "started")
                ContentAutoUpdateManager.setUpdating("Updating live TV...")
                val result = syncService.refreshLiveTvOnly(activeProvider.id, activeProvider)
                if (result.isSuccess) {
                    refreshed = true
                    RemoteLogger.sync("content_live_refresh_completed", activeProvider.id, "live", "success")
                    emitRefreshEvent(RefreshEvent.LIVE_TV)
                } else {
                    Log.w(TAG, "Live TV auto-refresh failed", result.exceptionOrNull())
                    RemoteLogger.error("Live TV auto-refresh failed", result.exceptionOrNull(), mapOf("sync_type" to "live"))
                    failed = true
                }
            }

            when {
                // A failure takes priority: if one type failed and another succeeded, the final
                // status is still the error; with nothing stale the manager goes back to its reset
                // state.
                failed -> ContentAutoUpdateManager.setError("Content update failed")
                refreshed -> ContentAutoUpdateManager.setSuccess("Content update completed")
                else -> ContentAutoUpdateManager.reset()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error during content auto-refresh check", e)
            RemoteLogger.error("Content auto-refresh check failed", e)
            ContentAutoUpdateManager.setError("Content update error")
        } finally {
            // Always releases the guard taken by tryAcquireCheck, including after an exception, so
            // a later check is not blocked indefinitely.
            ContentAutoUpdateManager.releaseCheck()
        }
    }

    /**
     * Check if a specific content type needs syncing based on staleness.
     */
    private suspend fun needsContentSync(providerId: String, syncType: String, displayName: String): Boolean {
        // Decides in order: no record means never synced and returns true; status "syncing"
        // returns false; status "error" returns true; any other status is judged by elapsed time.
        val syncState = appDatabase.syncStateDao().getSyncState(providerId, syncType)
        if (syncState == null) {
            Log.d(TAG, "$displayName never synced for provider $providerId")
            return true
        }

        if (syncState.syncStatus == "syncing") {
            Log.d(TAG, "$displayName sync already in progress for provider $providerId")
            return false
        }

        if (syncState.syncStatus == "error") {
            Log.d(TAG, "Last $displayName sync failed, needs refresh")
            return true
        }

        // Staleness is strict: a sync 25 hours ago gives an elapsed time above 86,400,000 ms and
        // returns true, while exactly 24 hours does not count as stale.
        val timeSinceLastSync = System.currentTimeMillis() - syncState.lastSyncTime
        val isStale = timeSinceLastSync > CONTENT_STALENESS_THRESHOLD_MS

        if (isStale) {
            Log.d(TAG, "$displayName data is stale (${formatDuration(timeSinceLastSync)} old), needs refresh")
        } else {
            val remaining = CONTENT_STALENESS_THRESHOLD_MS - timeSinceLastSync
            Log.d(TAG, "$displayName data is fresh, ${formatDuration(remaining)} until next refresh")
        }

        return isStale
    }

    /**
     * Truncates rather than rounds: 90 minutes (5,400,000 ms) gives 90 minutes, then 90 / 60 = 1,
     * so "1h"; 59 minutes gives "59m", and a negative duration also falls into the minutes branch.
     */
    private fun formatDuration(durationMs: Long): String {
        val minutes = durationMs / 60_000
        if (minutes < 60) {
            return "${minutes}m"
        }

        val hours = minutes / 60
        return "${hours}h"
    }

    fun resetState() {
        // Uses .value, so it must be called on the main thread; Success and Error otherwise remain
        // until the next refresh replaces them.
        _refreshState.value = RefreshState.Idle
    }

    companion object {
        private const val TAG = "ContentRefreshViewModel"
        /**
         * 24 hours in milliseconds, 86,400,000; the L suffix keeps the multiplication in Long
         * arithmetic.
         */
        private const val CONTENT_STALENESS_THRESHOLD_MS = 24L * 60 * 60 * 1000
    }
}
