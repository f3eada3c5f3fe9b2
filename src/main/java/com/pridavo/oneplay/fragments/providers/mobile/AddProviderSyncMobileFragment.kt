/*
 * Runs the last step of adding or editing a provider on mobile and shows its progress. The
 * fragment arguments pick one of four view-model operations: add or update, each with credentials
 * or with an activation code. The activity-scoped view model runs the operation and publishes sync
 * states, and this screen redraws itself for each state. The operation starts once, after the
 * state observer is attached, and Retry runs the same routing again. While authenticating or
 * syncing, Back cancels the pending operation, and on success Done restarts the main screen in a
 * fresh task.
 */
package com.pridavo.oneplay.fragments.providers.mobile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.ui.ProviderSyncStatus
import com.pridavo.oneplay.viewmodels.AddProviderViewModel
import kotlinx.coroutines.launch

class AddProviderSyncMobileFragment : Fragment() {
    
    /**
     * activityViewModels shares this instance with the host activity, so the sync state outlives
     * this fragment's view and a configuration change.
     */
    private val viewModel: AddProviderViewModel by activityViewModels()
    
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var btnDone: Button
    private lateinit var btnBack: Button
    private lateinit var btnRetry: Button
    
    /**
     * Plain field, not saved in the instance state, so it only stops a second start on this same
     * fragment instance. A recreated fragment relies on the savedInstanceState/Idle check instead.
     */
    private var syncStarted = false
    
    companion object {
        /**
         * Builds the credential variant. A null providerId means add and a non-null one means
         * edit. rememberPassword is stored only when non-null, so startSync can tell "not given"
         * apart from false.
         */
        fun newInstance(
            providerId: String? = null,
            providerName: String,
            username: String,
            password: String,
            serverUrl: String,
            rememberPassword: Boolean? = null
        ): AddProviderSyncMobileFragment {
            return AddProviderSyncMobileFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROVIDER_ID, providerId)
                    putString(ARG_PROVIDER_NAME, providerName)
                    putString(ARG_USERNAME, username)
                    putString(ARG_PASSWORD, password)
                    putString(ARG_SERVER_URL, serverUrl)
                    rememberPassword?.let { putBoolean(ARG_REMEMBER_PASSWORD, it) }
                }
            }
        }
        
        /**
         * Activation variant: no username or password is stored, and the presence of
         * ARG_ACTIVATION_CODE is what sends startSync down the activation branch.
         */
        fun newInstanceWithActivation(
            providerId: String? = null,
            providerName: String,
            serverUrl: String,
            activationCode: String
        ): AddProviderSyncMobileFragment {
            return AddProviderSyncMobileFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROVIDER_ID, providerId)
                    putString(ARG_PROVIDER_NAME, providerName)
                    putString(ARG_SERVER_URL, serverUrl)
                    putString(ARG_ACTIVATION_CODE, activationCode)
                }
            }
        }
        
        private const val ARG_PROVIDER_ID = "provider_id"
        private const val ARG_PROVIDER_NAME = "provider_name"
        private const val ARG_USERNAME = "username"
        private const val ARG_PASSWORD = "password"
        private const val ARG_SERVER_URL = "server_url"
        private const val ARG_ACTIVATION_CODE = "activation_code"
        private const val ARG_REMEMBER_PASSWORD = "remember_password"
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_provider_sync_mobile, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Created disabled; the observer enables it only during Authenticating and Syncing. When
        // it fires it cancels, disables itself and re-dispatches Back so the default handling
        // runs. Without the disable step it would catch its own re-dispatch again.
        val backCallback = requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, false) {
            viewModel.cancelPendingOperation()
            isEnabled = false
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        
        tvTitle = view.findViewById(R.id.tv_title)
        tvDescription = view.findViewById(R.id.tv_description)
        progressBar = view.findViewById(R.id.progress_bar)
        btnDone = view.findViewById(R.id.btn_done)
        btnBack = view.findViewById(R.id.btn_back)
        btnRetry = view.findViewById(R.id.btn_retry)
        
        // Check if this is an edit operation
        val isEdit = (arguments?.getString(ARG_PROVIDER_ID)) != null
        
        // Done is only visible and enabled in the Success state (see updateUI).
        btnDone.setOnClickListener {
            requireActivity().setResult(Activity.RESULT_OK)
            // Start the main screen in a fresh task
            val intent = Intent(requireContext(), MainMobileActivity::class.java)
            // NEW_TASK together with CLEAR_TASK discards the current task, so this add-provider
            // flow is no longer on the back stack behind the main screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            requireActivity().finish()
        }
        
        // Back is shown only in Success and Error. The back callback is disabled in those states,
        // so onBackPressed takes the normal path.
        btnBack.setOnClickListener {
            // If sync was successful, return success, otherwise just go back
            if (viewModel.syncState.value is AddProviderViewModel.SyncState.Success) {
                requireActivity().setResult(Activity.RESULT_OK)
            }
            requireActivity().onBackPressed()
        }
        
        btnRetry.setOnClickListener {
            restartSync()
        }
        
        // Observe sync state
        viewModel.syncState.observe(viewLifecycleOwner) { state ->
            backCallback.isEnabled = state is AddProviderViewModel.SyncState.Authenticating ||
                state is AddProviderViewModel.SyncState.Syncing
            // The else branch covers Idle and any other state, leaving the views as last drawn.
            when (state) {
                is AddProviderViewModel.SyncState.Authenticating -> {
                    updateUI(
                        title = "Authenticating...",
                        description = "Connecting to server...",
                        showProgress = true,
                        showDoneButton = false,
                        enableBackButton = false,
                        showRetryButton = false
                    )
                }
                
                is AddProviderViewModel.SyncState.Syncing -> {
                    // Same edit test as above, taken from whether a provider id was passed.
                    val message = if (isEdit) "Updating Provider" else "Syncing Provider Data"
                    val ctx = requireContext()
                    // The status text comes from the state's progress, and the hint follows after
                    // a blank line, for example "<status>\n\n<hint>".
                    val status = ProviderSyncStatus.description(ctx, state.progress)
                    val hint = getString(R.string.sync_large_library_hint)
                    updateUI(
                        title = message,
                        description = "$status\n\n$hint",
                        showProgress = true,
                        showDoneButton = false,
                        enableBackButton = false,
                        showRetryButton = false
                    )
                }
                
                is AddProviderViewModel.SyncState.Success -> {
                    updateUI(
                        title = "Sync Complete!",
                        description = "All content has been successfully synced",
                        showProgress = false,
                        showDoneButton = true,
                        enableBackButton = true,
                        showRetryButton = false
                    )
                }
                
                is AddProviderViewModel.SyncState.Error -> {
                    updateUI(
                        title = "Sync Failed",
                        description = state.message,
                        showProgress = false,
                        showDoneButton = false,
                        enableBackButton = true,
                        showRetryButton = true
                    )
                }
                
                else -> {
                }
            }
        }
        
        // Started once after the observer is attached, not again when the view is recreated while
        // the operation runs or has ended.
        if ((savedInstanceState == null || viewModel.syncState.value is AddProviderViewModel.SyncState.Idle) && !syncStarted) {
            // The condition passes on a first creation (no saved state) or on a restore where the
            // view model is still Idle. A rotation during Syncing gives saved state plus a
            // non-Idle state, so nothing restarts; the observer just redraws the running state.
            // Setting the flag before startSync blocks a repeat on this instance.
            syncStarted = true
            startSync()
        }
    }
    
    /**
     * Missing name, username, password or URL arguments become "". Routing: no activation code
     * plus no id calls addProviderAndSync, and no code plus an id calls updateProviderAndSync. A
     * code with no id calls addProviderWithActivationAndSync, and a code plus an id calls
     * updateProviderWithActivationAndSync.
     */
    private fun startSync() {
        val providerId = arguments?.getString(ARG_PROVIDER_ID)
        val providerName = arguments?.getString(ARG_PROVIDER_NAME) ?: ""
        val username = arguments?.getString(ARG_USERNAME) ?: ""
        val password = arguments?.getString(ARG_PASSWORD) ?: ""
        val serverUrl = arguments?.getString(ARG_SERVER_URL) ?: ""
        val activationCode = arguments?.getString(ARG_ACTIVATION_CODE)
        
        val isActivationCode = activationCode != null
        val isEdit = providerId != null
        
        // Runs in the fragment's lifecycleScope, so the launched coroutine is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch {
            // containsKey is needed because getBoolean returns false for an absent key, which
            // would turn "not given" into an explicit false.
            val rememberPassword = arguments?.let {
                if (it.containsKey(ARG_REMEMBER_PASSWORD)) {
                    it.getBoolean(ARG_REMEMBER_PASSWORD)
                } else {
                    null
                }
            }
            
            if (!isActivationCode) {
                // The repeated providerId null check lets Kotlin smart-cast it to String for the
                // call.
                if (isEdit && providerId != null) {
                    viewModel.updateProviderAndSync(providerId, providerName, username, password, serverUrl, rememberPassword)
                } else {
                    viewModel.addProviderAndSync(providerName, username, password, serverUrl, rememberPassword)
                }
            } else {
                if (isEdit && providerId != null) {
                    // The !! cannot throw here, because this branch is reached only when
                    // activationCode is non-null.
                    viewModel.updateProviderWithActivationAndSync(providerId, providerName, serverUrl, activationCode!!)
                } else {
                    viewModel.addProviderWithActivationAndSync(providerName, serverUrl, activationCode!!)
                }
            }
        }
    }
    
    /**
     * Retry neither checks nor resets syncStarted. It reruns the same routing with the same
     * arguments, and the observer then redraws from the new states.
     */
    private fun restartSync() {
        startSync()
    }
    
    /**
     * Each button is hidden with GONE, which also removes its space from the layout, and is
     * disabled together with it. A hidden button is therefore never also clickable.
     */
    private fun updateUI(
        title: String,
        description: String,
        showProgress: Boolean,
        showDoneButton: Boolean,
        enableBackButton: Boolean,
        showRetryButton: Boolean
    ) {
        tvTitle.text = title
        tvDescription.text = description
        progressBar.visibility = if (showProgress) View.VISIBLE else View.GONE
        btnDone.visibility = if (showDoneButton) View.VISIBLE else View.GONE
        btnDone.isEnabled = showDoneButton
        btnBack.visibility = if (enableBackButton) View.VISIBLE else View.GONE
        btnBack.isEnabled = enableBackButton
        btnRetry.visibility = if (showRetryButton) View.VISIBLE else View.GONE
        btnRetry.isEnabled = showRetryButton
    }
}
