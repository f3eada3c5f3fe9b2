/*
 * Runs a provider's first full sync, or seeds demo content when the provider is the demo one. For
 * real providers it marks the sync state as syncing, then fetches categories, movies, TV shows and
 * live channels in that order, reporting progress through onProgress. All payloads are fetched
 * before commitFullPayload writes them together with the favourites and watch history read from
 * the database beforehand. EPG sync runs last and cannot fail the result. Plain errors end as a
 * failed Result with a failed state, while cancellation marks the state cancelled and is rethrown.
 */
package com.pridavo.oneplay.data.sync

import android.util.Log
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.utils.RemoteLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * All log lines from this sync share this tag.
 */
private const val TAG = "OfflineDataSyncService"

/**
 * One-time initial content and EPG sync. Fetches all payloads first, then commits
 * them while keeping the user's favourites and watch history.
 */
internal suspend fun OfflineDataSyncService.runInitialSync(
    provider: CustomProvider,
    onProgress: (OfflineDataSyncService.SyncProgress) -> Unit
): Result<Unit> = provider.takeIf { DemoLibrary.isDemo(it) }?.let {
    // Demo providers skip the network, sync state and remote logging, and only seed the database
    // before reporting a single finished step.
    DemoLibrary.seed(appDatabase)
    onProgress(
        OfflineDataSyncService.SyncProgress(
            currentStep = "Licensed demo",
            progress = 1,
            total = 1,
            message = "1 movie · 1 on-demand sample stream",
            itemCount = 1
        )
    )
    // The demo path always succeeds here, unless seeding throws.
    Result.success(Unit)
} ?: run {
    // Taken before the try so the completion time covers the EPG step as well.
    val startedAt = System.currentTimeMillis()
    val providerId = provider.id
    try {
        Log.d(TAG, "Starting initial sync for provider: ${provider.name} ($providerId)")
        RemoteLogger.sync("initial_started", providerId, "full", "started")
        RemoteLogger.memory("initial_sync_started", mapOf("sync_type" to "full"))
        // The state is marked "syncing" before any fetch. A plain exception ends in
        // markInitialSyncFailed, and cancellation ends in markInitialSyncCancelled.
        syncStateDao.createOrUpdateSyncState(providerId, "full", "syncing")

    onProgress(OfflineDataSyncService.SyncProgress("Categories", 0, 100, "Fetching..."))
    // Each fetch only returns a payload, so nothing fetched is written until commitFullPayload,
    // and a failure in any fetch goes straight to the catch blocks.
    val categories = fetchCategoryPayload(provider, providerId)
    onProgress(OfflineDataSyncService.SyncProgress("Categories", 100, 100, "Done"))

    onProgress(OfflineDataSyncService.SyncProgress("Movies", 0, 100, "Fetching..."))
    val movieData = fetchMoviesPayload(provider, providerId, onProgress)
    onProgress(
        OfflineDataSyncService.SyncProgress(
            "Movies", 100, 100, "Done", itemCount = movieData.movies.size
        )
    )

    onProgress(OfflineDataSyncService.SyncProgress("TV Shows", 0, 100, "Fetching..."))
    val seriesData = fetchTvShowsPayload(provider, providerId, onProgress)
    onProgress(
        OfflineDataSyncService.SyncProgress(
            "TV Shows", 100, 100, "Done", itemCount = seriesData.tvShows.size
        )
    )

    onProgress(OfflineDataSyncService.SyncProgress("Live TV", 0, 100, "Fetching..."))
    val liveData = fetchLivePayload(provider, providerId, onProgress)
    onProgress(
        OfflineDataSyncService.SyncProgress(
            "Live TV", 100, 100, "Done", itemCount = liveData.channels.size
        )
    )

	    // Each check gets the freshly fetched count and the count already stored for this
	    // provider, and runs before the commit, so anything thrown here leaves stored content
	    // untouched.
	    ensureNotSuspiciousEmpty("Movies", movieData.movies.size, movieDao.getCountByProvider(providerId))
	    ensureNotSuspiciousEmpty("TV Shows", seriesData.tvShows.size, tvShowDao.getCountByProvider(providerId))
	    ensureNotSuspiciousEmpty("Live TV", liveData.channels.size, channelDao.getChannelCount(providerId))

    Log.d(
        TAG,
        "Initial sync fetched movies=${movieData.movies.size}, movieLinks=${movieData.categories.size}, " +
            "tvShows=${seriesData.tvShows.size}, tvShowLinks=${seriesData.categories.size}, " +
            "channels=${liveData.channels.size}, channelLinks=${liveData.categories.size}"
    )
    RemoteLogger.sync(
        "initial_fetched",
        providerId,
        "full",
        "fetched",
        mapOf(
            "movies_count" to movieData.movies.size,
            "movie_category_links_count" to movieData.categories.size,
            "series_count" to seriesData.tvShows.size,
            "series_category_links_count" to seriesData.categories.size,
            "channels_count" to liveData.channels.size,
            "channel_category_links_count" to liveData.categories.size
        )
    )

    // ---- Preserve user data from existing database ----
    val existingFavoriteIds = movieDao.getFavoriteIds(providerId)
    // Favourites are read before the commit and passed into it, so the new rows can carry them
    // over.
    val existingFavoriteTvShowIds = tvShowDao.getFavoriteIds(providerId)
    val existingFavoriteChannelIds = channelDao.getFavoriteChannelIds(providerId)
    Log.d(TAG, "Preserving favourites - Movies: ${existingFavoriteIds.size}, TV Shows: ${existingFavoriteTvShowIds.size}, Channels: ${existingFavoriteChannelIds.size}")

    // ---- Preserve watch history ----
    val existingWatchHistory = movieDao.getWatchHistoryStates(providerId)
    // Watch history is captured at the same point for the same reason: after the commit only the
    // rewritten content would remain.
    val watchingTvShowIds = tvShowDao.getWatchingIds(providerId)
    Log.d(TAG, "Preserving watch history - Movies: ${existingWatchHistory.size}, TV Shows watching: ${watchingTvShowIds.size}")

	    // Sent just before the commit, which takes no progress callback.
	    onProgress(
            OfflineDataSyncService.SyncProgress(
                currentStep = "Saving",
                progress = 0,
                total = 0,
                message = "Saving downloaded content…"
            )
        )
	    // Content and user data go into one call, and EPG starts only after it returns, so an EPG
	    // failure cannot undo saved content.
	    commitFullPayload(
	        providerId = providerId,
	        categoriesPayload = categories,
	        moviePayload = movieData,
	        tvShowPayload = seriesData,
	        livePayload = liveData,
	        favouriteMovieIds = existingFavoriteIds,
	        favouriteTvShowIds = existingFavoriteTvShowIds,
	        favouriteChannelIds = existingFavoriteChannelIds,
	        movieWatchStates = existingWatchHistory,
	        watchingTvShowIds = watchingTvShowIds
        )

	        // EPG failures are logged and skipped; they do not fail the initial sync
	        try {
	            onProgress(OfflineDataSyncService.SyncProgress("EPG", 0, 100, "Fetching..."))
	            // The session is read after the content commit, so EPG uses whatever session is
	            // current at that moment.
	            val session = latestSession(provider)
	            epgXmlRepository.syncEpgData(
	                providerId,
	                session.baseUrl,
	                session.authToken,
	                { current: Int, total: Int ->
	                    val percent = if (total > 0) current * 100 / total else 0
	                    onProgress(
	                        OfflineDataSyncService.SyncProgress(
	                            currentStep = "EPG",
	                            progress = percent,
	                            total = 100,
	                            message = "Processing...",
	                            itemCount = current
	                        )
	                    )
	                }
	            ).onSuccess {
	                // A failed Result from syncEpgData is logged and shown as Skipped, and the
	                // sync still succeeds.
	                onProgress(OfflineDataSyncService.SyncProgress("EPG", 100, 100, "Done"))
	            }.onFailure { error ->
	                Log.e(TAG, "EPG sync failed during initial sync (non-fatal)", error)
	                onProgress(OfflineDataSyncService.SyncProgress("EPG", 100, 100, "Skipped"))
	            }
	        } catch (epgError: Exception) {
	            // Cancellation is rethrown so the outer handler can mark the sync cancelled
	            // instead of treating it as a skipped EPG step.
	            if (epgError is CancellationException) throw epgError
	            Log.e(TAG, "EPG sync failed (non-fatal)", epgError)
	            onProgress(OfflineDataSyncService.SyncProgress("EPG", 100, 100, "Skipped"))
	        }

        // For example, 12345 ms is logged as 12.345s.
        val duration = System.currentTimeMillis() - startedAt
        Log.d(TAG, "Initial sync completed in ${duration}ms (${duration / 1000.0}s)")
        RemoteLogger.memory("initial_sync_completed", mapOf("sync_type" to "full"))
        RemoteLogger.sync(
            "initial_completed",
            providerId,
            "full",
            "success",
            mapOf("duration_ms" to duration)
        )
        Result.success(Unit)
    } catch (e: CancellationException) {
        // NonCancellable lets this suspending call run even though the coroutine is already
        // cancelled.
        withContext(NonCancellable) {
            markInitialSyncCancelled(providerId)
        }
        // Rethrowing keeps cancellation propagating to the caller instead of turning it into a
        // Result.
        throw e
    } catch (e: Exception) {
        Log.e(TAG, "Initial sync failed for provider: $providerId", e)
        RemoteLogger.error("Initial sync failed", e, mapOf("sync_type" to "full"))
        // A null exception message falls back to "Sync failed", so the stored state always gets a
        // reason.
        markInitialSyncFailed(providerId, e.message ?: "Sync failed")
        Result.failure(e)
    }
    }
