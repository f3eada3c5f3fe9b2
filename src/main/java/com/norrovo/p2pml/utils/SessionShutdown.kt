/*
 * Tears down a session in a fixed order: it cancels the session job, releases the UI on the
 * calling thread, then closes the server and resets state in a coroutine on the cleanup scope.
 * Ordinary exceptions from each step go to onError so that later steps still run, while
 * cancellation is rethrown. The returned Job lets callers wait for cleanup.
 */
package com.norrovo.p2pml.utils

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class SessionShutdown(
    private val cleanupScope: CoroutineScope,
    internal val onError: (Exception) -> Unit,
) {
    fun stop(
        sessionJob: Job?,
        releaseUi: () -> Unit,
        closeServer: suspend () -> Unit,
        resetState: suspend () -> Unit,
    ): Job {
        // Cancel does not wait, so the old job may still be finishing while cleanup runs.
        sessionJob?.cancel()
        try {
            releaseUi()
        } catch (e: Exception) {
            onError(e)
        }
        return cleanupScope.launch {
            try {
                try {
                    closeServer()
                } catch (e: CancellationException) {
                    // Rethrowing keeps the cleanup job cancellable; the finally block still runs
                    // resetState.
                    throw e
                } catch (e: Exception) {
                    onError(e)
                }
            } finally {
                // State is reset even when closing the server fails or is cancelled
                try {
                    resetState()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    onError(e)
                }
            }
        }
    }
}
