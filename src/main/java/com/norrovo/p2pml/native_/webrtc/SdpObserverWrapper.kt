/*
 * Turns WebRTC's callback-based SDP create and set operations into a blocking call: the observer
 * is passed to the operation, then await blocks until a callback fires. The first success or
 * failure callback stores its description or error and releases a single-count latch; later
 * callbacks are ignored, so each instance serves one operation.
 */
package com.norrovo.p2pml.native_.webrtc

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * SdpObserver that captures results for synchronous SDP operations.
 */
internal class SdpObserverWrapper : SdpObserver {
    private val latch = CountDownLatch(1)
    private var sdp: SessionDescription? = null
    private var error: String? = null
    @Volatile
    private var completed = false

    /**
     * Waits for the operation to complete or timeout.
     */
    @Suppress("MagicNumber")
    fun await(timeoutSeconds: Long = 10): SessionDescription? {
        val completedInTime = latch.await(
            timeoutSeconds,
            TimeUnit.SECONDS
        )
        if (!completedInTime) {
            throw RuntimeException("SDP operation timed out after ${timeoutSeconds}s")
        }
        // The latch's countDown happening before await returns makes the plain error and sdp
        // writes visible here.
        if (error != null) throw RuntimeException(error ?: "SDP observer failed")
        // Null after a set operation, since onSetSuccess stores no description.
        return sdp
    }

    override fun onCreateSuccess(desc: SessionDescription?) {
        if (!completed) {
            sdp = desc
            completed = true
            latch.countDown()
        }
    }

    override fun onSetSuccess() {
        if (!completed) {
            completed = true
            latch.countDown()
        }
    }

    override fun onCreateFailure(err: String?) {
        if (!completed) {
            error = err ?: "Unknown SDP creation error"
            completed = true
            latch.countDown()
        }
    }

    override fun onSetFailure(err: String?) {
        if (!completed) {
            error = err ?: "Unknown SDP set error"
            completed = true
            latch.countDown()
        }
    }
}
