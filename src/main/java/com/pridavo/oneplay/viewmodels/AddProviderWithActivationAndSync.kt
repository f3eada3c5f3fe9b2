/*
 * Adds a provider from an activation code: it picks a base URL, activates against it, signs in
 * again with the returned username and password, then stores the provider, makes it active and
 * syncs it. Progress and failure are reported only through _syncState, which is set to
 * Authenticating first and to an Error state when any step fails; on success syncProviderData
 * takes over. Each network step runs on Dispatchers.IO, while the state writes and data-store
 * calls stay on the caller's context. Each step returns a Result that is folded in turn, so a
 * failed activation never reaches the credential step and a failed sign-in stores nothing.
 */
package com.pridavo.oneplay.viewmodels

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.utils.ProviderEndpoint
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Add provider using activation code and sync
internal suspend fun AddProviderViewModel.addProviderWithActivation(
    providerName: String,
    serverUrl: String,
    activationCode: String
) {
    try {
        android.util.Log.d("AddProviderViewModel", "Starting activation code authentication for: $providerName")
        // Set before any network work, so the state already shows progress while the domain lookup
        // runs.
        _syncState.value = AddProviderViewModel.SyncState.Authenticating

        // 1. Try to find active domain, or use provided URL as fallback
        val workingDomain = withContext(Dispatchers.IO) {
            findActiveDomain()
        }
        // When findActiveDomain returns null, the caller's serverUrl is used instead; either value
        // goes through ProviderEndpoint.normalize, so activation, the temporary provider and the
        // stored record all share one baseUrl.
        val baseUrl = ProviderEndpoint.normalize(workingDomain ?: serverUrl)
        android.util.Log.d("AddProviderViewModel", "Using domain for activation")

        // 2. Activate using the activation code
        val activationResult = withContext(Dispatchers.IO) {
            authenticateWithActivation(
                domain = baseUrl,
                activationCode = activationCode
            )
        }

        // When activation fails, the error shows the exception's message if it has one, otherwise
        // a fixed hint to check the code.
        activationResult.fold(
            onSuccess = { result ->
                android.util.Log.d("AddProviderViewModel", "Activation successful")
                android.util.Log.d("AddProviderViewModel", "Activation returned credentials")

                // 3. Immediately authenticate with the credentials received from activation
                // The activation result contains username/password which we use to get API token
                android.util.Log.d("AddProviderViewModel", "Re-authenticating with credentials from activation to get proper API token...")

                val tempProviderId = java.util.UUID.randomUUID().toString()
                val tempProvider = CustomProvider(
                    id = tempProviderId,
                    name = providerName,
                    username = result.userInfo.username ?: "",
                    password = result.userInfo.password ?: "",
                    domain = baseUrl,
                    baseUrl = baseUrl,
                    authToken = null,  // Will be obtained from normal auth
                    activationCode = activationCode,
                    isActive = false
                )

                // 4. Authenticate with these credentials to get REAL API token
                val authResult = withContext(Dispatchers.IO) {
                    // The temporary provider only carries the activated credentials into this call
                    // and is not stored here; a null username or password becomes an empty string.
                    authenticateCredentials(tempProvider)
                }

                authResult.fold(
                    onSuccess = { credentialAuthResult ->
                        android.util.Log.d("AddProviderViewModel", "Re-authentication successful")
                        // 5. Add provider with proper API token, ensure unique name
                        val uniqueName = resolveUniqueName(providerName)

                        val providerId = customProviderDataStore.addCustomProvider(
                            name = uniqueName,
                            username = result.userInfo.username ?: "",
                            password = result.userInfo.password ?: "",
                            domain = baseUrl,
                            authToken = credentialAuthResult.token,
                            activationCode = activationCode
                        )

                        android.util.Log.d("AddProviderViewModel", "Provider added with ID: $providerId, starting sync...")
                        customProviderDataStore.setActiveCustomProvider(providerId)
                        syncProviderData(providerId)
                    },
                    onFailure = { error ->
                        android.util.Log.e("AddProviderViewModel", "Re-authentication with credentials failed", error)
                        _syncState.value = AddProviderViewModel.SyncState.Error(
                            "Authentication failed"
                        )
                    }
                )
            },
            onFailure = { error ->
                android.util.Log.e("AddProviderViewModel", "Activation failed", error)
                _syncState.value = AddProviderViewModel.SyncState.Error(
                    error.message ?: "Could not activate. Check the code and try again."
                )
            }
        )
    } catch (e: Exception) {
        // Rethrowing cancellation keeps the coroutine cancelled rather than turning it into an
        // Error state; every other exception ends as the generic Failed to add provider error.
        if (e is CancellationException) throw e
        android.util.Log.e("AddProviderViewModel", "Error adding provider with activation", e)
        _syncState.value = AddProviderViewModel.SyncState.Error("Failed to add provider")
    }
}
