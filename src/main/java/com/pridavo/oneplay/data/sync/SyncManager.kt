package com.pridavo.oneplay.data.sync

import android.content.Context

import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.data.repository.CustomProviderRepository
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.SyncState
import com.pridavo.oneplay.epg.repository.EpgXmlRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Manages offline data synchronization lifecycle
 */
class SyncManager(private val context: Context) {
    
    private val appDatabase = AppDatabase.getInstance(context)
    private val customProviderDataStore = CustomProviderDataStore(context)
    
    // Use IO dispatcher for background work
    private val scope = CoroutineScope(Dispatchers.IO)
    
    /**
     * Checks if initial sync is needed and starts it if required
     */
    fun syncProviderData(
        providerId: String,
        onProgress: (OfflineDataSyncService.SyncProgress) -> Unit = {},
        onComplete: (Result<Unit>) -> Unit = {}
    ) {
        // Launch coroutine on IO dispatcher for background work
        scope.launch {
            // Both callbacks run inside this IO-dispatcher coroutine rather than on the main
            // thread, so callers that touch UI must switch threads themselves.
            try {
                // Create all required repositories
                val customProviderRepository = CustomProviderRepository()
                val epgRepository = EpgXmlRepository(
                    appDatabase.channelDao(),
                    appDatabase.epgProgramDao(),
                    appDatabase.syncStateDao()
                )
                
                val syncService = OfflineDataSyncService(
                    customProviderRepository,
                    epgRepository,
                    customProviderDataStore,
                    appDatabase
                )
                
                // Check if already synced
                val alreadySynced = syncService.hasBeenSynced(providerId)
                // An already-synced provider gets success without anything being fetched, so this
                // path only ever performs the initial sync.
                if (alreadySynced) {
                    // Provider already synced, call onComplete with success
                    onComplete(Result.success(Unit))
                    return@launch
                }
                
                // Perform sync by looking up provider details first
                val provider = customProviderDataStore.getCustomProviderById(providerId)
                    ?: throw Exception("Provider not found: $providerId")
                
                val result = syncService.performInitialSync(provider, onProgress)
                onComplete(result)
            } catch (e: Exception) {
                // A missing provider and any exception from the sync both reach onComplete as
                // Result.failure, so nothing propagates out of the coroutine.
                onComplete(Result.failure(e))
            }
        }
    }
    
    /**
     * Checks if provider data has already been synced
     */
    suspend fun isProviderSynced(providerId: String): Boolean {
        return createSyncService().hasBeenSynced(providerId)
    }
    
    /**
     * Checks if sync is currently in progress
     */
    suspend fun isProviderSyncing(providerId: String): Boolean {
        return createSyncService().isSyncing(providerId)
    }
    
    /**
     * Gets the current sync state
     */
    suspend fun getSyncState(providerId: String): SyncState? {
        return createSyncService().getSyncState(providerId)
    }
    
    /**
     * Helper function to create a new OfflineDataSyncService instance
     * with all required dependencies
     */
    private fun createSyncService(): OfflineDataSyncService {
        // Every call builds a fresh service and fresh repositories. Only appDatabase and
        // customProviderDataStore are shared between calls.
        return OfflineDataSyncService(
            CustomProviderRepository(),
            EpgXmlRepository(
                appDatabase.channelDao(),
                appDatabase.epgProgramDao(),
                appDatabase.syncStateDao()
            ),
            customProviderDataStore,
            appDatabase
        )
    }
}
