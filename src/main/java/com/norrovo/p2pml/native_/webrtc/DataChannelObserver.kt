/*
 * Copies each incoming message for one peer into a byte array and hands it, with the peer id, to
 * the manager's notifyDataChannelMessage in a coroutine on the manager's scope; state changes are
 * only logged and a null buffer is ignored.
 */
package com.norrovo.p2pml.native_.webrtc

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.DataChannel

class DataChannelObserver(
    private val dataChannel: DataChannel,
    private val manager: WebRTCPeerManager,
    private val peerId: String,
) : DataChannel.Observer {
    override fun onStateChange() {
        val state = dataChannel.state()
        Log.i(manager.tag, "📡 DATA CHANNEL STATE for $peerId: $state")

        when (state) {
            DataChannel.State.CONNECTING
                -> Log.d(manager.tag, "   ↳ Data channel connecting for $peerId")
            DataChannel.State.OPEN
                -> Log.i(manager.tag, "   ✓ DATA CHANNEL OPEN for $peerId - ready for P2P transfer!")
            DataChannel.State.CLOSING
                -> Log.d(manager.tag, "   ↳ Data channel closing for $peerId")
            DataChannel.State.CLOSED
                -> Log.d(manager.tag, "   ✗ Data channel closed for $peerId")
        }
    }

    override fun onBufferedAmountChange(previousAmount: Long) {
    }

    override fun onMessage(buffer: DataChannel.Buffer?) {
        buffer?.let {
            // Sized from the bytes still unread; get() copies them and moves the buffer position
            // to its limit.
            val data = ByteArray(it.data.remaining())
            it.data.get(data)
            Log.d(manager.tag, "📨 Received ${data.size} bytes from $peerId")
            // The copy is made before launching, so the coroutine works on its own array and
            // onMessage returns without waiting for the manager.
            manager.scope.launch(Dispatchers.Default) {
                manager.notifyDataChannelMessage(peerId, data)
            }
        }
    }
}
