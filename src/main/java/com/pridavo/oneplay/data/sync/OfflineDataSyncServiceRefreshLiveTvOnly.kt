/*
 * Refreshes only the cached live TV data for one provider, as an extension on
 * OfflineDataSyncService that uses its DAOs and fetch helpers. Demo providers are seeded locally
 * and reported done at once. Other providers fetch categories and the channel payload, check the
 * new channel count against the cached one, read the existing favourites, then commit it all
 * together. Progress goes out through onProgress, and any failure other than cancellation is
 * logged, saved as an error sync state and returned as Result.failure.
 */
package com.pridavo.oneplay.data.sync

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.utils.RemoteLogger

internal suspend fun OfflineDataSyncService.refreshLiveTvOnly(
    provider: CustomProvider,
    providerId: String,
    onProgress: (OfflineDataSyncService.SyncProgress) -> Unit
): Result<Unit> {
    // Demo providers skip the network and sit outside the try block, so an exception from seeding
    // propagates instead of becoming a failed Result.
    if (DemoLibrary.isDemo(provider)) {
        DemoLibrary.seed(appDatabase)
        onProgress(
            OfflineDataSyncService.SyncProgress(
                currentStep = "Licensed demo",
                progress = 1,
                total = 1,
                message = "1 movie · 1 on-demand sample stream",
                itemCount = 1,
            ),
        )
        return Result.success(Unit)
    }

    return try {
        Log.d("OfflineDataSyncService", "Starting live TV refresh for provider: $providerId")
        RemoteLogger.sync(
            event = "live_refresh_started",
            providerId = providerId,
            syncType = "live",
            status = "started"
        )

        // Fetch all live data
        onProgress(OfflineDataSyncService.SyncProgress(currentStep = "Live TV", progress = 0, total = 100, message = "Fetching live categories..."))
        // Categories are fetched apart from the payload, which carries its own channel-category
        // links; both are handed to the commit.
        val categories = fetchLiveCategories(provider, providerId)

        onProgress(OfflineDataSyncService.SyncProgress(currentStep = "Live TV", progress = 0, total = 100, message = "Fetching live channels..."))
        val livePayload = fetchLivePayload(provider, providerId, onProgress)
        // Read before the commit, so it holds the old cache size for the emptiness check and the
        // log.
        val cachedLiveCount = channelDao.getChannelCount(providerId)
        Log.d("OfflineDataSyncService", "Live TV refresh fetched ${livePayload.channels.size} channels and ${livePayload.categories.size} channel-category links; existing cached channels: $cachedLiveCount")
        // If this throws, control jumps to the catch before anything is committed, leaving the
        // existing cache untouched.
        ensureNotSuspiciousEmpty("Live TV", livePayload.channels.size, cachedLiveCount)

        // Store existing favorite IDs to preserve favorite status
        val favoriteChannelIds = channelDao.getFavoriteChannelIds(providerId)
        Log.d("OfflineDataSyncService", "Preserving ${favoriteChannelIds.size} channel favourites")

        // Commit the fetched live data together with the preserved favourites
        commitLivePayload(providerId, categories, livePayload, favoriteChannelIds)
        val cachedLiveCountAfterCommit = channelDao.getChannelCount(providerId)
        Log.d("OfflineDataSyncService", "Live TV refresh committed $cachedLiveCountAfterCommit cached channels")

        onProgress(OfflineDataSyncService.SyncProgress(currentStep = "Live TV", progress = 100, total = 100, message = "Live TV refreshed"))
        Log.d("OfflineDataSyncService", "Live TV refresh completed successfully")
        RemoteLogger.sync(
            event = "live_refresh_completed",
            providerId = providerId,
            syncType = "live",
            status = "success",
            attributes = mapOf("channels_count" to livePayload.channels.size)
        )
        Result.success(Unit)
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops normally instead of being recorded as a
        // sync error.
        if (e is CancellationException) throw e
        Log.e("OfflineDataSyncService", "Live TV refresh failed", e)
        RemoteLogger.error(
            message = "Live TV refresh failed",
            throwable = e,
            attributes = mapOf("sync_type" to "live")
        )
        // Only a fixed message is stored; the exception detail goes to the logs and the returned
        // Result.
        syncStateDao.createOrUpdateSyncState(
            providerId = providerId,
            syncType = "live",
            status = "error",
            errorMessage = "Live channel sync failed"
        )

        Result.failure(e)
    }
}
