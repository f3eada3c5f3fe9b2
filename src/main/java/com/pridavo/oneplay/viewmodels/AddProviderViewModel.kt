/*
 * Runs the add and edit screens for custom providers, by username/password or by activation code.
 * Each flow starts one coroutine, kept in operationJob, which cancels the one before it. The
 * credential flows resolve a domain, authenticate, save the provider under a unique name, store or
 * clear the remembered login, then call syncProviderData. That method reports progress through
 * syncState and latestSyncProgress. Sync progress is posted to the main thread and dropped once
 * its job is no longer active, so a cancelled run cannot overwrite the state of a newer one.
 */
package com.pridavo.oneplay.viewmodels

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pridavo.oneplay.R
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.data.repository.CustomProviderRepository
import com.pridavo.oneplay.data.sync.OfflineDataSyncService
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgXmlRepository
import com.pridavo.oneplay.utils.ProviderEndpoint
import com.pridavo.oneplay.utils.RememberedLoginStore
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class AddProviderViewModel(application: Application) : AndroidViewModel(application) {
    
    companion object {
        private const val TAG = "AddProviderViewModel"
    }
    
    /**
     * Internal so code elsewhere in the module can reuse the same store and repository; both are
     * also handed to each OfflineDataSyncService created in syncProviderData.
     */
    internal val customProviderDataStore = CustomProviderDataStore(application)
    internal val customProviderRepository = CustomProviderRepository()
    private val appDatabase = AppDatabase.getInstance(application)

    // Sync state for progress display
    sealed class SyncState {
        // Idle is the initial value and what cancellation resets to. Authenticating is set first
        // by each credential flow. Syncing repeats once per progress callback. Success and Error
        // end a run.
        object Idle : SyncState()
        object Authenticating : SyncState()
        data class Syncing(val progress: SyncProgress) : SyncState()
        object Success : SyncState()
        data class Error(val message: String) : SyncState()
    }

    /**
     * One progress report. percent is derived from the service's progress and total, count is the
     * raw progress value, and fetchedCounts maps each step name to the last item count it
     * reported.
     */
    data class SyncProgress(
        val dataType: String,
        val percent: Int,
        val count: Int,
        val message: String,
        val fetchedCounts: Map<String, Int> = emptyMap()
    )

    /**
     * Internal rather than private, so other code in the module can set the state directly;
     * outside the module only syncState is readable.
     */
    internal val _syncState = MutableLiveData<SyncState>(SyncState.Idle)
    val syncState: LiveData<SyncState> = _syncState

    /**
     * Most-recent progress snapshot, set directly from the sync progress callback so
     * callers can read the current progress synchronously instead of waiting for the
     * value posted to [syncState].
     */
    @Volatile
    var latestSyncProgress: SyncProgress? = null
        /**
         * Written only by syncProviderData: cleared at the start of each run, then replaced by
         * every callback.
         */
        private set

    /** Tracks the in-flight add/update/activation coroutine so it can be cancelled or replaced. */
    private var operationJob: Job? = null

    /**
     * Cancels any in-flight add/update/activation coroutine and resets the sync state
     * to idle unless the sync has already succeeded.
     */
    fun cancelPendingOperation() {
        operationJob?.cancel()
        operationJob = null
        // A finished run keeps Success, so cancelling afterwards does not make a completed add
        // look undone.
        if (_syncState.value !is SyncState.Success) {
            _syncState.value = SyncState.Idle
        }
    }

    /**
     * Starts false, so the form counts as invalid until validateInputs has run once.
     */
    private val _isInputValid = MutableLiveData<Boolean>(false)
    val isInputValid: LiveData<Boolean> = _isInputValid
    
    suspend fun addProviderAndSync(providerName: String, username: String, password: String, serverUrl: String, rememberPassword: Boolean? = null) {
        // The previous job is cancelled before the new one is launched. Only the newest job is
        // kept, so its CancellationException reaches the catch below and is rethrown.
        operationJob?.cancel()
        operationJob = viewModelScope.launch {
            try {
                _syncState.value = SyncState.Authenticating

                // Prefer the working domain found for these credentials; fall back to the entered serverUrl.
                val resolvedServerUrl = ProviderEndpoint.normalize(
                    withContext(Dispatchers.IO) { findWorkingDomain(username, password) } ?: serverUrl
                )
                Log.d(TAG, "Using domain for authentication")
                // This object exists only for the authentication call. The saved entry gets the id
                // returned by addCustomProvider, not this random UUID.
                val tempProvider = CustomProvider(
                    id = UUID.randomUUID().toString(),
                    name = providerName,
                    username = username,
                    password = password,
                    domain = resolvedServerUrl,
                    baseUrl = resolvedServerUrl,
                    authToken = null,
                    isActive = false
                )
                
                val authResult = withContext(Dispatchers.IO) {
                    authenticateTempProvider(tempProvider)
                }
                
                // On failure nothing is saved and the remembered login is left alone.
                if (authResult.isFailure) {
                    Log.e(TAG, "Authentication failed", authResult.exceptionOrNull())
                    _syncState.value = SyncState.Error("Authentication failed")
                    return@launch
                }
                
                // Failure has already returned above, so this call only unwraps the success value.
                val authResponse = authResult.getOrThrow()
                Log.d(TAG, "Authentication successful")
                
                // Save the provider
                val actualProviderName = resolveUniqueName(providerName)
                
                // Saved under the resolved domain, so a working domain found by findWorkingDomain
                // replaces the entered URL in the stored provider.
                val providerId = customProviderDataStore.addCustomProvider(
                    name = actualProviderName,
                    username = username,
                    password = password,
                    domain = resolvedServerUrl,
                    authToken = authResponse.token
                )

                // Set as active provider
                customProviderDataStore.setActiveCustomProvider(providerId)

                // The remembered login is keyed by the serverUrl as entered and stores the entered
                // name, not the resolved domain or the deduplicated name.
                rememberLogin(rememberPassword, serverUrl, providerName, username, password)

                // Trigger background sync
                syncProviderData(providerId)
                
            } catch (e: Exception) {
                // Cancellation from a newer operation or from cancelPendingOperation must
                // propagate. Turning it into Error would show a failure for a job that was simply
                // replaced.
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.e(TAG, "Error adding provider", e)
                _syncState.value = SyncState.Error("Failed to add provider")
            }
        }
    }

    /**
     * Same steps as addProviderAndSync, except the existing providerId is kept and the stored
     * entry is updated in place instead of a new one being added.
     */
    suspend fun updateProviderAndSync(providerId: String, providerName: String, username: String, password: String, serverUrl: String, rememberPassword: Boolean? = null) {
        operationJob?.cancel()
        operationJob = viewModelScope.launch {
            try {
                _syncState.value = SyncState.Authenticating

                val resolvedServerUrl = ProviderEndpoint.normalize(
                    withContext(Dispatchers.IO) { findWorkingDomain(username, password) } ?: serverUrl
                )
                Log.d(TAG, "Using domain for authentication")
                val tempProvider = CustomProvider(
                    id = providerId,
                    name = providerName,
                    username = username,
                    password = password,
                    domain = resolvedServerUrl,
                    baseUrl = resolvedServerUrl,
                    authToken = null,
                    isActive = false
                )

                val authResult = withContext(Dispatchers.IO) {
                    authenticateTempProvider(tempProvider)
                }
                
                if (authResult.isFailure) {
                    Log.e(TAG, "Authentication failed", authResult.exceptionOrNull())
                    // The stored provider and its token stay unchanged when re-authentication
                    // fails.
                    _syncState.value = SyncState.Error("Authentication failed")
                    return@launch
                }
                
                val authResponse = authResult.getOrThrow()
                Log.d(TAG, "Authentication successful")

                // Handle unique naming
                val uniqueName = resolveUniqueName(providerName, providerId)

                // Update the existing provider and its authentication
                customProviderDataStore.updateCustomProvider(providerId, uniqueName, username, password, resolvedServerUrl)
                // The fresh token is written separately after the details update.
                customProviderDataStore.updateProviderAuth(providerId, authResponse.token)

                rememberLogin(rememberPassword, serverUrl, providerName, username, password)

                // Trigger background sync
                syncProviderData(providerId)
                
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.e(TAG, "Error updating provider", e)
                _syncState.value = SyncState.Error("Failed to update provider")
            }
        }
    }

    /**
     * Persists or clears the remembered password for [domain] according to [remember].
     * A `null` [remember] leaves the stored login untouched. A failed save is shown as a toast.
     */
    private suspend fun rememberLogin(
        remember: Boolean?,
        domain: String,
        name: String,
        username: String,
        password: String
    ) {
        // null means the user made no choice, so the store is not touched.
        remember ?: return
        val saved = withContext(Dispatchers.IO) {
            val store = RememberedLoginStore(getApplication())
            // clear produces no status, so true is returned for it; only a failed save can show
            // the toast.
            if (remember) store.save(domain, name, username, password) else {
                store.clear(domain)
                true
            }
        }
        if (!saved) {
            Toast.makeText(
                getApplication(),
                R.string.auth_remember_password_failed,
                Toast.LENGTH_LONG
            ).show()
        }
    }
    
    /**
     * Throws nothing except cancellation: a missing provider, an exception or a failed Result each
     * end in Error. postValue is used here, so the state can be set whichever thread calls this.
     */
    internal suspend fun syncProviderData(providerId: String) {
        try {
            Log.d(TAG, "Starting sync for provider: $providerId")
            
            val provider = customProviderDataStore.getCustomProviderById(providerId)
                ?: throw Exception("Provider not found")
            
            // Create sync service
            val epgRepository = EpgXmlRepository(
                appDatabase.channelDao(),
                appDatabase.epgProgramDao(),
                appDatabase.syncStateDao()
            )
            // A new service and EPG repository are built for each run from the shared database
            // DAOs.
            val syncService = OfflineDataSyncService(
                customProviderRepository,
                epgRepository,
                customProviderDataStore,
                appDatabase
            )
            
            // Reset progress baseline for this run
            latestSyncProgress = null

            // Accumulate per-step fetched counts
            val fetchedCounts = mutableMapOf<String, Int>()

            // Progress updates are applied on the main thread only while this sync's job is active.
            val syncJob = currentCoroutineContext()[Job]
            // The callback may run on whichever thread the service uses. Posting to the main
            // looper lets setValue be used, while latestSyncProgress gives the value right away.
            val mainHandler = Handler(Looper.getMainLooper())

            // Set up progress callback
            val progressCallback: (OfflineDataSyncService.SyncProgress) -> Unit = { progress ->
                Log.d(TAG, "Sync progress: ${progress.currentStep} - ${progress.message}")
                progress.itemCount?.let { fetchedCounts[progress.currentStep] = it }
                val snapshot = SyncProgress(
                    dataType = progress.currentStep,
                    percent = if (progress.total > 0) progress.progress * 100 / progress.total else 0,
                    count = progress.progress,
                    message = progress.message,
                    fetchedCounts = fetchedCounts.toMap()
                )
                latestSyncProgress = snapshot
                mainHandler.post {
                    // True when the job is active or when there was no Job in the context. A post
                    // that runs after cancellation is dropped.
                    if (syncJob?.isActive != false) {
                        _syncState.value = SyncState.Syncing(snapshot)
                    }
                }
            }
            
            // Perform sync
            val result = syncService.performInitialSync(provider, progressCallback)
            
            // The service reports failure through its Result rather than by throwing; both
            // branches end the run with a final state.
            result.fold(
                onSuccess = {
                    Log.d(TAG, "Sync completed successfully")
                    _syncState.postValue(SyncState.Success)
                },
                onFailure = { error ->
                    Log.e(TAG, "Sync failed", error)
                    _syncState.postValue(SyncState.Error("Failed to sync data"))
                }
            )
            
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.e(TAG, "Error during sync", e)
            _syncState.postValue(SyncState.Error("Failed to sync data"))
        }
    }
    
    // Activation code flow for adding a provider
    fun addProviderWithActivationAndSync(providerName: String, serverUrl: String, activationCode: String) {
        // Same replace-the-previous-job pattern as the credential flows. Any error handling is
        // left to addProviderWithActivation, since there is no try here.
        operationJob?.cancel()
        operationJob = viewModelScope.launch {
            addProviderWithActivation(providerName, serverUrl, activationCode)
        }
    }
    
    // Activation method for update flow
    fun updateProviderWithActivationAndSync(providerId: String, providerName: String, serverUrl: String, activationCode: String) {
        // The providerId goes last, after the activation code, in this call to
        // updateProviderWithActivation.
        operationJob?.cancel()
        operationJob = viewModelScope.launch {
            updateProviderWithActivation(
                providerName, serverUrl, activationCode, providerId
            )
        }
    }
    
    fun validateInputs(
        providerName: String,
        username: String,
        password: String, 
        serverUrl: String
    ) {
        val isValid = providerName.isNotBlank() &&
                     username.isNotBlank() && 
                     password.isNotBlank() && 
                     serverUrl.isNotBlank() &&
                     (serverUrl.startsWith("http://") || serverUrl.startsWith("https://"))
        
        _isInputValid.value = isValid
    }

    /**
     * Resolves a unique provider name by suffixing a counter if needed.
     * If editingProviderId is provided, that provider is excluded from the collision check.
     */
    internal suspend fun resolveUniqueName(name: String, editingProviderId: String? = null): String {
        // first() reads one current snapshot of the stored providers. Excluding the edited id lets
        // a provider keep its own name on update.
        val existingNames = customProviderDataStore.customProviders
            .first()
            .filter { it.id != editingProviderId }
            .map { it.name }
            .toSet()
        if (name !in existingNames) return name

        // Suffixes start at 2. For name "Home" with "Home" and "Home (2)" taken, the loop moves to
        // 3 and returns "Home (3)".
        var counter = 2
        while ("$name ($counter)" in existingNames) counter++
        return "$name ($counter)"
    }
}
