/*
 * Closes a port pair once, closing the remote end only if it was never handed to the WebView. Both
 * methods share the instance lock.
 */
package com.norrovo.p2pml.webview

internal class WebMessagePortLifecycle(
    private val closeLocal: () -> Unit,
    private val closeUntransferredRemote: () -> Unit,
) {
    private var closed = false
    private var transferred = false

    @Synchronized
    fun transferToWebView(transfer: () -> Unit) {
        if (closed || transferred) return

        transfer()
        // Set only after transfer returns without throwing.
        transferred = true
    }

    @Synchronized
    fun close() {
        if (closed) return
        closed = true

        try {
            closeLocal()
        } finally {
            if (!transferred) closeUntransferredRemote()
        }
    }
}
