/*
 * Backs a screen that lists, adds, edits, deletes, authenticates and activates the user's custom
 * providers, publishing the list as a `State` flow. Each public action launches a coroutine on the
 * IO dispatcher in `viewModelScope`, writes through `CustomProviderDataStore` and then calls
 * `getProviders`, which reads the data store's provider flow again. Credentials and activation
 * codes are checked through `CustomProviderRepository`. `authenticateCustomProvider` reports
 * failures through the `authError` flow, while the add-or-update methods report them through
 * `onError` callbacks. Deleting a provider removes its recording files and per-provider database
 * rows before the stored provider entry itself.
 */
package com.pridavo.oneplay.fragments.providers

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.data.repository.CustomProviderRepository
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserInfoManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class ProvidersViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Exactly one of these four cases is held in `_state` at a time; `FailedLoading` is also used
     * for failed add, update and delete actions, not only for loading.
     */
    sealed class State {
        data object Loading : State()
        data object NoProvider : State()
        data class FailedLoading(val error: java.lang.Exception): State()
        data class SuccessLoading(val customProviders: List<CustomProvider>) : State()
    }

    private val customProviderDataStore = CustomProviderDataStore(application)
    private val customProviderRepository = CustomProviderRepository()

    /**
     * Starts as `Loading`, so a collector that subscribes before the first read completes sees a
     * loading state rather than an empty list.
     */
    private val _state: MutableStateFlow<State> = MutableStateFlow(State.Loading)
    val state: Flow<State> = _state
    
    /**
     * Null means there is no message to show; a failed or blocked authentication writes a message,
     * and `clearAuthError` sets it back to null.
     */
    private val _authError: MutableStateFlow<String?> = MutableStateFlow(null)
    val authError: Flow<String?> = _authError

    /**
     * Both flows are passed straight through from the data store, so they keep updating, unlike
     * the one-time snapshot that `getProviders` takes.
     */
    val customProviders: Flow<List<CustomProvider>> = customProviderDataStore.customProviders
    val activeCustomProvider: Flow<CustomProvider?> = customProviderDataStore.activeCustomProvider

    /**
     * Loads the list once when the view model is created; later refreshes depend on the actions
     * below calling `getProviders` again.
     */
    init {
        getProviders()
    }

    /**
     * Emits `Loading`, takes a single snapshot of the stored providers, then emits `NoProvider`
     * for an empty list or `SuccessLoading` for a non-empty one. The returned `Job` is not awaited
     * by the callers in this class.
     */
    fun getProviders() = viewModelScope.launch(Dispatchers.IO) {
        _state.emit(State.Loading)

        try {
            // The limit is 10000 ms. On expiry, `withTimeout` throws
            // `TimeoutCancellationException`, which is an `Exception`, so the catch below turns a
            // slow read into `FailedLoading`.
            withTimeout(10000) {
                // `first()` reads only the current value and stops collecting, so later data store
                // changes show up here only after another call.
                val customProviders = customProviders.first()

                if (customProviders.isEmpty()) {
                    _state.emit(State.NoProvider)
                } else {
                    _state.emit(State.SuccessLoading(customProviders))
                }
            }
        }catch (e: Exception) {
            Log.e("ProvidersViewModel", "getProviders: ", e)
            _state.emit(State.FailedLoading(e))
        }
    }

    /**
     * Stores the provider without checking its credentials; compare
     * `addOrUpdateCustomProviderWithAuth`, which authenticates before saving.
     */
    fun addCustomProvider(name: String, username: String, password: String, domain: String) =
        viewModelScope.launch(Dispatchers.IO) {
            try {
                Log.d("ProvidersViewModel", "Adding custom provider: $name")
                val provider = customProviderDataStore.addCustomProvider(name, username, password, domain)
                Log.d("ProvidersViewModel", "Custom provider added successfully: $provider")
                // `getProviders` launches its own coroutine, so this call returns at once and the
                // reload finishes later.
                getProviders() // Reload providers list
            } catch (e: Exception) {
                Log.e("ProvidersViewModel", "Failed to add custom provider", e)
                // A failed write replaces whatever list state was shown with `FailedLoading`.
                _state.emit(State.FailedLoading(e))
            }
        }

    /**
     * Writes the new field values for `providerId` without authenticating them, then reloads the
     * list.
     */
    fun updateCustomProvider(
        providerId: String,
        name: String,
        username: String,
        password: String,
        domain: String
    ) = viewModelScope.launch(Dispatchers.IO) {
        try {
            Log.d("ProvidersViewModel", "Updating custom provider: $providerId")
            customProviderDataStore.updateCustomProvider(providerId, name, username, password, domain)
            Log.d("ProvidersViewModel", "Custom provider updated successfully: $providerId")
            getProviders() // Reload providers list
        } catch (e: Exception) {
            Log.e("ProvidersViewModel", "Failed to update custom provider", e)
            _state.emit(State.FailedLoading(e))
        }
    }

    /**
     * Cleans up the provider's local data, removes the provider entry, then reloads the list. Any
     * failure outside the inner cleanup block becomes `FailedLoading`.
     */
    fun deleteCustomProvider(providerId: String) = viewModelScope.launch(Dispatchers.IO) {
        try {
            Log.d("ProvidersViewModel", "Deleting custom provider: $providerId")
            
            // Clear all database data for this provider
            val db = AppDatabase.getInstance(getApplication())
            // Errors in this inner block are only logged. The provider entry is still deleted
            // afterwards, even if files or rows were left behind.
            try {
                // Delete recording files (must happen before DB rows are removed)
                val providerRecordings = db.recordingDao().getCompletedByProvider(providerId)
                providerRecordings.forEach { recording ->
                    val filePath = recording.filePath
                    // Rows with a null path and paths whose file no longer exists are skipped. The
                    // boolean result of `delete()` is not checked; the log line runs whenever the
                    // file existed.
                    if (filePath != null) {
                        val file = File(filePath)
                        if (file.exists()) {
                            file.delete()
                            Log.d("ProvidersViewModel", "Deleted recording file: $filePath")
                        }
                    }
                }

                // The DAO calls run one after another, not in a transaction. If one throws, the
                // earlier deletions have already happened and the later ones are skipped.
                db.channelDao().deleteAllByProvider(providerId)
                db.channelCategoryDao().deleteByProviderId(providerId)
                db.channelWatchHistoryDao().clearHistoryForProvider(providerId)
                db.movieDao().deleteAllByProvider(providerId)
                db.movieCategoryDao().deleteAllByProvider(providerId)
                db.tvShowDao().deleteAllByProvider(providerId)
                db.tvShowCategoryDao().deleteAllByProvider(providerId)
                db.epgProgramDao().deleteAllByProvider(providerId)
                db.contentCategoryDao().deleteAllByProvider(providerId)
                db.syncStateDao().deleteAllByProvider(providerId)
                db.seriesRuleDao().deleteAllByProvider(providerId)
                db.recordingDao().deleteAllByProvider(providerId)
                Log.d("ProvidersViewModel", "All database records cleaned for provider: $providerId")
            } catch (e: Exception) {
                Log.e("ProvidersViewModel", "Error cleaning database for provider $providerId", e)
            }
            
            // This runs after the database cleanup, whether or not that cleanup succeeded.
            customProviderDataStore.deleteCustomProvider(providerId)
            Log.d("ProvidersViewModel", "Custom provider deleted successfully: $providerId")
            getProviders() // Reload providers list
        } catch (e: Exception) {
            Log.e("ProvidersViewModel", "Failed to delete custom provider", e)
            _state.emit(State.FailedLoading(e))
        }
    }
    
    // Authenticate custom provider and activate it
    fun authenticateCustomProvider(customProvider: CustomProvider, onSuccess: (() -> Unit)? = null) = 
        viewModelScope.launch(Dispatchers.IO) {
            // A demo provider is refused with a message in `authError`, and nothing is
            // authenticated. Otherwise the repository result decides the outcome: success stores
            // the token, makes the provider active and clears cached user info; failure writes the
            // error message to `authError`.
            try {
                // The demo has been removed; stop before authenticating.
                if (DemoLibrary.isDemo(customProvider)) {
                    _authError.emit("The demo has been removed. Add your server to continue.")
                    return@launch
                }
                Log.d("ProvidersViewModel", "Authenticating custom provider: ${customProvider.name}")
                val result = customProviderRepository.authenticateCustomProvider(customProvider)
                
                // `Result.onSuccess` is inline, so the suspend data store calls inside it run
                // within this coroutine. The token is saved before the provider is marked active.
                result.onSuccess { authResult ->
                    Log.d("ProvidersViewModel", "Authentication successful for: ${customProvider.name}")
                    
                    // Update stored auth token
                    customProviderDataStore.updateProviderAuth(customProvider.id, authResult.token)
                    
                    // Set as active provider
                    Log.d("ProvidersViewModel", "Setting ${customProvider.name} as active provider")
                    // Cached user info is cleared after the switch, so the next read of user info
                    // is not served from the previous provider's cache.
                    customProviderDataStore.setActiveCustomProvider(customProvider.id)
                    
                    // Clear cached user info to refresh
                    UserInfoManager.clearCachedUserInfo(getApplication())
                    
                    Log.d("ProvidersViewModel", "Custom provider activated: ${customProvider.name}")
                    
                    // Call onSuccess on the main thread
                    onSuccess?.let { callback ->
                        viewModelScope.launch(Dispatchers.Main) {
                            // The callback runs in a separate coroutine on the Main dispatcher, so
                            // it is queued rather than run inside this IO block.
                            callback()
                        }
                    }
                }
                
                // Only one of the `onSuccess` and `onFailure` blocks runs for a given `Result`.
                result.onFailure { error ->
                    Log.e("ProvidersViewModel", "Authentication failed for: ${customProvider.name}", error)
                    // When the exception has no message, the generic text is used instead, so a
                    // failure never leaves `authError` null.
                    _authError.value = error.message ?: "Authentication failed"
                }
                
            } catch (e: Exception) {
                Log.e("ProvidersViewModel", "Failed to authenticate custom provider", e)
                _authError.value = e.message ?: "Authentication failed"
            }
        }
    
    /**
     * Sets the no-error value; `authError` stays null until the next failure or blocked demo
     * writes a message.
     */
    fun clearAuthError() {
        _authError.value = null
    }

    /**
     * Picks a unique name, picks the domain, checks the credentials against that domain, and only
     * then adds the provider (when `providerId` is null) or updates it. Results go through the
     * callbacks, which are invoked on this IO coroutine, not on the main thread.
     */
    fun addOrUpdateCustomProviderWithAuth(
        providerId: String? = null,
        name: String?,
        username: String,
        password: String,
        domain: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) = viewModelScope.launch(Dispatchers.IO) {
        try {
            val existingProviders = customProviderDataStore.customProviders.first()
            // When editing, the set also contains the edited provider's own current name; that
            // case is handled below.
            val existingNames = existingProviders.map { it.name }.toMutableSet()
            
            // A blank or null name gets a default. For example, if "Custom Provider" is taken, the
            // counter goes to 2 and the result is "Custom Provider (2)"; if that is also taken, it
            // becomes "Custom Provider (3)".
            val finalName = if (name.isNullOrBlank()) {
                // Generate default name and ensure it's unique
                var counter = 1
                var defaultName = "Custom Provider"
                while (existingNames.contains(defaultName)) {
                    counter++
                    defaultName = "Custom Provider ($counter)"
                }
                defaultName
            } else {
                // Use the provided name, made unique if it is already taken
                val baseName = name.trim()
                // Only the trimmed name is compared, so " Home " and "Home" count as the same
                // name.
                if (!existingNames.contains(baseName)) {
                    baseName
                } else if (providerId != null) {
                    // When editing, allow the same name if it's the current provider
                    val currentProvider = existingProviders.find { it.id == providerId }
                    // Keeps the name when it belongs to the provider being edited. If the name
                    // belongs to a different provider, the numbering branch below is used instead.
                    if (currentProvider?.name == baseName) {
                        baseName
                    } else {
                        // Suffixes start at 2. For example, with "Home" and "Home (2)" both taken,
                        // the loop tries "Home (2)" and then settles on "Home (3)".
                        var counter = 2
                        var uniqueName = "$baseName ($counter)"
                        while (existingNames.contains(uniqueName)) {
                            counter++
                            uniqueName = "$baseName ($counter)"
                        }
                        uniqueName
                    }
                } else {
                    // When adding, always make unique if name exists
                    var counter = 2
                    var uniqueName = "$baseName ($counter)"
                    while (existingNames.contains(uniqueName)) {
                        counter++
                        uniqueName = "$baseName ($counter)"
                    }
                    uniqueName
                }
            }
            
            // Check if domain management is enabled
            val workingDomain = if (CustomProviderManager.isDomainManagementEnabled()) {
                // With domain management on, the user-entered `domain` argument is ignored, and
                // the domain comes from `CustomProviderManager`.
                Log.d("ProvidersViewModel", "Domain management enabled, testing authentication on dynamic domains")
                // A thrown exception is turned into null, so a lookup error is reported to the
                // user the same way as credentials that fail on every domain.
                val dynamicDomain = try {
                    // Find a domain on which these credentials authenticate
                    CustomProviderManager.getBestDomainForProvider(username, password)
                } catch (e: Exception) {
                    Log.w("ProvidersViewModel", "Error getting best domain: ${e.message}")
                    null
                }

                // This branch returns before any provider is stored, and `onSuccess` is not
                // called.
                if (dynamicDomain == null) {
                    Log.e("ProvidersViewModel", "Authentication failed on all available domains - invalid credentials")
                    onError?.invoke("Invalid credentials. Please check your username and password.")
                    return@launch
                }

                Log.d("ProvidersViewModel", "Using dynamic domain: $dynamicDomain")
                dynamicDomain
            } else {
                Log.d("ProvidersViewModel", "Domain management disabled, using user-provided domain: $domain")
                domain
            }
            
            // Test authentication with the chosen domain
            val testProvider = CustomProvider(
                id = providerId ?: "temp",
                name = finalName,
                username = username,
                password = password,
                domain = workingDomain,
                baseUrl = if (workingDomain.startsWith("http")) workingDomain else "http://$workingDomain"
            )

            val result = customProviderRepository.authenticateCustomProvider(testProvider)

            // On failure nothing is saved and the list is not reloaded; only `onError` is called.
            if (result.isFailure) {
                val error = result.exceptionOrNull()
                val errorMessage = error?.message ?: "Authentication failed"
                onError?.invoke(errorMessage)
                return@launch
            }

            // Authentication successful, save the provider
            if (providerId == null) {
                // Add new provider
                val authResult = result.getOrNull()
                // A new provider is stored together with the token from the test login, which may
                // be null if the result carried none.
                customProviderDataStore.addCustomProvider(
                    name = finalName,
                    username = username,
                    password = password,
                    domain = workingDomain, // Use the working domain
                    authToken = authResult?.token
                )
            } else {
                // Update existing provider
                customProviderDataStore.updateCustomProvider(
                    providerId = providerId,
                    name = finalName,
                    username = username,
                    password = password,
                    domain = workingDomain // Use the working domain
                )

                // Update auth token
                val authResult = result.getOrNull()
                // A missing token is stored as an empty string rather than left as it was.
                customProviderDataStore.updateProviderAuth(providerId, authResult?.token ?: "")
            }

            getProviders() // Reload providers list
            // This runs right after the reload is launched, not after it finishes.
            onSuccess?.invoke()

        } catch (e: Exception) {
            // Any exception thrown by the data store, the repository or the domain lookup ends up
            // here as a message for `onError`.
            onError?.invoke(e.message ?: "Unknown error")
        }
    }

    /**
     * Exchanges an activation code for credentials, then adds a provider or updates the one given
     * by `providerId`, storing the returned token. A generated name is used for new entries.
     */
    fun addOrUpdateCustomProviderWithActivation(
        providerId: String? = null,
        domain: String,
        activationCode: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) = viewModelScope.launch(Dispatchers.IO) {
        try {
            val existingNames = customProviderDataStore.customProviders.first().map { it.name }.toMutableSet()
            // With "Custom Provider (Activation)" taken, the name becomes "Custom Provider
            // (Activation 2)". The name is chosen before authentication; when updating, the
            // provider's current name is kept if it is found.
            var name = "Custom Provider (Activation)"
            var counter = 1
            while (existingNames.contains(name)) {
                counter++
                name = "Custom Provider (Activation $counter)"
            }
            // The activation code is checked against the caller's `domain`; no domain management
            // is applied in this method.
            val result = customProviderRepository.authenticateWithActivationCode(domain, activationCode)
            if (result.isFailure) {
                val error = result.exceptionOrNull()
                val errorMessage = error?.message ?: "Invalid activation code"
                onError?.invoke(errorMessage)
                return@launch
            }

            // The failure case has already returned above, so this line yields the authentication
            // result.
            val authResult = result.getOrThrow()

            // Add a new provider entry or update the existing one
            if (providerId == null) {
                    // The username and password are the ones returned in the server's user info,
                    // stored as empty strings when absent, and the activation code is kept
                    // alongside them.
                    customProviderDataStore.addCustomProvider(
                        name = name,
                        username = authResult.userInfo.username ?: "",
                        password = authResult.userInfo.password ?: "",
                        domain = domain,
                        authToken = authResult.token,
                        activationCode = activationCode
                    )
            } else {
                // Update existing provider and set auth token
                customProviderDataStore.updateCustomProvider(
                    providerId = providerId,
                    name = customProviderDataStore.customProviders.first().find { it.id == providerId }?.name ?: name,
                    username = authResult.userInfo.username ?: "",
                    password = authResult.userInfo.password ?: "",
                    domain = domain
                )
                // The token is written in a separate call after the field update.
                customProviderDataStore.updateProviderAuth(providerId, authResult.token)
            }

            getProviders() // Reload providers list
            onSuccess?.invoke()
        } catch (e: Exception) {
            // Both failure paths in this method (a failed `Result` or a thrown exception) report
            // only through `onError`; `state` and `authError` are left unchanged.
            onError?.invoke(e.message ?: "Unknown error")
        }
    }
}
