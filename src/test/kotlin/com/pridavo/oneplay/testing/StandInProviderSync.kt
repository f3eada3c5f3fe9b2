package com.pridavo.oneplay.testing

import android.content.Context
import com.pridavo.oneplay.data.sync.SyncManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Signs in to the provider stand-in and downloads its catalogue, channels and XMLTV guide into Room the way the
 * add-provider flow does (SyncManager); returns the provider id.
 */
fun signInAndSyncStandIn(context: Context, username: String = "demo", password: String = "demo123"): String {
    val id = signInToStandIn(context, username, password)
    val done = CompletableFuture<Result<Unit>>()
    SyncManager(context).syncProviderData(id) { done.complete(it) }
    done.get(2, TimeUnit.MINUTES).getOrThrow()
    return id
}
