/*
 * Attaches a data channel to a registered peer while holding the mutex.
 */
package com.norrovo.p2pml.native_.webrtc

import kotlinx.coroutines.sync.withLock
import org.webrtc.DataChannel

internal suspend fun WebRTCPeerManager.setDataChannelForPeer(
    peerId: String,
    channel: DataChannel,
) {
    mutex.withLock {
        // The safe call ignores an unknown peer id.
        peers[peerId]?.dataChannel = channel
    }
}
