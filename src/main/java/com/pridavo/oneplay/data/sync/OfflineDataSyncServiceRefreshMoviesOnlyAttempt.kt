/*
 * Refreshes one provider's cached movie catalogue as an extension of OfflineDataSyncService and
 * reports the outcome as a Result instead of throwing. Demo providers are seeded locally and
 * reported done at once. Other providers go through a fixed order: fetch categories, fetch movies,
 * compare the fetched count with the cached count, read favourites and watch states, then commit
 * everything in one call. Any non-cancellation failure is recorded as an "error" sync state for
 * "movies".
 */
package com.pridavo.oneplay.data.sync

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.sync.OfflineDataSyncService.SyncProgress
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.utils.RemoteLogger

internal suspend fun OfflineDataSyncService.refreshMoviesOnlyAttempt(
    provider: CustomProvider,
    providerId: String,
    onProgress: (SyncProgress) -> Unit
): Result<Unit> {
    // Demo providers skip the network and the try block entirely, so no error sync state can be
    // written for them; progress is reported as 1 of 1.
    if (DemoLibrary.isDemo(provider)) {
        DemoLibrary.seed(appDatabase)
        onProgress(SyncProgress(
            "Licensed demo",
            1,
            1,
            "1 movie · 1 on-demand sample stream",
            1
        ))
        return Result.success(Unit)
    }
    
    return try {
        Log.d("OfflineDataSyncService", "Starting movies refresh for provider: $providerId")
        RemoteLogger.sync("movies_refresh_started", providerId, "movies", "started")
        onProgress(SyncProgress("Movies", 0, 100, "Fetching movie categories..."))
        
        
        val categoriesList = fetchMovieCategories(provider, providerId)
        
        
        onProgress(SyncProgress("Movies", 0, 100, "Fetching movies..."))
        
        val moviesData = fetchMoviesPayload(provider, providerId, onProgress)
        val existingMovieCount = movieDao.getCountByProvider(providerId)
        Log.d("OfflineDataSyncService", "Movies refresh fetched ${moviesData.movies.size} movies and ${moviesData.categories.size} movie-category links; existing cached movies: $existingMovieCount")
        // This check runs before any write, so if it throws, commitMoviesPayload is never reached.
        ensureNotSuspiciousEmpty("Movies", moviesData.movies.size, existingMovieCount)
        
        // These are read before the commit so that commitMoviesPayload receives the pre-refresh
        // favourites and watch states.
        val existingFavoriteIds = movieDao.getFavoriteIds(providerId)
        val existingWatchHistory = movieDao.getWatchHistoryStates(providerId)
        Log.d("OfflineDataSyncService", "Preserving ${existingFavoriteIds.size} movie favourites, ${existingWatchHistory.size} watch states")

        commitMoviesPayload(
            providerId,
            categoriesList,
            moviesData,
            existingFavoriteIds,
            existingWatchHistory
        )
        val committedMovieCount = movieDao.getCountByProvider(providerId)
        Log.d("OfflineDataSyncService", "Movies refresh committed $committedMovieCount cached movies")

        onProgress(SyncProgress("Movies", 100, 100, "Movies refreshed"))
        Log.d("OfflineDataSyncService", "Movies refresh completed successfully")
        RemoteLogger.sync("movies_refresh_completed", providerId, "movies", "success", 
            mapOf("movies_count" to moviesData.movies.size))

        Result.success(Unit)

    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as a failed
        // Result with an error state.
        if (e is CancellationException) throw e
        Log.e("OfflineDataSyncService", "Movies refresh failed", e)
        RemoteLogger.error("Movies refresh failed", e, mapOf("sync_type" to "movies"))
        syncStateDao.createOrUpdateSyncState(
            providerId,
            "movies",
            "error",
            "Movie sync failed"
        )
        Result.failure(e)
    }
}
