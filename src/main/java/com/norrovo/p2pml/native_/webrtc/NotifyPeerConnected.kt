/*
 * Reports a connected peer to the listener, and does nothing when none is set.
 */
package com.norrovo.p2pml.native_.webrtc

internal fun WebRTCPeerManager.notifyPeerConnected(peerId: String) {
    onPeerConnected?.invoke(peerId)
}
