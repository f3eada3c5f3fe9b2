package com.norrovo.p2pml.native_.models

/**
 * Transfer counters of a P2P session. Rates are in Mbit/s.
 */
data class P2PStats(
    val connectedPeers: Int = 0,
    val bytesDownloadedFromPeers: Long = 0,
    val bytesDownloadedFromHTTP: Long = 0,
    val bytesUploadedToPeers: Long = 0,
    val segmentsFromP2P: Int = 0,
    val segmentsFromHTTP: Int = 0,
    val cacheHits: Int = 0,
    val cacheMisses: Int = 0,
    val activePeers: Int = 0,
    val p2pDownloadRate: Double = 0.0,
    val p2pUploadRate: Double = 0.0,
    val httpDownloadRate: Double = 0.0,
    val p2pSharePercent: Double = 0.0,
) {
    /** Peers that delivered data recently, i.e. [activePeers]. */
    val activeSeeders: Int get() = activePeers
}
