/*
 * Passes a received data-channel message to the listener, and drops it when no listener is set.
 */
package com.norrovo.p2pml.native_.webrtc

internal fun WebRTCPeerManager.notifyDataChannelMessage(
    peerId: String,
    data: ByteArray,
) {
    onDataChannelMessage?.invoke(peerId, data)
}
