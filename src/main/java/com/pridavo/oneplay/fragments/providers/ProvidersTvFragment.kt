/*
 * Shows the saved streaming servers and lets the user add, edit, remove or connect to them, on
 * both TV and mobile layouts. The view model's load state is collected while the fragment is at
 * least STARTED and passed to displayProviders, which fills the adapter, the header count, the
 * footer text and the D-pad focus targets. Adapter callbacks send connect to authentication and
 * then restart MainTvActivity, send edit to an activity launched with the provider's fields as
 * extras, and send remove to a confirmation dialog. Add and edit activities return through
 * addProviderLauncher, which reloads the list on success. The isErrorDialogShowing flag is shared
 * by the load, auth and dialog-creation error paths so that only one of those dialogs is open at a
 * time, and savedCredentials keeps unsent form input across openings of the in-fragment dialog.
 */
package com.pridavo.oneplay.fragments.providers

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.AddProviderGuidedActivity
import com.pridavo.oneplay.activities.AddProviderMobileActivity
import com.pridavo.oneplay.activities.ProvidersTvActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.adapters.ServersTvAdapter
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.databinding.DialogAddProviderBinding
import com.pridavo.oneplay.databinding.FragmentProvidersTvBinding
import com.pridavo.oneplay.demo.DemoEntry
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.ui.DeleteProviderDialog
import com.pridavo.oneplay.ui.ErrorDialog
import com.pridavo.oneplay.utils.DeviceTypeDetector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Runs either inside ProvidersTvActivity for first-time setup or inside a navigation host. Back
 * handling and the fallback after connecting both check which host it is in.
 */
class ProvidersTvFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView. Outside that window it
     * is null.
     */
    private var _binding: FragmentProvidersTvBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so any
     * delayed callback that touches views must check _binding first, as focusServerList does.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment through viewModels. The instance is created on first access with the
     * application-level AndroidViewModelFactory.
     */
    private val viewModel: ProvidersViewModel by viewModels {
        // requireActivity is called lazily, on first access to viewModel, so the fragment must be
        // attached by then.
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
    }

    // Track if error dialog is already showing to prevent duplicates
    private var isErrorDialogShowing = false

    // Credentials entered in the add dialog, restored when it is reopened
    private val savedCredentials = mutableMapOf<String, String>()

    // true when a built-in domain is set; swaps the domain field for a
    // built-in non-editable domain.
    private val isHardcodedDomainEnabled: Boolean
        get() = "https://server.example:8443".isNotEmpty()

    // Built-in server domain.
    private val hardcodedDomain: String
        get() = "https://server.example:8443"

    // Activity result launcher for adding/editing providers
    private val addProviderLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // Provider added successfully, refresh the list
            Log.d("ProvidersTvFragment", "Provider added/updated successfully, refreshing list")
            // Any other result code, such as a cancelled setup, leaves the list as it is. onResume
            // also reloads when the fragment comes back to the foreground.
            viewModel.getProviders()
        }
    }

    /**
     * Built once as a field initializer, so the adapter outlives each view. initializeProviders
     * reattaches it to every new RecyclerView. Each callback receives the CustomProvider whose
     * tile was acted on.
     */
    private val appAdapter = ServersTvAdapter(
        connect = { customProvider ->
            viewModel.authenticateCustomProvider(customProvider) {
                // Authentication successful, restart activity to ensure clean state
                try {
                    // requireActivity throws if the fragment has been detached by the time
                    // authentication succeeds. The catch below handles that case.
                    val activity = requireActivity()
                    // Builds a fresh launch of the main TV screen for the newly chosen provider.
                    val intent = android.content.Intent(activity, MainTvActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK.
                    // Together they remove every activity in the current task, so MainTvActivity
                    // becomes the only one left.
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK or android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Marks this launch as a provider switch for the receiving activity to check.
                    intent.putExtra("FROM_PROVIDER_SWITCH", true)
                    // Starts the activity before finishing the current one, so the task is never
                    // left without a screen.
                    activity.startActivity(intent)
                    // Ends the host activity so that Back cannot return to the old provider's
                    // screens.
                    activity.finish()
                } catch (e: Exception) {
                    // Logged so the failure can be seen. The fallback below reaches home through
                    // navigation, but only if the fragment is still added.
                    Log.e("ProvidersTvFragment", "Error restarting activity after provider switch", e)
                    // Fallback when the restart throws. It stays inside the current activity and
                    // goes to home through navigation, while the fragment is still attached.
                    if (isAdded) findNavController().navigate(R.id.home)
                }
            }
        },
        edit = { customProvider ->
            showEditProviderDialog(customProvider)
        },
        remove = { customProvider ->
            showDeleteProviderDialog(customProvider)
        }
    )

    /**
     * Inflates without attaching to the container. The container is passed only so the root gets
     * the right layout params.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Assigned before binding is read on the next line, because binding throws while _binding
        // is null.
        _binding = FragmentProvidersTvBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Wires click and key listeners, then the back callback, then the adapter, and only then
     * starts the three collectors. Because of this order, displayProviders always finds the
     * adapter already attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both Add buttons take the same path. Only one is visible at a time, chosen by
        // displayProviders.
        binding.btnAddServer.setOnClickListener {
            showAddProviderDialog()
        }
        // This centred button is the one shown when there are no providers.
        binding.btnEmptyAddServer.setOnClickListener {
            showAddProviderDialog()
        }

        // D-pad down from the header buttons lands focus on the server list (or on
        // the centered Add button when there are no servers).
        listOf(binding.btnAddServer, binding.btnServersBack).forEach { header ->
            header.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Acts only on ACTION_DOWN. The listener still returns true for the matching
                    // key-up, so the framework's own focus search never moves focus for DOWN from
                    // these header buttons.
                    if (event.action == KeyEvent.ACTION_DOWN) focusServerList()
                    // Consumes the key so focus goes only where focusServerList puts it.
                    true
                } else {
                    // Other keys, such as LEFT, RIGHT and CENTER, fall through to default
                    // handling.
                    false
                }
            }
        }

        // The Back button in the header sends its press through the dispatcher, so it reaches the
        // same callback registered below as the hardware Back key.
        binding.btnServersBack.setOnClickListener {
            // Goes through the dispatcher rather than popping navigation directly, so one rule
            // decides what Back means in each host.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // Server manager: surface the manage-servers title.
        if (arguments?.getBoolean(ARG_MANAGE_SERVERS) == true) {
            // The same argument also turns Back into a plain pop of the back stack in the callback
            // below.
            binding.tvProvidersLabel.setText(R.string.servers_manage)
        }

        // Handle back navigation - finish on initial setup, pop back stack in server manager,
        // otherwise show exit dialog
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            // Cases are checked in order. Being hosted in ProvidersTvActivity wins over the
            // manage-servers argument.
            override fun handleOnBackPressed() {
                // If in ProvidersTvActivity (initial setup), finish the activity
                if (activity is ProvidersTvActivity) {
                    // Exit the app without dialog
                    requireActivity().finish()
                } else if (arguments?.getBoolean(ARG_MANAGE_SERVERS) == true) {
                    // In manage-servers mode, Back returns to the previous destination without
                    // asking for confirmation.
                    findNavController().popBackStack()
                } else {
                    // In any other case, Back asks the user before closing the app.
                    showExitConfirmationDialog()
                }
            }
        }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and is
        // not added a second time when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)

        // Attaches the adapter before any state is collected. Otherwise submitList could run while
        // the RecyclerView has no adapter.
        initializeProviders()

        // Launched on the view's lifecycle scope, so collection is cancelled along with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            // flowWithLifecycle stops collecting when the fragment drops below STARTED and starts
            // again when it returns to STARTED.
            viewModel.state
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { state ->
                    when (state) {
                        // Loading shows the overlay with the spinner and hides the retry group.
                        ProvidersViewModel.State.Loading -> {
                            // The overlay root stays visible through Loading and FailedLoading. It
                            // is hidden only when a load finishes.
                            binding.isLoading.root.isVisible = true
                            binding.isLoading.pbIsLoading.isVisible = true
                            // Hides any retry controls left from an earlier failure.
                            binding.isLoading.gIsLoadingRetry.isVisible = false
                        }
                        is ProvidersViewModel.State.NoProvider -> {
                            // displayProviders runs right after this and sets the list to
                            // INVISIBLE for an empty list. The list therefore keeps its layout
                            // space but shows nothing, while the empty-state views appear.
                            binding.rvProviders.isVisible = true
                            binding.isLoading.root.isVisible = false
                            // An empty list is passed through the same path as real data, so the
                            // empty-state text, buttons and focus are set up in one place.
                            displayProviders(emptyList())
                        }
                        is ProvidersViewModel.State.SuccessLoading -> {
                            // The list is submitted before the overlay is hidden.
                            displayProviders(state.customProviders)
                            // Hiding the overlay reveals the list that displayProviders has just
                            // filled.
                            binding.isLoading.root.isVisible = false
                        }
                        is ProvidersViewModel.State.FailedLoading -> {
                            // Show error dialog only if not already showing
                            if (!isErrorDialogShowing) {
                                // The flag is set before show(). A second FailedLoading that
                                // arrives while the dialog is open is then skipped, and the retry
                                // controls below are still updated.
                                isErrorDialogShowing = true
                                // The message is the error's own text, or a fixed fallback when
                                // that text is null.
                                val errorDialog = ErrorDialog(
                                    context = requireContext(),
                                    title = "Loading Error",
                                    message = state.error.message ?: "Failed to load providers"
                                )
                                // Clearing the flag on dismiss lets the next failure, of any of
                                // the three kinds that share the flag, open a dialog again.
                                errorDialog.setOnDismissListener {
                                    isErrorDialogShowing = false
                                }
                                // Shown on the fragment's context, so the dialog exists only while
                                // the fragment is attached.
                                errorDialog.show()
                            }

                            // The overlay stays up. The spinner is replaced by the retry group.
                            binding.isLoading.pbIsLoading.isVisible = false
                            binding.isLoading.gIsLoadingRetry.isVisible = true
                            // The listener is set again on every failure. Retry only asks the view
                            // model to reload, and the next Loading emission switches the overlay
                            // back to the spinner.
                            binding.isLoading.btnIsLoadingRetry.setOnClickListener {
                                viewModel.getProviders()
                            }
                            // Hides the list so stale tiles don't show behind the retry controls.
                            binding.rvProviders.isVisible = false
                        }
                    }
                }
        }

        // Observe auth errors and show user-friendly message
        viewLifecycleOwner.lifecycleScope.launch {
            // A null value means there is no pending auth error. Null emissions are ignored.
            viewModel.authError
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { errorMessage ->
                    if (errorMessage != null) {
                        // Uses the same flag as the load errors, so an open loading-error dialog
                        // suppresses this one.
                        if (!isErrorDialogShowing) {
                            isErrorDialogShowing = true
                            // Built with the fragment's context, like the other error dialogs.
                            val errorDialog = ErrorDialog(
                                context = requireContext(),
                                title = "Authentication Failed",
                                message = "Authentication failed"
                            )
                            // Clears the shared flag when this dialog closes.
                            errorDialog.setOnDismissListener {
                                isErrorDialogShowing = false
                            }
                            errorDialog.show()
                        }
                        // Called even when the dialog was suppressed, so each error is consumed
                        // once and is not shown again later.
                        viewModel.clearAuthError()
                    }
                }
        }

        // Observe active provider changes and refresh list
        viewLifecycleOwner.lifecycleScope.launch {
            // Each time the active provider changes, the value is cached and the list is reloaded
            // so the active marker moves to the right tile.
            viewModel.activeCustomProvider
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { activeProvider ->
                    Log.d("ProvidersTvFragment", "Active provider changed: ${activeProvider?.name} (${activeProvider?.id})")
                    // Stores the latest value in the field declared after onDestroyView.
                    activeCustomProvider = activeProvider
                    // Force refresh the providers list to update active indicators
                    viewModel.getProviders()
                }
        }
    }

    /**
     * Runs on every return to the foreground, including the return from the add and edit
     * activities.
     */
    override fun onResume() {
        // The superclass call comes first, as the fragment lifecycle requires.
        super.onResume()
        // Get the current active provider directly from the ViewModel
        viewLifecycleOwner.lifecycleScope.launch {
            // first() suspends until the flow gives one value, then stops collecting. This is a
            // one-shot read, separate from the ongoing collector started in onViewCreated.
            val currentActiveProvider = viewModel.activeCustomProvider.first()
            // Logs the provider read on resume.
            Log.d("ProvidersTvFragment", "onResume - currentActiveProvider: ${currentActiveProvider?.name} (${currentActiveProvider?.id})")
            // Caches the value read on resume, then asks for a reload.
            activeCustomProvider = currentActiveProvider
            // Force refresh so the active indicators match
            viewModel.getProviders()
        }
    }

    /**
     * Tears down view references once the view is gone.
     */
    override fun onDestroyView() {
        // The superclass call runs before the binding is dropped.
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy can be collected while the fragment
        // instance itself is kept.
        _binding = null
    }

    /**
     * Holds the most recent active provider. It is written by the active-provider collector and by
     * onResume.
     */
    private var activeCustomProvider: CustomProvider? = null

    /**
     * Connects the shared adapter to the newly created RecyclerView and turns off change
     * animations, so reloads that only move the active marker don't animate.
     */
    private fun initializeProviders() {
        // Applies the adapter settings to the current view's list.
        binding.rvProviders.apply {
            // PREVENT_WHEN_EMPTY makes the RecyclerView hold back any saved scroll state until the
            // adapter has at least one item. An early empty submit therefore does not throw the
            // position away.
            appAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            // Reattaches the field-level adapter. The line after this sets the item animator to
            // null.
            adapter = appAdapter
        }
        // Disable the default item animator
        binding.rvProviders.itemAnimator = null
    }

    /**
     * Move focus into the server list. Falls back to the centred Add button when there
     * are no servers.
     */
    private fun focusServerList() {
        // With nothing in the adapter there is no tile to focus, so the centred empty-state Add
        // button takes focus.
        if (appAdapter.itemCount == 0) {
            // Requests focus on the centred Add button.
            binding.btnEmptyAddServer.requestFocus()
            // Returns so the list code below runs only when there are items.
            return
        }
        // Keeps a local reference, so the posted block does not read binding after the view is
        // destroyed.
        val rv = binding.rvProviders
        // Scrolls to the top so a view holder exists for position 0 after the next layout pass.
        rv.scrollToPosition(0)
        // Posts the focus request because the view holder for position 0 may not exist until
        // layout has run after the scroll.
        rv.post {
            // The view may have been destroyed between the post and its run. In that case nothing
            // is focused.
            if (_binding == null) return@post
            // If position 0 still has no view holder, the chain yields null and focus stays where
            // it was.
            rv.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    /**
     * Refreshes the list and every header, footer and empty-state view from a single list of
     * providers. Both NoProvider and SuccessLoading use it.
     */
    private fun displayProviders(providers: List<CustomProvider>) {
        // Hands the new list to the adapter before the visibility of the surrounding views is
        // updated.
        appAdapter.submitList(providers)

        // Server-manager header + footer copy and state.
        binding.tvServersCount.text =
            resources.getQuantityString(R.plurals.servers_saved_count, providers.size, providers.size)
        // Uses the plural resource with providers.size as both the quantity and the format
        // argument. For example, 1 picks the singular form and 3 picks the plural form filled with
        // 3. The count is hidden when the list is empty.
        binding.tvServersCount.isVisible = providers.isNotEmpty()
        // The empty-state text is shown only when there are no providers.
        binding.tvServersEmpty.isVisible = providers.isEmpty()
        // The header Add button is hidden when the list is empty, because the centred empty-state
        // Add button takes its place.
        binding.btnAddServer.isVisible = providers.isNotEmpty()

        // D-pad wiring. Header's DOWN is intercepted in onViewCreated (-> focusServerList);
        // here we keep UP + the empty state's Add button reachable.
        binding.btnServersBack.nextFocusRightId =
            if (providers.isEmpty()) R.id.btn_empty_add_server else R.id.btn_add_server
        // Up from the empty-state Add button always goes to the Back button. Right from Back, set
        // just above, goes to whichever Add button is showing.
        binding.btnEmptyAddServer.nextFocusUpId = R.id.btn_servers_back

        // Grid is only visible when there are servers.
        binding.rvProviders.visibility = if (providers.isEmpty()) View.INVISIBLE else View.VISIBLE

        // Privacy / remote-management note under the server list.
        binding.tvServersFooter.setText(
            if (providers.isEmpty()) R.string.servers_tv_private else R.string.servers_tv_remote_hint
        )

        // Focus: land the cursor on the Add button rather than the first tile. Guarded so a
        // refresh doesn't steal focus from whatever the user is on.
        if (!binding.root.hasFocus()) {
            // Runs only when nothing inside the root already has focus. The first load lands on an
            // Add button, and later reloads, such as the ones that move the active marker, leave
            // the user's focus alone.
            val focusTarget = if (providers.isEmpty()) binding.btnEmptyAddServer else binding.btnAddServer
            // Gives focus to whichever Add button is currently visible.
            focusTarget.requestFocus()
        }
    }

    /**
     * Despite its name, it opens a separate activity, not a dialog. The launcher's result callback
     * reloads the list when that activity returns RESULT_OK.
     */
    private fun showAddProviderDialog() {
        // Launch phone add-provider activity for mobile devices
        val intent = if (DeviceTypeDetector.isMobile(requireContext())) {
            // The mobile setup screen is used when the device detector reports a mobile device.
            android.content.Intent(requireContext(), AddProviderMobileActivity::class.java)
        } else {
            // Launch guided setup for TV devices
            android.content.Intent(requireContext(), AddProviderGuidedActivity::class.java)
        }
        // Launching through the registered launcher is what routes the result back to the refresh
        // callback.
        addProviderLauncher.launch(intent)
    }

    /**
     * Opens the same setup activity as adding, in edit mode with the provider's stored values. The
     * demo entry is handled before any intent is built.
     */
    private fun showEditProviderDialog(customProvider: CustomProvider) {
        // Built-in demo server -- not a real provider, so editing is refused and the
        // demo info is shown instead of opening the setup wizard.
        if (DemoLibrary.isDemo(customProvider)) {
            // Demo entries show information in place of the setup flow.
            DemoEntry.showInfo(requireContext())
            // Returns before any intent is built for the demo entry.
            return
        }

        // Launch edit activity for mobile devices
        val editActivityClass = if (DeviceTypeDetector.isMobile(requireContext())) {
            // The edit screen follows the same device split as adding.
            AddProviderMobileActivity::class.java
        } else {
            // Launch guided setup(TV) for editing
            AddProviderGuidedActivity::class.java
        }

        // Each stored field goes in as an extra, so the setup activity can pre-fill its form.
        val intent = android.content.Intent(requireContext(), editActivityClass).apply {
            // The id tells the setup activity which stored provider to update.
            putExtra("EXTRA_PROVIDER_ID", customProvider.id)
            // Pre-fills the provider name.
            putExtra("EXTRA_PROVIDER_NAME", customProvider.name)
            // Pre-fills the username.
            putExtra("EXTRA_PROVIDER_USERNAME", customProvider.username)
            // The stored password is passed as an intent extra, so the edit form can show it.
            putExtra("EXTRA_PROVIDER_PASSWORD", customProvider.password)
            // The stored domain is passed as given, whatever the built-in domain setting is.
            putExtra("EXTRA_PROVIDER_DOMAIN", customProvider.domain)
            // The activation code may be null for providers added with credentials.
            putExtra("EXTRA_PROVIDER_ACTIVATION_CODE", customProvider.activationCode)
            // Tells the setup activity to edit the provider, not create a new one.
            putExtra("EXTRA_IS_EDIT_MODE", true)
        }
        // Uses the same launcher, so a successful edit also reloads the list.
        addProviderLauncher.launch(intent)
    }

    // In-fragment add/edit provider dialog
    @Suppress("DEPRECATION")
    private fun showProviderDialog(existingProvider: CustomProvider? = null) {
        // Everything that builds the dialog is inside the try. If any view lookup or inflate
        // fails, the generic Dialog Error is shown and no partial dialog is opened.
        try {
            // Inflates with the fragment's layoutInflater, so the dialog's views use the
            // fragment's theme.
            val dialogBinding = DialogAddProviderBinding.inflate(layoutInflater)
            // Builds an AlertDialog around the custom view. Cancel, Reset and Add are the layout's
            // own buttons, not AlertDialog buttons.
            val dialog = AlertDialog.Builder(requireContext())
                .setView(dialogBinding.root)
                .create()

            // A transparent window background lets the layout's own background and shape show
            // without the default dialog frame.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            // Setup tabs
            dialogBinding.tabLayout.addTab(
                dialogBinding.tabLayout.newTab().setText(getString(R.string.tab_credentials))
            )
            // Tabs are added in a fixed order: position 0 is credentials and position 1 is the
            // activation code. Every when on selectedTabPosition depends on this order.
            dialogBinding.tabLayout.addTab(
                dialogBinding.tabLayout.newTab().setText(getString(R.string.tab_activation_code))
            )

            // Inflate both tab layouts
            val credentialsTab = layoutInflater.inflate(R.layout.tab_provider_credentials, null)
            // Both tab views are inflated once with no parent and then swapped in and out. Text
            // typed on one tab survives switching to the other.
            val activationTab = layoutInflater.inflate(R.layout.tab_provider_activation, null)

            // Create a container to hold the selected tab
            val container = FrameLayout(requireContext()).apply {
                // The container takes the ViewPager's layout params and is inserted at the
                // ViewPager's index in the same parent, so it fills the slot the layout reserves
                // for the pager. The tab views are shown in this container.
                layoutParams = dialogBinding.viewPager.layoutParams
            }
            // Looks up where the ViewPager sits in its parent, so the container can be placed at
            // that same index.
            val viewPagerIndex = (dialogBinding.viewPager.parent as ViewGroup).indexOfChild(dialogBinding.viewPager)
            (dialogBinding.viewPager.parent as ViewGroup).addView(container, viewPagerIndex)

            // Add credentials tab initially
            container.addView(credentialsTab)

            // Setup credentials tab views for D-pad navigation
            val etProviderName = credentialsTab.findViewById<android.widget.EditText>(R.id.et_provider_name)
            // findViewById is looked up on the credentials view itself, because it is not inside
            // dialogBinding's hierarchy until it is added to the container.
            val etUsername = credentialsTab.findViewById<android.widget.EditText>(R.id.et_provider_username)
            // Looks up the password field on the credentials view.
            val etPassword = credentialsTab.findViewById<android.widget.EditText>(R.id.et_provider_password)
            // Looks up the domain field on the credentials view.
            val etDomain = credentialsTab.findViewById<android.widget.EditText>(R.id.et_provider_domain)
            // Looks up the toggle, which can be null if the credentials layout lacks this id. The
            // safe calls further down then skip the toggle.
            val btnTogglePassword = credentialsTab.findViewById<android.widget.ImageButton>(R.id.btn_toggle_password)
            // Reset belongs to the dialog layout, not to a tab, so one button serves both tabs.
            val btnReset = dialogBinding.btnReset

            // Setup activation tab views for D-pad navigation
            val etDomainActivation = activationTab.findViewById<android.widget.EditText>(R.id.et_provider_domain_activation)
            // Looks up the activation-code field on the activation view.
            val etActivationCode = activationTab.findViewById<android.widget.EditText>(R.id.et_activation_code)

            // Pre-fill the built-in domain, before any tab reads these fields
            if (isHardcodedDomainEnabled) {
                // With a built-in domain, the name field is hidden and filled from
                // BrandedProviderLogin.providerName. When adding, the existing provider's name is
                // passed as null.
                etProviderName.isVisible = false
                // For an existing provider this value is replaced further down, when the form is
                // pre-filled with the provider's own name.
                etProviderName.setText(
                    com.pridavo.oneplay.utils.BrandedProviderLogin
                        .providerName(existingProvider?.name)
                )
                // The domain fields on both tabs are hidden but still filled, so they hold the
                // built-in domain wherever they are read.
                etDomain.isVisible = false
                // Fills the hidden credentials domain field with the built-in domain.
                etDomain.setText(hardcodedDomain)
                // Hides the activation tab's domain field as well.
                etDomainActivation.isVisible = false
                // Fills the hidden activation domain field with the built-in domain.
                etDomainActivation.setText(hardcodedDomain)
            } else {
                // Without a built-in domain, both domain fields are shown and left for the user to
                // fill.
                etDomain.isVisible = true
                // Also shows the domain field on the activation tab.
                etDomainActivation.isVisible = true
            }

            // Set dialog title
            dialogBinding.tvDialogTitle.text = if (existingProvider != null) "Edit Provider" else "Add Custom Provider"

            // Handle tab selection - init first to detect device type
            val isMobile = DeviceTypeDetector.isMobile(requireContext())

            // Selecting a tab clears the container and adds the chosen tab's view. On TV it also
            // moves focus to the first editable field of that tab.
            dialogBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // tab can be null, and then the when below matches nothing and the container stays
                // empty.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Clears the container before the new tab view is added.
                    container.removeAllViews()
                    // Branches on the selected tab's position, 0 or 1.
                    when (tab?.position) {
                        // Credentials tab.
                        0 -> {
                            // addView throws IllegalStateException if the child already has a
                            // parent. The view is detached from any parent first.
                            credentialsTab.parent?.let { (it as? ViewGroup)?.removeView(credentialsTab) }
                            // Shows the credentials view in the container.
                            container.addView(credentialsTab)
                            // Focus is moved only on non-mobile devices. On touch devices, focus
                            // does not follow tab changes.
                            if (!DeviceTypeDetector.isMobile(requireContext())) {
                                if (isHardcodedDomainEnabled) {
                                    // With the name field hidden, username is the first field the
                                    // user can type in.
                                    etUsername.requestFocus()
                                } else {
                                    // Otherwise the name field is the first.
                                    etProviderName.requestFocus()
                                }
                                // Puts the cursor after any existing text. For example, "abc" gets
                                // selection 3, and an empty or null text gets 0.
                                etProviderName.setSelection(etProviderName.text?.length ?: 0)
                            }
                            // Both tabs share one Add button, and the button text depends only on
                            // edit versus add.
                            dialogBinding.btnAdd.text = if (existingProvider != null) "Update" else "Add Provider"
                        }
                        // Activation tab.
                        1 -> {
                            // Detaches the activation view from any parent before it is added, for
                            // the same reason as the credentials view.
                            activationTab.parent?.let { (it as? ViewGroup)?.removeView(activationTab) }
                            // Shows the activation view in the container.
                            container.addView(activationTab)
                            // Focus moves on TV only.
                            if (!DeviceTypeDetector.isMobile(requireContext())) {
                                // Focus goes to the activation domain field, even when that field
                                // is hidden.
                                etDomainActivation.requestFocus()
                                // Puts the cursor at the end of the domain text.
                                etDomainActivation.setSelection(etDomainActivation.text?.length ?: 0)
                            }
                            // Uses the same button text rule as the credentials tab.
                            dialogBinding.btnAdd.text = if (existingProvider != null) "Update" else "Add Provider"
                        }
                    }
                }

                // Reselection does nothing, so the container is left as it is.
                override fun onTabReselected(tab: TabLayout.Tab?) {}
                // Unselection needs no handling, because onTabSelected clears the container.
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            })

            // Add focus listener for tab Content
            dialogBinding.tabLayout.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // When the tab strip itself gets focus, it makes sure the container holds the
                    // selected tab's view, in case the container was emptied or holds the other
                    // view.
                    android.util.Log.d("ProvidersTvFragment", "Tab layout got focus")
                    // Show the currently selected tab
                    when (dialogBinding.tabLayout.selectedTabPosition) {
                        // Handles the credentials tab.
                        0 -> {
                            // Replaces the container content only if it is empty or shows another
                            // view. This avoids removing and re-adding a view that is already in
                            // place.
                            if (container.childCount == 0 || container.getChildAt(0) != credentialsTab) {
                                // Clears the container before adding the credentials view.
                                container.removeAllViews()
                                // Puts the credentials view back in the container.
                                container.addView(credentialsTab)
                            }
                        }
                        // Handles the activation tab.
                        1 -> {
                            // Replaces the activation content only when it is missing.
                            if (container.childCount == 0 || container.getChildAt(0) != activationTab) {
                                // Clears the container before adding the activation view.
                                container.removeAllViews()
                                // Puts the activation view back in the container.
                                container.addView(activationTab)
                            }
                        }
                    }
                }
            }

            // Add focus listener for first input to verify it's working
            etProviderName.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Only logs. It changes no state.
                    android.util.Log.d("ProvidersTvFragment", "Name field got focus")
                }
            }

            // Make the tab layout focusable on Android TV so the first tab is
            // reachable. Touch devices skip this.
            etProviderName.nextFocusUpId = dialogBinding.tabLayout.id
            // The tab strip is made focusable only on non-mobile devices, so D-pad Up from the
            // name field can reach the tabs.
            if (!DeviceTypeDetector.isMobile(requireContext())) {
                // Makes the tab strip focusable for the D-pad.
                dialogBinding.tabLayout.isFocusable = true
                // Also lets the tab strip take focus in touch mode.
                dialogBinding.tabLayout.isFocusableInTouchMode = true
            }

            // Setup D-pad navigation for credentials tab
            setupDpadNavigation(etProviderName, etUsername, etPassword, etDomain,
                dialogBinding.btnAdd, dialogBinding.tabLayout, !isHardcodedDomainEnabled)

            // Sets the Down and Up key listeners for the activation tab. Calling it again replaces
            // each field's single key listener with an identical one.
            setupActivationDpadNavigation(etDomainActivation, etActivationCode, dialogBinding.btnAdd)

            // Setup activation tab D-pad navigation
            setupActivationDpadNavigation(etDomainActivation, etActivationCode, dialogBinding.btnAdd)

            // Setup password visibility toggle
            var isPasswordVisible = false
            // Toggles between a masked and a visible password. A local var captured by the
            // listener keeps the current state for the life of the dialog.
            btnTogglePassword?.setOnClickListener {
                // Any failure while switching is logged and the dialog stays open.
                try {
                    // Flips the captured state before it is applied.
                    isPasswordVisible = !isPasswordVisible
                    // Applies the new state to the password field.
                    if (isPasswordVisible) {
                        // Show password
                        etPassword.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the characters while
                                // keeping password-style input behaviour.
                                android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        // Updates the toggle's icon.
                        btnTogglePassword.setImageResource(android.R.drawable.ic_menu_view)
                    } else {
                        // Hide password
                        etPassword.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                                // TYPE_TEXT_VARIATION_PASSWORD masks the characters again.
                                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                        // Updates the toggle's icon.
                        btnTogglePassword.setImageResource(android.R.drawable.ic_menu_view)
                    }
                    // Keep cursor at end
                    etPassword.setSelection(etPassword.text?.length ?: 0)
                } catch (e: Exception) {
                    // Logs the error and goes on.
                    android.util.Log.e("ProvidersTvFragment", "Error toggling password visibility", e)
                }
            }

            // Apply mobile-specific focus settings
            if (isMobile) {
                // Remove focus from D-pad navigation on mobile
                btnTogglePassword?.isFocusable = false
                // On mobile, these controls are taken out of the focus order. Touch clicks still
                // reach their listeners.
                btnTogglePassword?.isFocusableInTouchMode = false
                // Removes Cancel from the focus order.
                dialogBinding.btnCancel.isFocusable = false
                // Removes Cancel from the focus order in touch mode too.
                dialogBinding.btnCancel.isFocusableInTouchMode = false
                // Removes Reset from the focus order.
                dialogBinding.btnReset.isFocusable = false
                // Removes Reset from the focus order in touch mode too.
                dialogBinding.btnReset.isFocusableInTouchMode = false
                // Removes Add from the focus order.
                dialogBinding.btnAdd.isFocusable = false
                // Removes Add from the focus order in touch mode too.
                dialogBinding.btnAdd.isFocusableInTouchMode = false
            } else {
                // Ensure focusable on TV devices
                btnTogglePassword?.isFocusable = true
                // On TV, every control must be focusable, because the D-pad is the only way to
                // reach it.
                btnTogglePassword?.isFocusableInTouchMode = true
                // Makes Cancel focusable.
                dialogBinding.btnCancel.isFocusable = true
                // Makes Cancel focusable in touch mode too.
                dialogBinding.btnCancel.isFocusableInTouchMode = true
                // Makes Reset focusable.
                dialogBinding.btnReset.isFocusable = true
                // Makes Reset focusable in touch mode too.
                dialogBinding.btnReset.isFocusableInTouchMode = true
                // Makes Add focusable.
                dialogBinding.btnAdd.isFocusable = true
                // Makes Add focusable in touch mode too.
                dialogBinding.btnAdd.isFocusableInTouchMode = true
            }

            // Pre-fill with existing data (credentials tab for custom providers)
            if (existingProvider != null) {
                // When editing, this replaces the branded name set earlier with the provider's
                // stored name.
                etProviderName.setText(existingProvider.name)
                // Pre-fills the stored username.
                etUsername.setText(existingProvider.username)
                // Pre-fills the stored password.
                etPassword.setText(existingProvider.password)
                // Domain is hardcoded when a built-in domain is set
                if (isHardcodedDomainEnabled) {
                    // With a built-in domain, the stored domain is ignored and the built-in one is
                    // shown.
                    etDomain.setText(hardcodedDomain)
                } else {
                    // Otherwise the stored domain is shown.
                    etDomain.setText(existingProvider.domain)
                }
                // Also prefill activation tab if available
                if (isHardcodedDomainEnabled) {
                    // The activation tab follows the same domain rule.
                    etDomainActivation.setText(hardcodedDomain)
                } else {
                    // Shows the stored domain on the activation tab.
                    etDomainActivation.setText(existingProvider.domain)
                }
                // A null activation code becomes an empty field.
                etActivationCode.setText(existingProvider.activationCode ?: "")
            } else {
                // For new providers, restore previously entered credentials
                savedCredentials["name"]?.let { etProviderName.setText(it) }
                // Only keys that were saved before are restored. A missing key leaves the field as
                // inflated or pre-filled.
                savedCredentials["username"]?.let { etUsername.setText(it) }
                // Restores the saved password, if one was saved.
                savedCredentials["password"]?.let { etPassword.setText(it) }
                // Domain is hardcoded when a built-in domain is set
                if (isHardcodedDomainEnabled) {
                    // With a built-in domain, any saved domain is ignored.
                    etDomain.setText(hardcodedDomain)
                } else {
                    // Otherwise the saved domain is restored, if one was saved.
                    savedCredentials["domain"]?.let { etDomain.setText(it) }
                }
                // Restore activation tab credentials
                if (isHardcodedDomainEnabled) {
                    // The activation tab follows the same rule.
                    etDomainActivation.setText(hardcodedDomain)
                } else {
                    // Restores the activation tab's own saved domain, kept under a separate key.
                    savedCredentials["domain_activation"]?.let { etDomainActivation.setText(it) }
                }
                // Restores the saved activation code.
                savedCredentials["activation_code"]?.let { etActivationCode.setText(it) }
            }

            // Reset button click listener
            btnReset.setOnClickListener {
                // Reset works only on the fields of the selected tab. When editing, it restores
                // the stored values. When adding, it clears the fields.
                when (dialogBinding.tabLayout.selectedTabPosition) {
                    // Credentials tab.
                    0 -> {
                        // Credentials tab
                        if (existingProvider != null) {
                            // Restores the stored name.
                            etProviderName.setText(existingProvider.name)
                            // Restores the stored username.
                            etUsername.setText(existingProvider.username)
                            // Restores the stored password.
                            etPassword.setText(existingProvider.password)
                            // Domain is hardcoded when a built-in domain is set
                            if (isHardcodedDomainEnabled) {
                                // Keeps the built-in domain.
                                etDomain.setText(hardcodedDomain)
                            } else {
                                // Restores the stored domain.
                                etDomain.setText(existingProvider.domain)
                            }
                        } else {
                            // For a new provider, the fields are cleared.
                            etProviderName.setText("")
                            // Clears the username.
                            etUsername.setText("")
                            // Clears the password.
                            etPassword.setText("")
                            // With a built-in domain, the domain field is refilled rather than
                            // cleared.
                            if (isHardcodedDomainEnabled) {
                                // Refills the built-in domain.
                                etDomain.setText(hardcodedDomain)
                            } else {
                                // Clears the domain.
                                etDomain.setText("")
                            }
                            // Also clear saved credentials
                            savedCredentials.clear()
                        }
                        // Focus on appropriate field
                        if (isHardcodedDomainEnabled) {
                            // Focus goes to the first field the user can type in.
                            etUsername.requestFocus()
                        } else {
                            // Or to the name field, when it is visible.
                            etProviderName.requestFocus()
                        }
                        // Puts the cursor at the end of the name text.
                        etProviderName.setSelection(etProviderName.text?.length ?: 0)
                    }
                    // Activation tab.
                    1 -> {
                        // Activation tab
                        if (existingProvider != null) {
                            // Domain is hardcoded when a built-in domain is set
                            if (isHardcodedDomainEnabled) {
                                // Keeps the built-in domain on the activation tab.
                                etDomainActivation.setText(hardcodedDomain)
                            } else {
                                // Restores the stored domain on the activation tab.
                                etDomainActivation.setText(existingProvider.domain)
                            }
                            // A null stored code becomes empty.
                            etActivationCode.setText(existingProvider.activationCode ?: "")
                        } else {
                            // Domain is hardcoded when a built-in domain is set
                            if (isHardcodedDomainEnabled) {
                                // Keeps the built-in domain when adding.
                                etDomainActivation.setText(hardcodedDomain)
                            } else {
                                // Clears the activation domain when adding.
                                etDomainActivation.setText("")
                            }
                            // Clears the activation code.
                            etActivationCode.setText("")
                        }
                        // Focus appropriate field (skip domain if hardcoded)
                        if (isHardcodedDomainEnabled) {
                            // With the domain hidden, the code field is the only field the user
                            // can type in.
                            etActivationCode.requestFocus()
                                        // Puts the cursor at the end of the code text.
                                        etActivationCode.setSelection(etActivationCode.text?.length ?: 0)
                        } else {
                            // Otherwise focus starts at the visible domain field.
                            etDomainActivation.requestFocus()
                                        // Puts the cursor at the end of the domain text.
                                        etDomainActivation.setSelection(etDomainActivation.text?.length ?: 0)
                        }
                    }
                }
                // Focus the credentials fields after any reset
                if (isHardcodedDomainEnabled) {
                    // Runs after the per-tab branch, whichever tab was reset.
                    etUsername.requestFocus()
                } else {
                    // Otherwise focuses the name field.
                    etProviderName.requestFocus()
                }
                // Puts the cursor at the end of the name text.
                etProviderName.setSelection(etProviderName.text?.length ?: 0)
            }

            // Uses a different label when editing.
            btnReset.text = if (existingProvider != null) "Reset to Original" else "Reset"
            // Ensure Reset button is properly accessible
            btnReset.nextFocusUpId = R.id.et_provider_domain
            // Fixes Reset's vertical neighbours by id. These ids are resolved against views that
            // are attached at the time focus moves.
            btnReset.nextFocusDownId = R.id.btn_add

            // Ensure consistent navigation for both tabs
            etDomain.nextFocusDownId = R.id.btn_add
            // Up from Add goes to the credentials domain field by id.
            dialogBinding.btnAdd.nextFocusUpId = R.id.et_provider_domain

            // Handle Cancel button click - set up navigation to Reset button
            dialogBinding.btnCancel.nextFocusRightId = R.id.btn_reset
            // The listener consumes only LEFT key-downs. Everything else, including the key-up,
            // falls through to default handling.
            dialogBinding.btnCancel.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Matches the key code.
                    when (keyCode) {
                        // LEFT is consumed, so focus stays on Cancel, the leftmost control.
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // D-pad left from Cancel - do nothing (leftmost element)
                            true
                        }
                        else -> false
                    }
                } else false
            }
            // For a new provider, the selected tab's fields are saved before closing. The dismiss
            // listener saves them again with the same values.
            dialogBinding.btnCancel.setOnClickListener {
                // Save credentials before closing
                if (existingProvider == null) {
                    // Only the selected tab's fields are saved.
                    when (dialogBinding.tabLayout.selectedTabPosition) {
                        // Saves the credentials tab.
                        0 -> saveCurrentCredentials(etProviderName, etUsername, etPassword, etDomain)
                        // Saves the activation tab.
                        1 -> saveCurrentActivationCredentials(etDomainActivation, etActivationCode)
                    }
                }
                // Closes the dialog. The dismiss listener runs after this.
                dialog.dismiss()
            }

            // Handle Add button click
            dialogBinding.btnAdd.text = if (existingProvider != null) "Update" else "Add Provider"
            // Validates the selected tab's fields, disables the buttons while the view model
            // works, and either dismisses on success or restores the buttons and shows an error.
            dialogBinding.btnAdd.setOnClickListener {
                // Reads which tab is active when Add is pressed.
                val selectedTab = dialogBinding.tabLayout.selectedTabPosition
                // selectedTabPosition is -1 when no tab is selected. Any value other than 0 or 1
                // does nothing.
                if (selectedTab != 0 && selectedTab != 1) return@setOnClickListener
                // Position 1 means the activation tab.
                val isActivationTab = selectedTab == 1

                // Activation and credentials call different view model methods.
                if (isActivationTab) {
                    // Handle activation code addition
                    val domain = if (isHardcodedDomainEnabled) hardcodedDomain else etDomainActivation.text.toString().trim()
                    // Surrounding whitespace is trimmed. A code made only of spaces counts as
                    // empty.
                    val activationCode = etActivationCode.text.toString().trim()

                    // The code is always required, and the domain only when it is editable. For
                    // example, an empty code shows the toast and sends nothing.
                    if (activationCode.isEmpty() || (!isHardcodedDomainEnabled && domain.isEmpty())) {
                        // The toast asks the user to fill in every field.
                        Toast.makeText(requireContext(), getString(R.string.auth_fill_all_fields), Toast.LENGTH_SHORT).show()
                        // Nothing is sent.
                        return@setOnClickListener
                    }

                    // Disable UI and show loading state
                    val originalButtonText = dialogBinding.btnAdd.text.toString()
                    // Disabled so a second press cannot start a second request while the first is
                    // running.
                    dialogBinding.btnAdd.isEnabled = false
                    // Shows progress text on the button.
                    dialogBinding.btnAdd.text = "Activating..."
                    // Reset is disabled as well, so the fields cannot change while the request is
                    // running.
                    btnReset.isEnabled = false
                    // Logs that the buttons are disabled.
                    android.util.Log.d("ProvidersTvFragment", "Buttons disabled - activation starting")

                    // providerId is null when adding and the existing id when editing. onSuccess
                    // dismisses the dialog, and its dismiss listener then saves the activation
                    // fields for new providers.
                    viewModel.addOrUpdateCustomProviderWithActivation(
                        providerId = existingProvider?.id,
                        domain = domain,
                        activationCode = activationCode,
                        onSuccess = {
                            android.util.Log.d("ProvidersTvFragment", "Activation success - dismissing dialog")
                            dialog.dismiss()
                        },
                        onError = { error ->
                            android.util.Log.e("ProvidersTvFragment", "Activation error - re-enabling buttons")
                            requireActivity().runOnUiThread {
                                // runOnUiThread runs the block right away when already on the main
                                // thread and posts it otherwise, so the views are touched only on
                                // the main thread.
                                dialogBinding.btnAdd.isEnabled = true
                                // Restores the text saved before the button showed progress.
                                dialogBinding.btnAdd.text = originalButtonText
                                // Re-enables Reset.
                                btnReset.isEnabled = true
                                // An empty error string is replaced with a default message.
                                val errorDialog = ErrorDialog(
                                    context = requireContext(),
                                    title = "Activation Error",
                                    message = error.ifEmpty { "Invalid activation code" }
                                )
                                // This dialog does not use the shared isErrorDialogShowing flag.
                                errorDialog.show()
                            }
                        }
                    )
                } else {
                    // Handle credentials addition
                    val name = if (isHardcodedDomainEnabled) {
                        // With a built-in domain, the hidden name field's text is passed through
                        // BrandedProviderLogin.providerName before it is used.
                        com.pridavo.oneplay.utils.BrandedProviderLogin.providerName(etProviderName.text.toString())
                    } else {
                        // Otherwise the typed name is used, trimmed.
                        etProviderName.text.toString().trim()
                    }
                    // Both credentials are trimmed before they are checked and sent.
                    val username = etUsername.text.toString().trim()
                    // The password is trimmed too, so leading or trailing spaces are removed
                    // before sending.
                    val password = etPassword.text.toString().trim()
                    // The built-in domain always wins over whatever the field holds.
                    val domain = if (isHardcodedDomainEnabled) hardcodedDomain else etDomain.text.toString().trim()

                    // Name is not required. Username and password are always required, and the
                    // domain only when it is editable.
                    if (username.isEmpty() || password.isEmpty() || (!isHardcodedDomainEnabled && domain.isEmpty())) {
                        // The toast asks the user to fill in every field.
                        Toast.makeText(requireContext(), getString(R.string.auth_fill_all_fields), Toast.LENGTH_SHORT).show()
                        // Nothing is sent.
                        return@setOnClickListener
                    }

                    // Save credentials for future use
                    if (existingProvider == null) {
                        // Saved before the request, so the input is kept for the next opening even
                        // if authentication fails.
                        savedCredentials["name"] = name
                        // Saves the username.
                        savedCredentials["username"] = username
                        // Saves the password.
                        savedCredentials["password"] = password
                        // Saves the domain.
                        savedCredentials["domain"] = domain
                    }

                    // Disable UI and show loading state
                    val originalButtonText = dialogBinding.btnAdd.text.toString()
                    // Prevents a second press while the request runs.
                    dialogBinding.btnAdd.isEnabled = false
                    // Shows progress text on the button.
                    dialogBinding.btnAdd.text = "Authenticating..."
                    // Disables Reset during the request.
                    btnReset.isEnabled = false
                    // Logs that the buttons are disabled.
                    android.util.Log.d("ProvidersTvFragment", "Buttons disabled - authentication starting")

                    // Same add-or-update contract as the activation path: a null providerId
                    // creates a provider and a non-null one updates it.
                    viewModel.addOrUpdateCustomProviderWithAuth(
                        providerId = existingProvider?.id,
                        name = name,
                        username = username,
                        password = password,
                        domain = domain,
                        onSuccess = {
                            android.util.Log.d("ProvidersTvFragment", "Auth success - dismissing dialog")
                            dialog.dismiss()
                        },
                        onError = { error ->
                            android.util.Log.e("ProvidersTvFragment", "Auth error - re-enabling buttons")
                            requireActivity().runOnUiThread {
                                // Re-enabled on the main thread, like the activation error path.
                                dialogBinding.btnAdd.isEnabled = true
                                // Restores the saved button text.
                                dialogBinding.btnAdd.text = originalButtonText
                                // Re-enables Reset.
                                btnReset.isEnabled = true
                                // An empty error falls back to a default message.
                                val errorDialog = ErrorDialog(
                                    context = requireContext(),
                                    title = "Authentication Error",
                                    message = error.ifEmpty { "Wrong credentials" }
                                )
                                // Shown alongside the still-open form, so the user can correct the
                                // input.
                                errorDialog.show()
                            }
                        }
                    )
                }
            }

            // Set initial focus when dialog opens
            dialog.setOnShowListener {
                // Focus is set once the window is shown, because focus requests on a dialog that
                // is not showing may not stick.
                if (isHardcodedDomainEnabled) {
                    // Focuses the username field.
                    etUsername.requestFocus()
                } else {
                    // Focuses the name field.
                    etProviderName.requestFocus()
                }
                // Puts the cursor at the end of the name text.
                etProviderName.setSelection(etProviderName.text?.length ?: 0)
            }

            // Runs on every way of closing, including Cancel, Back, tapping outside and a
            // successful submit.
            dialog.setOnDismissListener {
                // Save credentials when dialog is dismissed for new providers
                if (existingProvider == null) {
                    // Saves only the tab that is selected at the moment the dialog closes.
                    when (dialogBinding.tabLayout.selectedTabPosition) {
                        // Saves the credentials fields.
                        0 -> saveCurrentCredentials(etProviderName, etUsername, etPassword, etDomain)
                        // Saves the activation fields.
                        1 -> saveCurrentActivationCredentials(etDomainActivation, etActivationCode)
                    }
                }
            }
            // Shows the dialog once every listener has been attached.
            dialog.show()

        } catch (e: Exception) {
            // Logs the failure.
            android.util.Log.e("ProvidersTvFragment", "Error creating provider dialog", e)
            // Reuses the shared flag, so this does not stack on top of a loading or auth error
            // dialog.
            if (!isErrorDialogShowing) {
                // Sets the flag before showing.
                isErrorDialogShowing = true
                // Shows a fixed message for this failure.
                val errorDialog = ErrorDialog(
                    context = requireContext(),
                    title = "Dialog Error",
                    message = "Error creating dialog. Please try again."
                )
                // Clears the flag on dismiss.
                errorDialog.setOnDismissListener {
                    // Allows later error dialogs to show.
                    isErrorDialogShowing = false
                }
                // Shows the error dialog.
                errorDialog.show()
            }
        }
    }

    /**
     * Copies the credentials form into savedCredentials so the next add dialog can restore it.
     */
    private fun saveCurrentCredentials(
        etName: android.widget.EditText,
        etUsername: android.widget.EditText,
        etPassword: android.widget.EditText,
        etDomain: android.widget.EditText
    ) {
        // All values are trimmed before the check.
        val name = etName.text.toString().trim()
        // Trims the username.
        val username = etUsername.text.toString().trim()
        // Trims the password.
        val password = etPassword.text.toString().trim()
        // With a built-in domain, the domain is never empty, so the check below always passes and
        // all four keys are written.
        val domain = if (isHardcodedDomainEnabled) hardcodedDomain else etDomain.text.toString().trim()

        // Only save if at least one field has content
        if (name.isNotEmpty() || username.isNotEmpty() || password.isNotEmpty() || domain.isNotEmpty()) {
            // All four keys are written together, blanks included. For example, with only a
            // username "u1" typed and an editable domain, the name, password and domain are stored
            // as empty strings next to "u1".
            savedCredentials["name"] = name
            // Stores the username.
            savedCredentials["username"] = username
            // Stores the password.
            savedCredentials["password"] = password
            // Stores the domain.
            savedCredentials["domain"] = domain
        }
    }

    /**
     * Activation counterpart. It writes separate keys, so the two tabs do not overwrite each
     * other's domain.
     */
    private fun saveCurrentActivationCredentials(
        etDomain: android.widget.EditText,
        etActivationCode: android.widget.EditText
    ) {
        // Takes the built-in domain when one is set.
        val domain = if (isHardcodedDomainEnabled) hardcodedDomain else etDomain.text.toString().trim()
        // Trims the code.
        val activationCode = etActivationCode.text.toString().trim()

        // Only save if at least one field has content
        if (domain.isNotEmpty() || activationCode.isNotEmpty()) {
            // Stored under its own key, separate from the credentials domain.
            savedCredentials["domain_activation"] = domain
            // Stores the activation code.
            savedCredentials["activation_code"] = activationCode
        }
    }

    /**
     * Deletes only after the user confirms.
     */
    private fun showDeleteProviderDialog(customProvider: CustomProvider) {
        // On confirm, asks the view model to delete by id and shows the toast right away, without
        // waiting for the deletion to finish. Cancel does nothing.
        DeleteProviderDialog.show(
            context = requireContext(),
            customProvider = customProvider,
            onDeleteConfirmed = {
                viewModel.deleteCustomProvider(customProvider.id)
                Toast.makeText(requireContext(), getString(R.string.toast_provider_deleted), Toast.LENGTH_SHORT).show()
            },
            onCancelled = {
                // Nothing to do when cancelled
            }
        )
    }

    // Adapter for ViewPager2
    private class ProviderTabsAdapter(
        fragment: Fragment,
        private val tabFragments: List<Fragment>
    ) : FragmentStateAdapter(fragment) {

        /**
         * Reports as many pages as the fragments list passed in holds.
         */
        override fun getItemCount(): Int = tabFragments.size

        /**
         * Returns the given fragment as it is for each position.
         */
        override fun createFragment(position: Int): Fragment = tabFragments[position]
    }

    /**
     * Links the credentials fields into a Down chain: name, username, password, then domain or
     * Add. Each listener consumes only the keys it moves focus for.
     */
    private fun setupDpadNavigation(
        etName: android.widget.EditText,
        etUsername: android.widget.EditText,
        etPassword: android.widget.EditText,
        etDomain: android.widget.EditText,
        btnAdd: android.widget.Button,
        tabLayout: TabLayout,
        isDomainVisible: Boolean = true
    ) {
        // Name field.
        etName.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Handles only key-down events.
                when (keyCode) {
                    // Up is left to the framework, which follows nextFocusUpId to the tab strip.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Allow default behavior to move to tab layout
                        false
                    }
                    // Down from the name field always goes to the username field.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Moves focus to the username field.
                        etUsername.requestFocus()
                        // Puts the cursor at the end of the username text.
                        etUsername.setSelection(etUsername.text?.length ?: 0)
                        // Consumes the key.
                        true
                    }
                    else -> false
                }
            } else false
        }

        // Username field.
        etUsername.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Handles only key-down events.
                when (keyCode) {
                    // Up skips the name field when it is hidden.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Go back to name field, or tab layout if name is hidden
                        if (etName.isVisible) {
                            // Goes up to the name field when it is visible.
                            etName.requestFocus()
                            // Puts the cursor at the end of the name text.
                            etName.setSelection(etName.text?.length ?: 0)
                        } else {
                            // Goes to the tab strip when the name field is hidden.
                            tabLayout.requestFocus()
                        }
                        // Consumes the key.
                        true
                    }
                    // Down from the username field goes to the password field.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Moves focus to the password field.
                        etPassword.requestFocus()
                        // Puts the cursor at the end of the password text.
                        etPassword.setSelection(etPassword.text?.length ?: 0)
                        // Consumes the key.
                        true
                    }
                    else -> false
                }
            } else false
        }

        // Password field.
        etPassword.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Handles only key-down events.
                when (keyCode) {
                    // Up from the password field goes back to the username field.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Moves focus to the username field.
                        etUsername.requestFocus()
                        // Puts the cursor at the end of the username text.
                        etUsername.setSelection(etUsername.text?.length ?: 0)
                        // Consumes the key.
                        true
                    }
                    // Down depends on whether the domain field can be shown.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // isDomainVisible is passed as the opposite of isHardcodedDomainEnabled.
                        // With a built-in domain, Down goes straight to Add.
                        if (isDomainVisible) {
                            // Moves focus to the domain field.
                            etDomain.requestFocus()
                            // Puts the cursor at the end of the domain text.
                            etDomain.setSelection(etDomain.text?.length ?: 0)
                        } else {
                            // Domain hidden -> next focus is the Add button
                            btnAdd.requestFocus()
                        }
                        // Consumed in both cases.
                        true
                    }
                    else -> false
                }
            } else false
        }

        // Domain field.
        etDomain.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Handles only key-down events.
                when (keyCode) {
                    // Up from the domain field goes to the password field.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Moves focus to the password field.
                        etPassword.requestFocus()
                        // Puts the cursor at the end of the password text.
                        etPassword.setSelection(etPassword.text?.length ?: 0)
                        // Consumes the key.
                        true
                    }
                    // Down from the domain field moves to the Add button.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // DOWN from the domain field moves to the Add button.
                        btnAdd.requestFocus()
                        // Consumes the key.
                        true
                    }
                    else -> false
                }
            } else false
        }
    }

    /**
     * Links the activation fields: Down goes from the domain to the code and then to Add, and Up
     * goes from the code back to the domain.
     */
    private fun setupActivationDpadNavigation(
        etDomain: android.widget.EditText,
        etActivationCode: android.widget.EditText,
        btnAdd: android.widget.Button
    ) {
        // Handles only Down on the activation domain field. Up and every other key fall through to
        // default handling.
        etDomain.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Moves focus to the activation code field.
                etActivationCode.requestFocus()
                // Puts the cursor at the end of the code text.
                etActivationCode.setSelection(etActivationCode.text?.length ?: 0)
                // Consumes the key.
                true
            } else false
        }

        // Activation code field.
        etActivationCode.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Matches the key code on key-down events.
                when (keyCode) {
                    // Up goes to the domain field, even when that field is hidden.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Moves focus to the domain field.
                        etDomain.requestFocus()
                        // Puts the cursor at the end of the domain text.
                        etDomain.setSelection(etDomain.text?.length ?: 0)
                        // Consumes the key.
                        true
                    }
                    // Down goes to the Add button.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Moves focus to the Add button.
                        btnAdd.requestFocus()
                        // Consumes the key.
                        true
                    }
                    else -> false
                }
            } else false
        }
    }

    /**
     * Asks the user to confirm before closing the app. It is reached from Back when the fragment
     * is neither in setup mode nor in manage-servers mode.
     */
    private fun showExitConfirmationDialog() {
        // Inflated with a null parent because the AlertDialog supplies the window.
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_exit_confirmation, null)
        // Cancelable, so Back or tapping outside simply closes the dialog.
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // Cancel only closes the dialog.
        dialogView.findViewById<android.widget.Button>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        // Exit finishes every activity in this task's affinity and then ends the process.
        dialogView.findViewById<android.widget.Button>(R.id.btn_exit).setOnClickListener {
            // The dialog is dismissed before the activities finish.
            dialog.dismiss()
            // Exit the app completely - finishAffinity to close all activities
            requireActivity().finishAffinity()
            // System.exit(0) ends the process right after finishAffinity.
            System.exit(0)
        }

        // Shows the confirmation dialog.
        dialog.show()
    }

    /**
     * When the navigation argument holds true, the title is switched to the manage-servers text
     * and Back pops the back stack without asking.
     */
    companion object {
        // nav arg: open the provider list in server-manager mode.
        const val ARG_MANAGE_SERVERS = "manage_servers"
    }
}
