package com.norrovo.p2pml.native_.models

import com.norrovo.p2pml.native_.tracker.SecureTrackerConfig

/**
 * Settings of one P2P session. The two secondary constructors are the forms the player screens use.
 */
class P2PConfig(
    val swarmId: String,
    val trackerUrls: List<String>,
    val stunServers: List<String>,
    val turnServers: List<TurnServer>,
    val maxPeers: Int,
    val secureTrackers: List<SecureTrackerConfig> = emptyList(),
    val userAgent: String? = null,
    val enableP2P: Boolean = true,
    val segmentTimeoutMs: Long = 2000,
    val maxCacheSizeMB: Int = 50,
) {
    constructor(
        swarmId: String,
        trackerAnnounceUrls: List<String>,
        stunServers: List<String>,
        turnServers: List<TurnServer>,
        maxConns: Int,
        p2pEnabled: Boolean,
        hlsSegmentRequestTimeoutMs: Int,
        // The native engine has no log levels of its own; logging goes to logcat.
        @Suppress("UNUSED_PARAMETER") logLevel: Int,
        secureTrackers: List<SecureTrackerConfig>,
        userAgent: String?,
    ) : this(swarmId, trackerAnnounceUrls, stunServers, turnServers, maxConns, secureTrackers, userAgent, p2pEnabled, hlsSegmentRequestTimeoutMs.toLong())

    constructor(
        swarmId: String,
        trackerServers: List<String>,
        stunServers: List<String>,
        turnServers: List<TurnServer>,
        maxPeerConns: Int,
        // ICE gathers IPv6 candidates whenever the device has them, and the native engine reports
        // no periodic samples, so these two settings need nothing further.
        @Suppress("UNUSED_PARAMETER") rtcDownloadIpv6: Boolean,
        connectionTimeoutMs: Long,
        @Suppress("UNUSED_PARAMETER") sampleIntervalPeriodInSeconds: Int,
        allowedTrackers: List<SecureTrackerConfig>,
        userAgent: String?,
    ) : this(swarmId, trackerServers, stunServers, turnServers, maxPeerConns, allowedTrackers, userAgent, segmentTimeoutMs = connectionTimeoutMs)
}
