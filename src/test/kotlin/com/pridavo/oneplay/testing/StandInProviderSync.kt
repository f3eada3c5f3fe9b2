package com.pridavo.oneplay.testing

import android.content.Context
import com.pridavo.oneplay.data.sync.OfflineDataSyncService
import com.pridavo.oneplay.data.sync.SyncManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Signs in to the provider stand-in and downloads its catalogue, channels and XMLTV guide into Room the way the
 * add-provider flow does (SyncManager); returns the provider id.
 */
fun signInAndSyncStandIn(context: Context, username: String = "demo", password: String = "demo123"): String {
    val id = signInToStandIn(context, username, password)
    syncStandIn(context, id).getOrThrow()
    return id
}

/** Runs SyncManager's download for provider [id] and waits for its result. */
fun syncStandIn(
    context: Context,
    id: String,
    onProgress: (OfflineDataSyncService.SyncProgress) -> Unit = {},
): Result<Unit> {
    val done = CompletableFuture<Result<Unit>>()
    SyncManager(context).syncProviderData(id, onProgress) { done.complete(it) }
    return done.get(2, TimeUnit.MINUTES)
}
