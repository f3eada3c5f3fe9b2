/*
 * Under the manager's mutex, resumes the continuation at once if the peer is gone or its ICE
 * gathering already finished, and otherwise stores it on the peer's wrapper for later resumption.
 */
package com.norrovo.p2pml.native_.webrtc

import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.sync.withLock

internal suspend fun waitForIceGatheringLocked(
    manager: WebRTCPeerManager,
    peerId: String,
    continuation: CancellableContinuation<Unit>,
) {
    manager.mutex.withLock {
        val wrapper = manager.peers[peerId] ?: run {
            continuation.resume(Unit)
            return
        }

        if (wrapper.iceGatheringComplete) {
            Log.d(manager.tag, "ICE gathering completed while waiting for lock: $peerId")
            continuation.resume(Unit)
        } else {
            wrapper.iceGatheringContinuation = continuation
            Log.d(manager.tag, "Waiting for ICE gathering to complete for $peerId...")
        }
    }
}
