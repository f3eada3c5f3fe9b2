/*
 * Produces peer-to-peer tracker and STUN settings for the active content provider. forProvider
 * accepts a provider only when its host matches the configured signaling host, then parses
 * comma-separated tracker and STUN lists into TrackerServersData. secureTrackers turns those
 * trackers into SecureTrackerConfig entries that carry the provider's auth token, a stream_id
 * parameter and client metadata from withClientMetadata. mergeDiscovery combines this static data
 * with discovered data.
 */
package com.pridavo.oneplay.utils

import android.net.Uri
import com.norrovo.p2pml.native_.tracker.SecureTrackerConfig
import com.pridavo.oneplay.epg.api.models.StunServer
import com.pridavo.oneplay.epg.api.models.TrackerServer
import com.pridavo.oneplay.epg.api.models.TrackerServersData
import java.net.URI

object ClientP2PSettings {
    private const val LOCAL_P2P_SIGNALING_DOMAIN = "https://signaling.example:8443"

    fun withClientMetadata(url: String): String =
        TrackerClientMetadata.append(
            url = url,
            deviceModel = "Sample Player",
            appVersion = "1.0.90",
            appVersionCode = 1000090
        )

    /**
     * Each missing prerequisite (no active provider, no matching tracker data, a blank auth token)
     * yields an empty list rather than an error.
     */
    suspend fun secureTrackers(streamId: String?): List<SecureTrackerConfig> {
        val activeProvider = CustomProviderManager.getActiveProvider() ?: return emptyList()
        val data = forProvider(activeProvider.baseUrl) ?: return emptyList()
        val authToken = activeProvider.authToken?.takeIf { it.isNotBlank() } ?: return emptyList()
        val trackerToken = ""
        if (trackerToken.isBlank()) return emptyList()

        return (data.trackers ?: emptyList()).map { tracker ->
            require(URI(tracker.link).scheme == "wss")
            val secureTrackerUrl = Uri.parse(tracker.link).buildUpon()
                .appendQueryParameter("stream_id", streamId)
                .build()
                .toString()

            SecureTrackerConfig(
                url = withClientMetadata(secureTrackerUrl),
                authorization = authToken,
                certificateBase64 = trackerToken,
                userAgent = UserAgentManager.getOrGenerateUserAgent(),
            )
        }
    }

    /**
     * Keeps the configured trackers and STUN servers but takes TURN servers from discovery, with a
     * null TURN list becoming empty; if either side is null, the other is returned as is.
     */
    internal fun mergeDiscovery(
        configured: TrackerServersData?,
        discovered: TrackerServersData?,
    ): TrackerServersData? =
        when {
            configured == null -> discovered
            discovered == null -> configured
            else -> configured.copy(turn = discovered.turn ?: emptyList())
        }

    fun forProvider(providerUrl: String): TrackerServersData? {
        return forProvider(
            providerUrl = providerUrl,
            configuredDomain = LOCAL_P2P_SIGNALING_DOMAIN,
            trackerCsv = "",
            stunCsv = "stun:stun.l.google.com:19302",
        )
    }

    internal fun forProvider(
        providerUrl: String,
        configuredDomain: String,
        trackerCsv: String,
        stunCsv: String,
    ): TrackerServersData? {
        val providerHost = runCatching { URI(providerUrl).host?.lowercase() }.getOrNull() ?: return null
        val configuredHost = runCatching { URI(configuredDomain).host?.lowercase() }.getOrNull() ?: return null
        // Only the hosts are compared, case-insensitively, so the schemes and ports may differ.
        if (providerHost != configuredHost) return null

        val trackers =
            trackerCsv
                .split(",")
                .map(String::trim)
                .filter(String::isNotEmpty)
        if (trackers.isEmpty()) return null
        // One bad entry rejects the whole list; a parse failure counts as bad through
        // getOrDefault(true).
        if (trackers.any { tracker ->
                runCatching {
                    val uri = URI(tracker)
                    uri.scheme !in listOf("ws", "wss") ||
                        uri.host.isNullOrEmpty() ||
                        uri.userInfo != null
                }.getOrDefault(true)
            }
        ) {
            return null
        }

        // STUN entries without a stun: or stuns: prefix are dropped before indexing, so "stun:a,
        // x, stuns:b" gives the ids configured-0 and configured-1.
        return TrackerServersData(
            trackers = trackers.mapIndexed { index, link -> TrackerServer("configured-$index", link) },
            turn = emptyList(),
            stun =
                stunCsv
                    .split(",")
                    .map(String::trim)
                    .filter { it.startsWith("stun:") || it.startsWith("stuns:") }
                    .mapIndexed { index, link -> StunServer("configured-$index", link) },
        )
    }
}
