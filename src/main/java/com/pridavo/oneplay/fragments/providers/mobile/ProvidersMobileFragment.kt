/*
 * Shows the user's custom providers in a two-column grid on mobile and routes each card's actions
 * to authenticate, edit or delete. onViewCreated starts three coroutines that collect the view
 * model's load state, its authentication errors and the active provider while the fragment is at
 * least STARTED. A change of active provider, and every onResume, asks the view model to reload
 * providers, and the resulting state reaches the grid through displayProviders. Both error dialogs
 * share isErrorDialogShowing, so only one of them is open at a time.
 */
package com.pridavo.oneplay.fragments.providers.mobile

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.AddProviderMobileActivity
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.databinding.FragmentProvidersMobileBinding
import com.pridavo.oneplay.demo.DemoEntry
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.fragments.providers.ProvidersViewModel
import com.pridavo.oneplay.models.AddProvider
import com.pridavo.oneplay.ui.DeleteProviderDialog
import com.pridavo.oneplay.ui.ErrorDialog
import com.pridavo.oneplay.ui.SpacingItemDecoration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ProvidersMobileFragment : Fragment() {
    
    /**
     * Holds the view binding only between onCreateView and onDestroyView; reading binding outside
     * that window throws a NullPointerException.
     */
    private var _binding: FragmentProvidersMobileBinding? = null
    private val binding get() = _binding!!

    private var activeCustomProvider: CustomProvider? = null
    /**
     * Shared by the load-error and auth-error collectors, and cleared by each dialog's dismiss
     * listener.
     */
    private var isErrorDialogShowing = false

    /**
     * Scoped to this fragment and built with the application-backed AndroidViewModelFactory.
     */
    private val viewModel: ProvidersViewModel by viewModels {
        ViewModelProvider.AndroidViewModelFactory.getInstance(
            this.requireActivity().application
        )
    }

    /**
     * Created with the fragment, before any view exists; the callbacks reach viewModel and
     * requireActivity only when a card is tapped.
     */
    private val appAdapter = AppAdapter(
        onCustomProviderClick = { customProvider ->
            viewModel.authenticateCustomProvider(customProvider) {
                // Restart the activity to reload providers
                try {
                    // After successful authentication, MainMobileActivity starts in a new task
                    // that clears the current one, and this activity then finishes. If
                    // requireActivity throws because the fragment is detached, the catch block
                    // finishes whatever activity is still attached, and does nothing if there is
                    // none.
                    val activity = requireActivity()
                    val intent = Intent(activity, MainMobileActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                    activity.finish()
                } catch (e: Exception) {
                    Log.e("ProvidersMobileFragment", "Error restarting activity after provider switch", e)
                    activity?.finish()
                }
            }
        },
        onEditProviderClick = { customProvider ->
            showEditProviderDialog(customProvider)
        },
        onDeleteProviderClick = { customProvider ->
            showDeleteProviderDialog(customProvider)
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProvidersMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d("ProvidersMobileFragment", "onViewCreated - Mobile providers fragment loaded")

        initializeProviders()
        
        // Add provider button
        binding.fabAddProvider.setOnClickListener {
            showAddProviderDialog()
        }

        // Collect state with lifecycle awareness
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { state ->
                    when (state) {
                        is ProvidersViewModel.State.FailedLoading -> {
                            // On failure the list's visibility is left as it was, so previously
                            // loaded providers stay on screen behind the dialog.
                            binding.progressBar.visibility = View.GONE
                            if (!isErrorDialogShowing) {
                                isErrorDialogShowing = true
                                ErrorDialog(
                                    requireContext(),
                                    "Loading Error",
                                    state.error.message ?: "Failed to load providers"
                                ).apply { setOnDismissListener { isErrorDialogShowing = false } }.show()
                            }
                        }

                        // The list is hidden while loading and shown again by NoProvider or
                        // SuccessLoading.
                        ProvidersViewModel.State.Loading -> {
                            binding.progressBar.visibility = View.VISIBLE
                            binding.rvProviders.visibility = View.GONE
                        }

                        // An empty list is submitted so that stale cards from an earlier load are
                        // cleared.
                        ProvidersViewModel.State.NoProvider -> {
                            binding.progressBar.visibility = View.GONE
                            binding.rvProviders.visibility = View.VISIBLE
                            displayProviders(emptyList())
                        }

                        is ProvidersViewModel.State.SuccessLoading -> {
                            binding.progressBar.visibility = View.GONE
                            binding.rvProviders.visibility = View.VISIBLE
                            displayProviders(state.customProviders)
                        }
                    }
                }
        }

        // Collect auth error
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.authError
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { error ->
                    if (error != null) {
                        // If a dialog is already open, this error is not shown.
                        if (!isErrorDialogShowing) {
                            isErrorDialogShowing = true
                            ErrorDialog(
                                requireContext(),
                                "Authentication Failed",
                                "Authentication failed"
                            ).apply { setOnDismissListener { isErrorDialogShowing = false } }.show()
                        }
                        // Called even when no dialog was shown, so the error is dropped rather
                        // than kept for later display.
                        viewModel.clearAuthError()
                    }
                }
        }

        // Collect active provider
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.activeCustomProvider
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { customProvider ->
                    Log.d("ProvidersMobileFragment", "Active provider changed: ${customProvider?.name}")
                    // Caches the active provider, then reloads on every emission, including the
                    // one received when collection starts.
                    activeCustomProvider = customProvider
                    // Reload providers list to reflect state change
                    viewModel.getProviders()
                }
        }
    }

    override fun onResume() {
        super.onResume()
        
        // Refresh providers list
        viewLifecycleOwner.lifecycleScope.launch {
            // Reads the current active provider once, without waiting for a change, before asking
            // for a reload.
            activeCustomProvider = viewModel.activeCustomProvider.first()
            viewModel.getProviders()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; the collectors launched on viewLifecycleOwner are cancelled
        // along with the view lifecycle.
        _binding = null
    }

    private fun initializeProviders() {
        binding.rvProviders.apply {
            layoutManager = GridLayoutManager(requireContext(), 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Positions outside the list fall to the else branch and take one span.
                        // For the items [P1, P2, AddProvider], P1 and P2 share the first row and
                        // AddProvider fills the second row by itself.
                        return when (appAdapter.items.getOrNull(position)) {
                            is AddProvider -> 2  // Add button spans full width on mobile
                            else -> 1            // Provider cards span 1 column
                        }
                    }
                }
            }
            adapter = appAdapter.apply {
                // Delays restoring the scroll position until the adapter holds items, so a restore
                // is not lost on the empty list shown during loading.
                stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            }
            // The dimension is read in pixels and truncated to an Int before being passed as the
            // spacing.
            addItemDecoration(SpacingItemDecoration(
                requireContext().resources.getDimension(R.dimen.providers_spacing).toInt()
            ))
        }
    }

    private fun displayProviders(customProviders: List<CustomProvider>) {
        val adapterList = buildList<Any> {
            addAll(customProviders.map {
                // apply changes itemType on the provider objects themselves, so the instances held
                // by the view model's state are changed too.
                it.apply { itemType = AppAdapter.Type.CUSTOM_PROVIDER_TV_ITEM }
            })
        }
        appAdapter.submitList(adapterList)
    }

    private fun showAddProviderDialog() {
        val intent = Intent(requireContext(), AddProviderMobileActivity::class.java)
        startActivity(intent)
    }

    private fun showEditProviderDialog(customProvider: CustomProvider) {
        // The demo provider can't be edited; show its info instead.
        if (DemoLibrary.isDemo(customProvider)) {
            DemoEntry.showInfo(requireContext())
            return
        }
        // Opens the same activity used for adding a provider, with EXTRA_IS_EDIT_MODE set and the
        // provider's fields, including its password and activation code, passed as extras.
        val intent = Intent(requireContext(), AddProviderMobileActivity::class.java).apply {
            putExtra("EXTRA_IS_EDIT_MODE", true)
            putExtra("EXTRA_PROVIDER_ID", customProvider.id)
            putExtra("EXTRA_PROVIDER_NAME", customProvider.name)
            putExtra("EXTRA_PROVIDER_DOMAIN", customProvider.domain)
            putExtra("EXTRA_PROVIDER_USERNAME", customProvider.username)
            putExtra("EXTRA_PROVIDER_PASSWORD", customProvider.password)
            putExtra("EXTRA_PROVIDER_ACTIVATION_CODE", customProvider.activationCode)
        }
        startActivity(intent)
    }

    private fun showDeleteProviderDialog(customProvider: CustomProvider) {
        // The callback passed to the dialog deletes the provider by id. It then shows a toast
        // straight after making the request, without waiting for the result; the refreshed list
        // arrives through the state collector.
        DeleteProviderDialog.show(requireContext(), customProvider, {
            viewModel.deleteCustomProvider(customProvider.id)
            Toast.makeText(requireContext(), getString(R.string.toast_provider_deleted), Toast.LENGTH_SHORT).show()
        })
    }
}
