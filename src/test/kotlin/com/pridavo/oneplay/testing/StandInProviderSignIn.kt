package com.pridavo.oneplay.testing

import android.content.Context
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.data.repository.CustomProviderRepository
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.SyncState
import kotlinx.coroutines.runBlocking

/**
 * Signs in to a provider stand-in the way the add-provider flow does (log in, store the provider with its token,
 * make it active) and returns the stored provider id.
 */
fun signInToStandIn(
    context: Context,
    username: String = "demo",
    password: String = "demo123",
    domain: String = "https://server.example:8443",
): String {
    val login = CustomProvider("", "Stand-in", username, password, domain, domain)
    val token = runBlocking { CustomProviderRepository().authenticateCustomProvider(login) }.getOrThrow().token
    val store = CustomProviderDataStore(context)
    val id = store.addCustomProvider("Stand-in", username, password, domain, authToken = token)
    store.setActiveCustomProvider(id)
    return id
}

/**
 * Records provider [id]'s catalogue as freshly synced, so that the content refresh a main screen starts leaves the
 * titles a test stored itself in place.
 */
fun markCatalogueSynced(context: Context, id: String) = runBlocking {
    val states = AppDatabase.getInstance(context).syncStateDao()
    listOf(SyncState.SyncType.MOVIES, SyncState.SyncType.SERIES, SyncState.SyncType.LIVE)
        .forEach { states.createOrUpdateSyncState(id, it, SyncState.SyncStatus.SUCCESS) }
}
