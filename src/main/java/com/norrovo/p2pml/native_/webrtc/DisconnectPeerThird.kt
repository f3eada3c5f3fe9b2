/*
 * Tells the disconnect listener, if one is set, before closing the peer.
 */
package com.norrovo.p2pml.native_.webrtc

internal suspend fun WebRTCPeerManager.disconnectPeerThird(peerId: String) {
    onPeerDisconnected?.invoke(peerId)
    closePeer(peerId)
}
