/*
 * Turns PeerConnection's callback-based SDP calls into suspend functions: each switches to
 * Dispatchers.IO, passes a new SdpObserverWrapper to the matching member method and returns once
 * that observer's await() returns.
 */
package com.norrovo.p2pml.native_.webrtc

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * The inner two-argument call resolves to PeerConnection's member method, not this extension,
 * since Kotlin prefers members over extensions.
 */
suspend fun PeerConnection.setLocalDescription(sdp: SessionDescription) = 
    withContext(Dispatchers.IO) {
        Log.d("WebRTCPeerManager", "Setting local description")
        val observer = SdpObserverWrapper()
        setLocalDescription(observer, sdp)
        // The awaited result is dropped, because only completion matters when setting a
        // description.
        observer.await()
        Log.d("WebRTCPeerManager", "Local description set successfully")
    }

suspend fun PeerConnection.setRemoteDescription(sdp: SessionDescription) = 
    withContext(Dispatchers.IO) {
        Log.d("WebRTCPeerManager", "Setting remote description")
        val observer = SdpObserverWrapper()
        setRemoteDescription(observer, sdp)
        observer.await()
        Log.d("WebRTCPeerManager", "Remote description set successfully")
    }

suspend fun PeerConnection.createOffer(constraints: MediaConstraints): SessionDescription = 
    withContext(Dispatchers.IO) {
        Log.d("WebRTCPeerManager", "Creating offer")
        val observer = SdpObserverWrapper()
        createOffer(observer, constraints)
        // A null result from await() becomes a RuntimeException, so callers receive either a
        // SessionDescription or an exception.
        val offer = observer.await() ?: throw RuntimeException("Failed to create offer")
        Log.d("WebRTCPeerManager", "Offer created successfully")
        offer
    }

suspend fun PeerConnection.createAnswer(constraints: MediaConstraints): SessionDescription = 
    withContext(Dispatchers.IO) {
        Log.d("WebRTCPeerManager", "Creating answer")
        val observer = SdpObserverWrapper()
        createAnswer(observer, constraints)
        val answer = observer.await() ?: throw RuntimeException("Failed to create answer")
        Log.d("WebRTCPeerManager", "Answer created successfully")
        answer
    }
