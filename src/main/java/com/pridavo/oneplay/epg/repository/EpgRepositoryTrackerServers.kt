/*
 * Produces the P2P tracker configuration for the given or active provider: the provider's
 * configured settings serve as a base, and a successful discovery response is merged into it. Any
 * failed discovery, whether a non-success HTTP result, a status other than "success", or an
 * exception, falls back to the base; only a missing token returns null.
 */
package com.pridavo.oneplay.epg.repository

import android.util.Log
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.epg.api.models.TrackerServersData
import com.pridavo.oneplay.utils.ClientP2PSettings
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.CoroutineScope

/**
 * Get tracker servers for P2P streaming.
 * Falls back to the configured trackers when discovery is unavailable.
 * Uses query parameter authentication.
 */
internal class EpgRepositoryTrackerServers(
    private val customProvider: CustomProvider?,
    private val repository: EpgRepository
) {
    suspend operator fun invoke(scope: CoroutineScope): TrackerServersData? {
        val provider = customProvider ?: CustomProviderManager.getActiveProvider()
        // The safe call makes a missing provider count as a missing token, so past this check both
        // provider and token are non-null.
        if (provider?.authToken.isNullOrEmpty()) {
            Log.w("EpgRepository", "No auth token available for tracker servers")
            return null
        }
        val authToken = provider?.authToken!!
        // The base is computed outside the try, so it is available to every fallback branch below.
        val base = ClientP2PSettings.forProvider(provider.baseUrl)
        return try {
            val api = repository.createEpgService(provider)
            val response = api.getTrackerServersWithQueryAuth(authToken)
            if (response.isSuccessful && response.body()?.status == "success") {
                val merged = ClientP2PSettings.mergeDiscovery(base, response.body()?.data)
                // Counts default to zero when the merged result or any of its lists is null; they
                // are only logged.
                val trackerCount = merged?.trackers?.size ?: 0
                val turnCount = merged?.turn?.size ?: 0
                val stunCount = merged?.stun?.size ?: 0
                Log.d("EpgRepository", "Fetched tracker config: $trackerCount trackers, $turnCount TURN, $stunCount STUN")
                merged
            } else {
                Log.w("EpgRepository", "Tracker discovery unavailable: HTTP ${response.code()}; retaining configured trackers")
                base
            }
        } catch (e: Exception) {
            Log.w("EpgRepository", "Tracker discovery unavailable: ${e.javaClass.simpleName}; retaining configured trackers")
            base
        }
    }
}
