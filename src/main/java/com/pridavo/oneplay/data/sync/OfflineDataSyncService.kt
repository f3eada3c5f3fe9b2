package com.pridavo.oneplay.data.sync

import android.util.Log

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.utils.RemoteLogger

/**
 * Refreshes TV shows only.
 * Returns Result<Unit> for success/failure.
 */
suspend fun OfflineDataSyncService.refreshTvShowsOnly(
    provider: CustomProvider,
    providerId: String,
    onProgress: (OfflineDataSyncService.SyncProgress) -> Unit
): Result<Unit> {
    // Demo providers never hit the network. The sample library is seeded directly, progress jumps
    // straight to step one of one, and the call returns success.
    if (DemoLibrary.isDemo(provider)) {
        DemoLibrary.seed(appDatabase)
        onProgress(OfflineDataSyncService.SyncProgress("Licensed demo", 1, 1, "1 movie · 1 on-demand sample stream", 1))
        return Result.success(Unit)
    }
    return try {
        Log.d("OfflineDataSyncService", "Starting TV shows refresh for provider: $providerId")
        RemoteLogger.sync("series_refresh_started", providerId, "series", "started")
        onProgress(OfflineDataSyncService.SyncProgress("TV Shows", 0, 100, "Fetching show categories..."))
        val seriesCategoryResult = fetchSeriesCategories(provider, providerId)
        
        onProgress(OfflineDataSyncService.SyncProgress("TV Shows", 0, 100, "Fetching TV shows..."))
        val preparedShowPayload = fetchTvShowsPayload(provider, providerId, onProgress)
        // The cached count is read before the commit so the fetched size can be checked against
        // it. If that check throws, commitTvShowsPayload is never reached.
        val existingTvShows = tvShowDao.getCountByProvider(providerId)
        Log.d("OfflineDataSyncService", "TV shows refresh fetched ${preparedShowPayload.tvShows.size} shows and ${preparedShowPayload.categories.size} show-category links; existing cached shows: $existingTvShows")
        ensureNotSuspiciousEmpty("TV shows", preparedShowPayload.tvShows.size, existingTvShows)
        // Favourite and watching IDs are captured before the commit and passed into it, so those
        // user states can be carried onto the refreshed shows.
        val existingFavoriteIds = tvShowDao.getFavoriteIds(providerId)
        val existingWatchingIds = tvShowDao.getWatchingIds(providerId)
        Log.d("OfflineDataSyncService", "Preserving ${existingFavoriteIds.size} TV show favourites, ${existingWatchingIds.size} watching states")
        commitTvShowsPayload(providerId, seriesCategoryResult, preparedShowPayload, existingFavoriteIds, existingWatchingIds)
        val committedTvShows = tvShowDao.getCountByProvider(providerId)
        Log.d("OfflineDataSyncService", "TV shows refresh committed $committedTvShows cached shows")
        
        onProgress(OfflineDataSyncService.SyncProgress("TV Shows", 100, 100, "TV shows refreshed"))
        Log.d("OfflineDataSyncService", "TV shows refresh completed successfully")
        RemoteLogger.sync(
            "series_refresh_completed",
            providerId,
            "series",
            "success",
            mapOf("series_count" to preparedShowPayload.tvShows.size)
        )
        Result.success(Unit)
    } catch (e: Exception) {
        Log.e("OfflineDataSyncService", "TV shows refresh failed", e)
        RemoteLogger.error("TV shows refresh failed", e, mapOf("sync_type" to "series"))
        // A failure is recorded in sync state as "error" for "series" and returned as
        // Result.failure; it is never rethrown to the caller.
        syncStateDao.createOrUpdateSyncState(providerId, "series", "error", "TV show sync failed")
        Result.failure(e)
    }
}
