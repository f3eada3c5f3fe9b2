/*
 * Under the manager's mutex, marks ICE gathering finished for a peer and wakes any suspended
 * waiter.
 */
package com.norrovo.p2pml.native_.webrtc

import kotlin.coroutines.resume
import kotlinx.coroutines.sync.withLock

internal suspend fun WebRTCPeerManager.markIceGatheringCompleteOnChange(peerId: String) {
    mutex.withLock {
        // For an unknown peer this returns from the function, and withLock still releases the
        // mutex.
        val wrapper = peers[peerId] ?: return
        wrapper.iceGatheringComplete = true
        wrapper.iceGatheringContinuation?.resume(Unit)
        // Cleared because a continuation may be resumed only once.
        wrapper.iceGatheringContinuation = null
    }
}
