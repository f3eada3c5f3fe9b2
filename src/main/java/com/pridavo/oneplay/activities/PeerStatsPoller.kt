/*
 * Refreshes the peer count view from the view model's P2P stats once a second while also logging
 * peer changes remotely. pollPeerStats opens its own coroutine scope, so the logging child and the
 * polling loop both run until the caller's coroutine is cancelled.
 */
package com.pridavo.oneplay.activities

import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.DebugWindowSettings
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.UserPreferences
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal suspend fun FullscreenPlayerActivity.pollPeerStats(
    debugWindowSettings: DebugWindowSettings,
    peerCount: TextView
) = coroutineScope {
    // Launched as a child so it runs alongside the loop below and is cancelled with it.
    launch { collectPeerStatus() }
    while (true) {
        // Rechecked on every tick, so changing the content type, the P2P setting or the debug
        // window takes effect within about a second.
        val shouldShowPeerCount =
            contentType == "live" && UserPreferences.p2pEnabled && debugWindowSettings.isVisible()
        peerCount.visibility = if (shouldShowPeerCount) View.VISIBLE else View.GONE
        if (shouldShowPeerCount) {
            val stats = viewModel.getP2PStats()
            // Missing stats are shown as zeros and zero sizes rather than hiding the view.
            peerCount.text = getString(
                R.string.player_peer_transfer_status,
                stats?.connectedPeers ?: 0,
                stats?.activeSeeders ?: 0,
                Formatter.formatShortFileSize(this@pollPeerStats, stats?.bytesDownloadedFromPeers ?: 0L),
                Formatter.formatShortFileSize(this@pollPeerStats, stats?.bytesUploadedToPeers ?: 0L),
                Formatter.formatShortFileSize(this@pollPeerStats, stats?.bytesDownloadedFromHTTP ?: 0L)
            )
        }
        delay(1000)
    }
}

/**
 * Reports each change in the number of connected peers and active seeders to the remote log; null
 * while no P2P session runs.
 */
private suspend fun FullscreenPlayerActivity.collectPeerStatus() {
    flow {
        while (true) {
            // Emitting null when no stats exist makes distinctUntilChanged log one entry each time
            // stats disappear.
            emit(viewModel.getP2PStats()?.let { it.connectedPeers to it.activeSeeders })
            delay(1000)
        }
    }.distinctUntilChanged().collect { status ->
        RemoteLogger.player("p2p_peer_status", mapOf("peers" to status?.first, "seeders" to status?.second))
    }
}
