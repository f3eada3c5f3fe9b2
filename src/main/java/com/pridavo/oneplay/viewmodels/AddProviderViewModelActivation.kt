/*
 * Activates an existing provider with an activation code and moves `_syncState` from
 * Authenticating to Error or on into a sync. The steps run in a fixed order: resolve and normalize
 * the domain, exchange the code for credentials, then authenticate with those credentials to
 * obtain a token. Only after that does it store the provider's fields and token and start
 * `syncProviderData`. Any failure stops the sequence before the steps that follow it.
 */
package com.pridavo.oneplay.viewmodels

import android.util.Log
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.utils.ProviderEndpoint
import com.pridavo.oneplay.viewmodels.AddProviderViewModel.SyncState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AddProviderViewModel.updateProviderWithActivation(
    providerName: String, serverUrl: String, activationCode: String, providerId: String
) {
    try {
        Log.d("AddProviderViewModel", "Starting activation code update for: $providerName")
        // Every failure path below replaces this state with `SyncState.Error`, so the UI never
        // stays in Authenticating.
        _syncState.value = SyncState.Authenticating

        // Get active domain if available
        val domain = withContext(Dispatchers.IO) { findActiveDomain() } ?: serverUrl
        // The domain is the active domain from `findActiveDomain`, or `serverUrl` when that
        // returns null. It is normalized once and reused for activation, the temporary provider
        // and the stored domain.
        val normalizedDomain = ProviderEndpoint.normalize(domain)
        Log.d("AddProviderViewModel", "Using domain for activation")

        // Authenticate with activation code
        val authResult = withContext(Dispatchers.IO) {
            customProviderRepository.authenticateWithActivationCode(normalizedDomain, activationCode)
        }

        // Nothing has been written yet, so returning here leaves the stored provider unchanged.
        if (authResult.isFailure) {
            val error = authResult.exceptionOrNull()
            Log.e("AddProviderViewModel", "Activation failed", error)
            val errorMessage = error?.message ?: "Could not activate. Check the code and try again."
            _syncState.value = SyncState.Error(errorMessage)
            return
        }

        // This cannot throw, because the failure case returned above.
        val activationResult = authResult.getOrThrow()
        Log.d("AddProviderViewModel", "Activation successful")
        Log.d("AddProviderViewModel", "Activation returned credentials")

        // After activation, re-authenticate with the returned credentials to get the API token
        Log.d("AddProviderViewModel", "Re-authenticating with credentials from activation to get proper API token...")

        // Create a temporary CustomProvider to re-authenticate
        val tempProvider = CustomProvider(
            id = providerId,
            name = providerName,
            username = activationResult.userInfo.username ?: "",
            password = activationResult.userInfo.password ?: "",
            domain = normalizedDomain,
            baseUrl = normalizedDomain,
            authToken = null,
            activationCode = activationCode,
            isActive = false
        )

        // `tempProvider` is never stored; it only carries the activated username and password
        // (null becomes "") to obtain a token.
        val credentialAuthResult = withContext(Dispatchers.IO) {
            authenticateCredentials(tempProvider)
        }

        if (credentialAuthResult.isFailure) {
            val error = credentialAuthResult.exceptionOrNull()
            Log.e("AddProviderViewModel", "Re-authentication with credentials failed", error)
            _syncState.value = SyncState.Error("Authentication failed")
            return
        }

        // This token, not anything from activation, is what `updateProviderAuth` saves below.
        val finalAuthResult = credentialAuthResult.getOrThrow()
        Log.d("AddProviderViewModel", "Re-authentication successful")

        // Resolve unique name
        val uniqueName = resolveUniqueName(providerName, providerId)

        // Update provider with the credentials returned by activation
        customProviderDataStore.updateCustomProvider(
            providerId = providerId,
            name = uniqueName,
            username = activationResult.userInfo.username ?: "",
            password = activationResult.userInfo.password ?: "",
            domain = normalizedDomain
        )

        // Save the auth token from credentials-based auth
        customProviderDataStore.updateProviderAuth(providerId, finalAuthResult.token)

        Log.d("AddProviderViewModel", "Provider updated, starting sync...")
        // Sync starts only after both datastore writes have completed.
        syncProviderData(providerId)
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as an Error
        // state.
        if (e is CancellationException) throw e
        Log.e("AddProviderViewModel", "Error updating provider with activation", e)
        // This also catches datastore failures, so a throw from `updateProviderAuth` leaves the
        // earlier `updateCustomProvider` write in place.
        _syncState.value = SyncState.Error("Failed to update provider")
    }
}
