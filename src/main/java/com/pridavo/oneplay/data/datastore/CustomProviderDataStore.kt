/*
 * Stores custom providers in SharedPreferences as one set of ids plus flat "provider_<id>_<field>"
 * keys and a separate active-id key. Each public write edits prefs and then calls
 * refreshProviders, which rebuilds the full list from prefs and pushes it, with the active entry,
 * into StateFlows. Those flows are shared by every store built on the same SharedPreferences
 * instance, so a write through one store reaches collectors of another. The isActive flag is never
 * stored; it is worked out on each read by comparing ids with the active-id key.
 */
package com.pridavo.oneplay.data.datastore

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.utils.ProviderEndpoint
import java.util.UUID
import java.util.WeakHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class CustomProviderDataStore(context: Context) {
    companion object {
        // Shared per SharedPreferences instance so every store on the same prefs sees the same flows
        private class ProviderState {
            val providers = MutableStateFlow<List<CustomProvider>>(emptyList())
            val active = MutableStateFlow<CustomProvider?>(null)
        }

        /**
         * Keyed weakly by the prefs instance, so an entry lives only as long as that instance is
         * reachable; Android caches SharedPreferences by name, so stores built in one process
         * normally share a key.
         */
        private val states = WeakHashMap<SharedPreferences, ProviderState>()
        private const val PROVIDERS_KEY = "custom_providers"
        private const val ACTIVE_PROVIDER_ID_KEY = "active_custom_provider_id"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("custom_providers_prefs", Context.MODE_PRIVATE)
    /**
     * WeakHashMap is not thread-safe and getOrPut is a check followed by an insert, so both run
     * under one lock.
     */
    private val state = synchronized(states) {
        states.getOrPut(prefs) { ProviderState() }
    }
    private val _customProviders = state.providers
    val customProviders: Flow<List<CustomProvider>> = _customProviders.asStateFlow()
    
    private val _activeCustomProvider = state.active
    val activeCustomProvider: Flow<CustomProvider?> = _activeCustomProvider.asStateFlow()

    /**
     * The legacy demo is removed before the first refresh so it never reaches the flows. Building
     * a store also re-reads prefs into the shared flows.
     */
    init {
        removeLegacyDemo()
        refreshProviders()
    }
    /**
     * Returns the value from the last refresh by any store on these prefs, without reading prefs
     * again.
     */
    fun getActiveProviderSync(): CustomProvider? {
        return _activeCustomProvider.value
    }

    private fun refreshProviders() {
        val providerIds = prefs.getStringSet(PROVIDERS_KEY, emptySet()) ?: emptySet()
        val activeProviderId = prefs.getString(ACTIVE_PROVIDER_ID_KEY, null)
        
        // mapNotNull drops ids whose required keys are missing. The set has no defined order, so
        // the list is sorted newest first: createdAt 200 comes before 100.
        val providers = providerIds.mapNotNull { providerId ->
            getProviderById(providerId)?.let { provider ->
                val isActive = provider.id == activeProviderId
                Log.d("CustomProviderDataStore", "Provider ${provider.name} (${provider.id}) isActive: $isActive, activeProviderId: $activeProviderId")
                provider.copy(isActive = isActive)
            }
        }.sortedByDescending { it.createdAt }
        
        _customProviders.value = providers
        // Looked up in the rebuilt list, so an active id whose entry is gone or incomplete gives
        // null rather than a stale provider.
        _activeCustomProvider.value = providers.find { it.id == activeProviderId }
        Log.d("CustomProviderDataStore", "Refreshed providers: ${providers.size}, active: $activeProviderId")
    }
    private fun getProviderById(providerId: String): CustomProvider? {
        // The five fields name to baseUrl are required, and a missing one makes the whole entry
        // unreadable. The token and activation code may be absent. A missing createdAt falls back
        // to the current time, so that entry moves to the top of the list on each refresh.
        val name = prefs.getString("provider_${providerId}_name", null) ?: return null
        val username = prefs.getString("provider_${providerId}_username", null) ?: return null
        val password = prefs.getString("provider_${providerId}_password", null) ?: return null
        val domain = prefs.getString("provider_${providerId}_domain", null) ?: return null
        val baseUrl = prefs.getString("provider_${providerId}_baseUrl", null) ?: return null
        val authToken = prefs.getString("provider_${providerId}_authToken", null)
        val activationCode = prefs.getString("provider_${providerId}_activationCode", null)
        val createdAt = prefs.getLong("provider_${providerId}_createdAt", System.currentTimeMillis())
        
        return CustomProvider(
            id = providerId,
            name = name,
            username = username,
            password = password,
            domain = domain,
            baseUrl = baseUrl,
            authToken = authToken,
            activationCode = activationCode,
            createdAt = createdAt
        )
    }

    /**
     * Reads the active id straight from prefs instead of the cached flow, so the flag matches what
     * is stored now.
     */
    fun getCustomProviderById(providerId: String): CustomProvider? {
        val activeProviderId = prefs.getString(ACTIVE_PROVIDER_ID_KEY, null)
        
        return getProviderById(providerId)?.let { provider ->
            provider.copy(isActive = provider.id == activeProviderId)
        }
    }

    fun addCustomProvider(
        name: String,
        username: String,
        password: String,
        domain: String,
        authToken: String? = null,
        activationCode: String? = null
    ): String {
        // A random UUID is used as the key, so ids are not derived from names and two providers
        // with equal names don't clash.
        val providerId = UUID.randomUUID().toString()
        // Normalize domain through ProviderEndpoint before persisting.
        val normalizedDomain = ProviderEndpoint.normalize(domain)
        
        Log.d("CustomProviderDataStore", "Adding custom provider: $name ($providerId)")
        
        // androidx edit applies by default: the in-memory prefs change at once and the disk write
        // happens later, so the refresh below already sees the new keys.
        prefs.edit {
            val providerIds = prefs.getStringSet(PROVIDERS_KEY, emptySet()) ?: emptySet()
            // The plus operator builds a new set rather than changing the one prefs returned,
            // which must not be modified in place.
            putStringSet(PROVIDERS_KEY, providerIds + providerId)
            
            putString("provider_${providerId}_name", name)
            putString("provider_${providerId}_username", username)
            putString("provider_${providerId}_password", password)
            putString("provider_${providerId}_domain", normalizedDomain)
            // baseUrl starts equal to the normalized domain; updateProviderBaseUrl can change it
            // later.
            putString("provider_${providerId}_baseUrl", normalizedDomain) // Set baseUrl to normalized domain
            
            // A null token writes no key at all, so reads get null for it.
            if (authToken != null) {
                putString("provider_${providerId}_authToken", authToken)
            }
            
            if (activationCode != null) {
                putString("provider_${providerId}_activationCode", activationCode)
            }
            
            putLong("provider_${providerId}_createdAt", System.currentTimeMillis())
        }
        
        refreshProviders()
        Log.d("CustomProviderDataStore", "Added custom provider: $name ($providerId)")
        return providerId
    }

    fun updateCustomProvider(
        providerId: String,
        name: String,
        username: String,
        password: String,
        domain: String
    ) {
        val normalizedDomain = ProviderEndpoint.normalize(domain)
        prefs.edit {
            putString("provider_${providerId}_name", name)
            putString("provider_${providerId}_username", username)
            putString("provider_${providerId}_password", password)
            putString("provider_${providerId}_domain", normalizedDomain)
            // Overwrites any baseUrl set through updateProviderBaseUrl with the normalized domain.
            putString("provider_${providerId}_baseUrl", normalizedDomain)
        }
        
        refreshProviders()
        Log.d("CustomProviderDataStore", "Updated custom provider: $name ($providerId)")
    }

    /**
     * Null clears the key. An id with no stored entry is kept in prefs, but after the refresh the
     * active flow is null.
     */
    fun setActiveCustomProvider(providerId: String?) {
        prefs.edit {
            if (providerId != null) {
                putString(ACTIVE_PROVIDER_ID_KEY, providerId)
            } else {
                remove(ACTIVE_PROVIDER_ID_KEY)
            }
        }
        
        refreshProviders()
        Log.d("CustomProviderDataStore", "Set active custom provider: $providerId")
    }

    /**
     * Keeps the provider's credentials and removes only its token and the active id. commit runs
     * synchronously and throws on failure before the refresh, so the flows stay as they were.
     */
    fun logoutActiveProvider() {
        val activeProviderId = prefs.getString(ACTIVE_PROVIDER_ID_KEY, null)
        val edit = prefs.edit()
            .remove(ACTIVE_PROVIDER_ID_KEY)
        activeProviderId?.let { edit.remove("provider_${it}_authToken") }
        if (!edit.commit()) {
            throw IllegalStateException("Could not save logout")
        }
        refreshProviders()
    }

    /**
     * Runs from init, before any refresh, so it leaves the flows to the refresh that follows.
     */
    private fun removeLegacyDemo() {
        val demo = getProviderById("oneplay-licensed-demo-v1")
        if (!DemoLibrary.isDemo(demo)) return
        val editor = prefs.edit()
        val ids = prefs.getStringSet(PROVIDERS_KEY, emptySet()).orEmpty() - "oneplay-licensed-demo-v1"
        editor.putStringSet(PROVIDERS_KEY, ids)
        // Scans every prefs key by prefix, so it removes all stored fields of this id, not only
        // the eight fields written here.
        prefs.all.keys.filter { it.startsWith("provider_oneplay-licensed-demo-v1_") }.forEach { editor.remove(it) }
        if (prefs.getString(ACTIVE_PROVIDER_ID_KEY, null) == "oneplay-licensed-demo-v1") {
            editor.remove(ACTIVE_PROVIDER_ID_KEY)
        }
        // A failed commit throws out of the constructor.
        if (!editor.commit()) {
            throw IllegalStateException("Could not remove the retired demo profile")
        }
    }

    /**
     * Writes the token whether or not the id is listed in the set.
     */
    fun updateProviderAuth(providerId: String, authToken: String) {
        prefs.edit {
            putString("provider_${providerId}_authToken", authToken)
        }
        
        refreshProviders()
        Log.d("CustomProviderDataStore", "Updated auth for custom provider: $providerId")
    }

    fun updateProviderBaseUrl(providerId: String, baseUrl: String) {
        prefs.edit {
            putString("provider_${providerId}_baseUrl", baseUrl)
        }
        
        refreshProviders()
        Log.d("CustomProviderDataStore", "Updated baseUrl for custom provider: $providerId to $baseUrl")
    }

    /**
     * Removes the eight field keys that add and update write.
     */
    fun deleteCustomProvider(providerId: String) {
        prefs.edit {
            val providerIds = prefs.getStringSet(PROVIDERS_KEY, emptySet()) ?: emptySet()
            putStringSet(PROVIDERS_KEY, providerIds - providerId)
            
            // Remove all provider data
            remove("provider_${providerId}_name")
            remove("provider_${providerId}_username")
            remove("provider_${providerId}_password")
            remove("provider_${providerId}_domain")
            remove("provider_${providerId}_baseUrl")
            remove("provider_${providerId}_authToken")
            remove("provider_${providerId}_activationCode")
            remove("provider_${providerId}_createdAt")
            
            // Clear active provider if it was the deleted one
            if (prefs.getString(ACTIVE_PROVIDER_ID_KEY, null) == providerId) {
                remove(ACTIVE_PROVIDER_ID_KEY)
            }
        }
        
        refreshProviders()
        Log.d("CustomProviderDataStore", "Deleted custom provider: $providerId")
    }
}
