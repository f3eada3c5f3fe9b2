/*
 * Calls update every intervalMs until it returns false or the coroutine is cancelled. Other
 * exceptions go to onError, and the loop continues.
 */
package com.norrovo.p2pml.webview

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun runPlaybackInfoUpdates(
    intervalMs: Long = 1500L,
    onError: (Exception) -> Unit,
    update: suspend () -> Boolean,
) {
    require(intervalMs > 0)

    while (coroutineContext.isActive) {
        try {
            if (!update()) return
        } catch (error: CancellationException) {
            // Rethrown so that cancellation ends the loop.
            throw error
        } catch (error: Exception) {
            onError(error)
        }
        delay(intervalMs)
    }
}
