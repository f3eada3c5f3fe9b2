/*
 * Builds the mobile settings screen from a preference XML resource and ties each entry to the
 * store that owns its value, such as UserPreferences, LocaleHelper, DebugWindowSettings or
 * PinManager. Each bound entry's current value is copied in from that store, and its change
 * listener writes the new choice back. Clicks open other activities, dialogs, system settings or
 * an update check. The content-refresh entries are driven from two sources:
 * ContentRefreshViewModel's LiveData and EpgAutoUpdateManager's state flow. Each observer checks
 * the other source before re-enabling them, so they come back only when both are idle. onResume
 * re-reads the install-permission and PIN state, which can change while the screen is hidden.
 */
package com.pridavo.oneplay.fragments.settings

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.AddProviderMobileActivity
import com.pridavo.oneplay.activities.ProvidersMobileActivity
import com.pridavo.oneplay.activities.UpdateMobileActivity
import com.pridavo.oneplay.demo.DemoEntry
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.ui.AccountDetailsDialog
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.ui.PinManagementDialog
import com.pridavo.oneplay.ui.UpdateDialogFragment
import com.pridavo.oneplay.utils.DebugWindowSettings
import com.pridavo.oneplay.utils.EpgAutoUpdateManager
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.UpdateChecker
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Every lookup goes through findPreference with a null-safe call, so a key missing from the XML
 * resource is skipped without error rather than crashing.
 */
class SettingsMobileFragment : PreferenceFragmentCompat() {

    companion object {
        private const val TAG = "SettingsMobileFragment"
    }

    // Shared ViewModel obtained through the application.
    private val refreshViewModel: ContentRefreshViewModel by lazy {
        // Being lazy defers requireActivity() until first use, which is the log call in
        // onViewCreated, when the fragment is already attached.
        OnePlayApp.getContentRefreshViewModel(requireActivity().application)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Inflates the hierarchy in which every key used below is looked up; this runs before
        // onViewCreated, so the preferences exist by the time displaySettings binds them.
        setPreferencesFromResource(R.xml.settings_mobile, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing null removes the divider lines the preference list draws between rows.
        setDivider(null)

        // Logs the ViewModel's hash so it can be matched against the hash logged in the Live TV
        // refresh click, showing both use the same shared instance.
        Log.d(TAG, "onViewCreated - refreshViewModel instance: ${refreshViewModel.hashCode()}")

        // Bindings are set up before the observers start, because each observer replaces the
        // refresh entries' summaries and enabled state as soon as it receives a value.
        displaySettings()
        // LiveData hands its current value to a new observer once the view is started, so the
        // refresh entries reflect any refresh already running.
        setupRefreshObserver()
        setupAutoUpdateObserver()
    }

    private fun displaySettings() {
        val debugWindowSettings = DebugWindowSettings(requireContext())

        // --- Existing Preferences ---
        findPreference<SwitchPreferenceCompat>("p_show_debug_window")?.apply {
            // The checked state shows the user's own choice, while the enabled state depends on
            // whether the client allows it; the two are stored separately.
            isChecked = debugWindowSettings.isEnabledByUser()
            isEnabled = debugWindowSettings.isAllowedByClient()
            if (!isEnabled) {
                // The summary is replaced only when the switch is disabled; otherwise the summary
                // from the XML stays.
                summary = getString(R.string.settings_debug_window_disabled)
            }

            setOnPreferenceChangeListener { _, newValue ->
                debugWindowSettings.setEnabledByUser(newValue as Boolean)
                // Returning true accepts the change, so the switch updates its checked state as
                // well as the value written above.
                true
            }
        }

        findPreference<SwitchPreferenceCompat>("p2p_enabled")?.apply {
            // The value is read from UserPreferences rather than from the preference's own stored
            // value, so UserPreferences decides what is shown.
            isChecked = UserPreferences.p2pEnabled
            setOnPreferenceChangeListener { _, newValue ->
                UserPreferences.p2pEnabled = newValue as Boolean
                true
            }
        }

        findPreference<Preference>("p_manage_servers")?.apply {
            setOnPreferenceClickListener {
                startActivity(Intent(requireContext(), ProvidersMobileActivity::class.java))
                true
            }
        }

        findPreference<Preference>("p_add_server")?.apply {
            setOnPreferenceClickListener {
                startActivity(Intent(requireContext(), AddProviderMobileActivity::class.java))
                true
            }
        }

        findPreference<ListPreference>("p_language")?.apply {
            // Shows the language LocaleHelper currently holds, so it can differ from the value the
            // ListPreference last persisted.
            value = LocaleHelper.getLanguage(requireContext())
            setOnPreferenceChangeListener { _, newValue ->
                val newLanguage = newValue as String
                val currentLanguage = LocaleHelper.getLanguage(requireContext())

                // Picking the language already in use does nothing; for example, with "en" active,
                // choosing "en" again stores nothing and shows no dialog.
                if (newLanguage != currentLanguage) {
                    // The language is stored before the dialog appears, so choosing "later" still
                    // keeps the new choice.
                    LocaleHelper.setLanguage(requireContext(), newLanguage)
                    showRestartDialog()
                }
                true
            }
        }

        findPreference<ListPreference>("p_startup_page")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val startupPage = when (newValue as String) {
                    "movies" -> UserPreferences.StartupPage.MOVIES
                    "tv_shows" -> UserPreferences.StartupPage.TV_SHOWS
                    "live" -> UserPreferences.StartupPage.LIVE
                    else -> UserPreferences.StartupPage.HOME
                }
                UserPreferences.startupPage = startupPage
                true
            }

            val currentPage = UserPreferences.startupPage
            // The reverse mapping has to produce strings that match the XML entry values; HOME and
            // any other enum constant are shown as "home".
            value = when (currentPage) {
                UserPreferences.StartupPage.MOVIES -> "movies"
                UserPreferences.StartupPage.TV_SHOWS -> "tv_shows"
                UserPreferences.StartupPage.LIVE -> "live"
                else -> "home"
            }
        }

        findPreference<ListPreference>("p_app_layout")?.apply {
            // A null layout mode is shown as "mobile" without writing anything back to
            // UserPreferences.
            value = UserPreferences.layoutMode?.value ?: "mobile"
            setOnPreferenceChangeListener { _, newValue ->
                val newMode = if ((newValue as String) == "tv") {
                    UserPreferences.LayoutMode.TV
                } else {
                    UserPreferences.LayoutMode.MOBILE
                }
                // The comparison is with the stored mode, which can be null; if it is null and the
                // user picks "mobile", MOBILE != null, so the mode is saved and the restart dialog
                // is shown.
                if (newMode != UserPreferences.layoutMode) {
                    UserPreferences.layoutMode = newMode
                    showLayoutRestartDialog()
                }
                true
            }
        }

        findPreference<ListPreference>("p_movies_player")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val playerType = if (newValue as String == "vlc") {
                    UserPreferences.PlayerType.VLC
                } else {
                    UserPreferences.PlayerType.EXOPLAYER
                }
                UserPreferences.moviesPlayerType = playerType
                Log.d(TAG, "Movies player set to: ${UserPreferences.moviesPlayerType}")
                true
            }
            // Setting value from code does not call the change listener, so it does not matter
            // that the listener was registered first; a stored value that matches no entry leaves
            // nothing selected.
            value = UserPreferences.moviesPlayerType.value
        }

        findPreference<ListPreference>("p_tv_shows_player")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val playerType = if (newValue as String == "vlc") {
                    UserPreferences.PlayerType.VLC
                } else {
                    UserPreferences.PlayerType.EXOPLAYER
                }
                UserPreferences.tvShowsPlayerType = playerType
                Log.d(TAG, "TV shows player set to: ${UserPreferences.tvShowsPlayerType}")
                true
            }
            value = UserPreferences.tvShowsPlayerType.value
        }
        
        // Stream Format Preference
        findPreference<ListPreference>("p_stream_format")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val streamFormat = UserPreferences.StreamFormat.values()
                    .find { it.value == newValue as String } ?: UserPreferences.StreamFormat.HLS
                UserPreferences.streamFormat = streamFormat
                Log.d(TAG, "Stream format set to: ${UserPreferences.streamFormat}")
                true
            }
            value = UserPreferences.streamFormat.value
        }

        // --- Sort order preferences ---
        findPreference<ListPreference>("p_movies_sort_order")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val sortOrder = UserPreferences.SortOrder.values()
                    .find { it.value == newValue as String } ?: UserPreferences.SortOrder.TITLE_ASC
                UserPreferences.moviesSortOrder = sortOrder
                Log.d(TAG, "Movies sort order set to: ${UserPreferences.moviesSortOrder}")
                true
            }
            value = UserPreferences.moviesSortOrder.value
        }

        findPreference<ListPreference>("p_tv_shows_sort_order")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val sortOrder = UserPreferences.SortOrder.values()
                    .find { it.value == newValue as String } ?: UserPreferences.SortOrder.TITLE_ASC
                UserPreferences.tvShowsSortOrder = sortOrder
                Log.d(TAG, "TV shows sort order set to: ${UserPreferences.tvShowsSortOrder}")
                true
            }
            value = UserPreferences.tvShowsSortOrder.value
        }
        
        // EPG refresh interval preference
        findPreference<ListPreference>("p_epg_refresh_interval")?.apply {
            // The interval is stored as an Int, and the ListPreference needs it as a string; for
            // example, 12 becomes "12".
            value = UserPreferences.epgRefreshIntervalHours.toString()
            // The summary shows the label of the selected entry and changes with each new choice.
            summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
            setOnPreferenceChangeListener { _, newValue ->
                UserPreferences.epgRefreshIntervalHours = (newValue as String).toIntOrNull() ?: 12
                Log.d(TAG, "EPG refresh interval set to ${UserPreferences.epgRefreshIntervalHours} hours")
                true
            }
        }

        // Update preferences
        findPreference<Preference>("p_check_updates")?.apply {
            setOnPreferenceClickListener {
                Log.d(TAG, "Manual update check requested")
                // checkForUpdates starts a coroutine and returns at once, so the click is reported
                // as handled before the check finishes.
                checkForUpdates()
                true
            }
        }

        findPreference<SwitchPreferenceCompat>("p_auto_update_check")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val autoCheck = newValue as Boolean
                UserPreferences.autoUpdateCheck = autoCheck
                Log.d(TAG, "Auto update check set to: $autoCheck")
                true
            }
            // Like the other entries, the checked state is set from UserPreferences after the
            // listener is registered; this programmatic set does not call the listener.
            isChecked = UserPreferences.autoUpdateCheck
        }

        findPreference<Preference>("p_install_permissions")?.apply {
            // Forces the entry to be visible whatever the XML says.
            isVisible = true
            setOnPreferenceClickListener {
                Log.d(TAG, "Install permissions requested")
                openInstallPermissionSettings()
                true
            }
            // This summary is computed once at bind time; onResume rewrites it after the user
            // returns from the system settings screen.
            summary = if (canInstallApks()) {
                "✅ Permissions granted"
            } else {
                "⚠️ Permissions required for updates"
            }
        }

        // Setup PIN management settings
        setupPinManagementSettings()

        // Setup content refresh preferences
        setupContentRefreshSettings()

        // While the demo library is active, add a "demo connect" entry at the top of the list.
        if (DemoLibrary.isActive &&
            findPreference<Preference>("demo_connect") == null) {
            preferenceScreen.addPreference(Preference(requireContext()).apply {
                key = "demo_connect"
                title = getString(R.string.demo_connect)
                // An explicit order of 0 sorts this entry ahead of entries with larger order
                // values.
                order = 0
                setOnPreferenceClickListener {
                    // The fragment itself is passed, so DemoEntry.leave can act on this screen.
                    DemoEntry.leave(this@SettingsMobileFragment)
                    true
                }
            })
        }

        // Account details preference. In demo mode it shows the demo license info instead.
        findPreference<Preference>("p_account_details")?.apply {
            // Only in demo mode are the title and summary replaced; otherwise the XML text stays.
            if (DemoLibrary.isActive) {
                title = getString(R.string.demo_license_title)
                summary = getString(R.string.demo_name)
            }
            setOnPreferenceClickListener {
                // Demo mode is checked again when the entry is clicked rather than only at bind
                // time, so the dialog shown matches the current state.
                if (DemoLibrary.isActive) {
                    DemoEntry.showInfo(requireContext())
                } else {
                    showAccountDetailsDialog()
                }
                true
            }
        }

        findPreference<Preference>("p_settings_about")?.setOnPreferenceClickListener {
            try {
                // Navigation throws if the action is not valid from the current destination or no
                // NavController is found; the catch turns that into a toast instead of a crash.
                findNavController().navigate(
                    SettingsMobileFragmentDirections.actionSettingsToSettingsAbout()
                )
            } catch (e: Exception) {
                Log.e(TAG, "Navigation error", e)
                Toast.makeText(requireContext(), getString(R.string.toast_about_not_available), Toast.LENGTH_SHORT).show()
            }
            true
        }

        findPreference<Preference>("p_settings_help")?.apply {
            // The help entry is always disabled here, whatever the XML sets.
            isEnabled = false
        }
    }

    private fun showAccountDetailsDialog() {
        val dialog = AccountDetailsDialog(requireContext())
        dialog.show()
    }

    private fun checkForUpdates() {
        // Runs in the fragment's lifecycleScope, so the check is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            try {
                val updateChecker = UpdateChecker(requireContext())
                val updateInfo = updateChecker.checkForUpdates()

                // The branches are checked in order, so the first true one wins; for example,
                // shouldBlockAccess with hasUpdate also true shows only the blocking dialog.
                when {
                    updateInfo.shouldBlockAccess -> {
                        val dialog = UpdateDialogFragment.newInstance(updateInfo)
                        // The tag lets the fragment manager find this dialog again by name.
                        dialog.show(parentFragmentManager, "update_dialog")
                    }

                    !updateInfo.accessVerified -> {
                        // Offline users keep their previously cached servers and can continue using the app.
                        Toast.makeText(
                            requireContext(),
                            "Could not check for updates. Your saved servers are still available.",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    updateInfo.hasUpdate -> {
                        // The intent is built from the whole updateInfo object, so the update
                        // screen receives the same result this check produced.
                        val intent = UpdateMobileActivity.createIntent(requireContext(), updateInfo)
                        startActivity(intent)
                    }

                    else -> {
                        Toast.makeText(
                            requireContext(),
                            "You have the latest version (${updateInfo.currentVersion})",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine can end normally; otherwise the
                // general catch below would show a failure toast when the fragment closes.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Failed to check for updates", e)
                Toast.makeText(
                    requireContext(),
                    "Failed to check for updates. Please check your internet connection.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun openInstallPermissionSettings() {
        try {
            // Android 8.0 and later has a per-app "install unknown apps" screen, and the package:
            // URI opens it for this app; older versions only have the general security settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${requireContext().packageName}")
                    // Uses the same NEW_TASK flag as the older-version branch.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            } else {
                val intent = Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
        } catch (e: Exception) {
            // For example, a device without a matching settings screen throws
            // ActivityNotFoundException, which lands here and shows the manual-instructions toast.
            Log.e(TAG, "Failed to open permission settings", e)
            Toast.makeText(
                requireContext(),
                "Unable to open settings. Please manually enable unknown sources.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun canInstallApks(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later, the permission is checked for this app only.
            requireContext().packageManager.canRequestPackageInstalls()
        } else {
            try {
                // Older versions use a global setting in which 1 means installs from unknown
                // sources are allowed.
                Settings.Secure.getInt(
                    requireContext().contentResolver,
                    Settings.Secure.INSTALL_NON_MARKET_APPS
                ) == 1
            } catch (e: Settings.SettingNotFoundException) {
                // A device without this setting is treated as not allowing installs.
                false
            }
        }
    }

    private fun setupPinManagementSettings() {
        // Creating a PIN is offered only when none exists; otherwise a toast explains that a PIN
        // is already set.
        findPreference<Preference>("p_adult_content_pin_setup")?.setOnPreferenceClickListener {
            if (PinManager.isPinSet()) {
                Toast.makeText(requireContext(), getString(R.string.toast_pin_already_set), Toast.LENGTH_SHORT).show()
            } else {
                showPinSetupDialog()
            }
            true
        }

        findPreference<Preference>("p_adult_content_pin_change")?.setOnPreferenceClickListener {
            if (PinManager.isPinSet()) {
                // Changing the PIN first requires the current one; once it is verified, the SETUP
                // dialog is opened to enter the new PIN.
                showPinVerifyDialog { showPinSetupDialog() }
            } else {
                Toast.makeText(requireContext(), getString(R.string.toast_no_pin_set_change), Toast.LENGTH_SHORT).show()
            }
            true
        }

        findPreference<Preference>("p_adult_content_pin_remove")?.setOnPreferenceClickListener {
            if (PinManager.isPinSet()) {
                showPinVerifyDialog {
                    // Runs only after onPinVerified, and then refreshes the summaries and enabled
                    // states to match the removal.
                    PinManager.forceRemovePin()
                    Toast.makeText(requireContext(), R.string.pin_remove_success, Toast.LENGTH_SHORT).show()
                    updatePinManagementStatus()
                }
            } else {
                Toast.makeText(requireContext(), getString(R.string.toast_no_pin_set), Toast.LENGTH_SHORT).show()
            }
            true
        }
        
        // Sets the initial summaries and enabled states before any click happens.
        updatePinManagementStatus()
    }

    private fun showPinVerifyDialog(onVerified: () -> Unit) {
        // The listener is attached to the new dialog instance before it is shown.
        PinEntryDialog.newInstance().apply {
            setPinEntryListener(object : PinEntryDialog.PinEntryListener {
                override fun onPinVerified() { onVerified() }
                // Cancel and failure are ignored, so onVerified runs only after a successful
                // verification.
                override fun onPinCancelled() {}
                override fun onPinFailed() {}
            })
        }.show(parentFragmentManager, "PinVerifyDialog")
    }

    private fun showPinSetupDialog() {
        // SETUP mode is used both for creating a PIN and for the second step of changing one.
        PinManagementDialog.newInstance(PinManagementDialog.PinMode.SETUP).apply {
            setPinManagementListener(object : PinManagementDialog.PinManagementListener {
                override fun onPinSetup() { updatePinManagementStatus() }
                override fun onPinChanged() { updatePinManagementStatus() }
                override fun onPinRemoved() { updatePinManagementStatus() }
            })
        }.show(parentFragmentManager, "PinManagementDialog")
    }

    /**
     * Reads the PIN state once and applies it to all three entries.
     */
    private fun updatePinManagementStatus() {
        val isPinSet = PinManager.isPinSet()
        
        // The setup entry stays enabled in both states; when a PIN already exists, its click
        // handler shows a toast instead.
        findPreference<Preference>("p_adult_content_pin_setup")?.apply {
            summary = if (isPinSet) "PIN is already set" else "Create a PIN to protect adult content"
        }
        
        findPreference<Preference>("p_adult_content_pin_change")?.apply {
            // The change and remove entries are disabled until a PIN exists.
            isEnabled = isPinSet
            summary = if (isPinSet) "Change your existing PIN" else "PIN must be set first"
        }
        
        findPreference<Preference>("p_adult_content_pin_remove")?.apply {
            isEnabled = isPinSet
            summary = if (isPinSet) "Disable adult content protection" else "No PIN is set"
        }
    }

    override fun onResume() {
        super.onResume()
        findPreference<Preference>("p_install_permissions")?.apply {
            // This text is written without the symbols used at bind time, so the summary's wording
            // depends on whether it was last set here or in displaySettings.
            summary = if (canInstallApks()) "Permissions granted" else "Permissions required for updates"
        }
        // Picks up PIN changes made while this screen was hidden.
        updatePinManagementStatus()
    }

    private fun setupContentRefreshSettings() {
        // Each click only starts work in the shared ViewModel; the entries are disabled and
        // re-enabled by the observer in setupRefreshObserver.
        findPreference<Preference>("p_refresh_all")?.setOnPreferenceClickListener {
            refreshViewModel.refreshAllContent()
            true
        }
        
        findPreference<Preference>("p_refresh_movies")?.setOnPreferenceClickListener {
            refreshViewModel.refreshMovies()
            true
        }
        
        findPreference<Preference>("p_refresh_shows")?.setOnPreferenceClickListener {
            refreshViewModel.refreshTvShows()
            true
        }
        
        findPreference<Preference>("p_refresh_live")?.setOnPreferenceClickListener {
            // Logs the same hash as onViewCreated, so the logs can confirm the click reaches the
            // shared instance.
            Log.d(TAG, "Refresh Live TV clicked - calling refreshViewModel.refreshLiveTv() on instance: ${refreshViewModel.hashCode()}")
            refreshViewModel.refreshLiveTv()
            true
        }

        findPreference<Preference>("p_refresh_epg")?.setOnPreferenceClickListener {
            refreshViewModel.refreshEpg()
            true
        }
    }
    
    private fun setupAutoUpdateObserver() {
        // Observe auto-update state separately
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view lifecycle's scope, so collection stops when the view is
            // destroyed and restarts with the next view.
            EpgAutoUpdateManager.autoUpdateState.collectLatest { state ->
                when (state) {
                    is EpgAutoUpdateManager.AutoUpdateState.Idle -> {
                        // Only enable if manual state is also idle
                        if (refreshViewModel.refreshState.value is ContentRefreshViewModel.RefreshState.Idle) {
                            // Without the manual-state check, an auto-update going idle would
                            // re-enable the entries while a manual refresh was still running.
                            enableAllRefreshPreferences()
                        }
                    }
                    is EpgAutoUpdateManager.AutoUpdateState.Checking -> {
                        disableAllRefreshPreferences("Checking if EPG update needed...")
                    }
                    is EpgAutoUpdateManager.AutoUpdateState.Updating -> {
                        disableAllRefreshPreferences(state.message)
                    }
                    is EpgAutoUpdateManager.AutoUpdateState.Success -> {
                        // Success and Error also keep the entries disabled and show the message;
                        // this collector re-enables them only on a later Idle state.
                        disableAllRefreshPreferences(state.message)
                    }
                    is EpgAutoUpdateManager.AutoUpdateState.Error -> {
                        disableAllRefreshPreferences(state.message)
                    }
                }
            }
        }
    }
    
    private fun setupRefreshObserver() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // callbacks never reach a view that no longer exists.
        refreshViewModel.refreshState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ContentRefreshViewModel.RefreshState.Idle -> {
                    // Re-enable all preferences only if auto-update is not in progress
                    if (!EpgAutoUpdateManager.isUpdating()) {
                        // isUpdating() is checked so that a manual refresh finishing while an EPG
                        // auto-update runs does not unlock the entries early.
                        enableAllRefreshPreferences()
                    }
                }
                
                is ContentRefreshViewModel.RefreshState.Refreshing -> {
                    disableAllRefreshPreferences(state.message)
                }
                
                is ContentRefreshViewModel.RefreshState.Success -> {
                    // Re-enable all preferences only if auto-update is not in progress
                    if (!EpgAutoUpdateManager.isUpdating()) {
                        enableAllRefreshPreferences()
                    }
                    Toast.makeText(requireContext(), state.message, Toast.LENGTH_SHORT).show()
                    // LiveData hands its latest value to each new observer, so resetting after the
                    // toast keeps a later view from showing the same toast again, provided
                    // resetState replaces the Success value.
                    refreshViewModel.resetState()
                }
                
                is ContentRefreshViewModel.RefreshState.Error -> {
                    // Re-enable all preferences only if auto-update is not in progress
                    if (!EpgAutoUpdateManager.isUpdating()) {
                        enableAllRefreshPreferences()
                    }
                    Toast.makeText(
                        requireContext(), 
                        getString(R.string.toast_error_generic, state.message), 
                        Toast.LENGTH_LONG
                    ).show()
                    // Reset for the same reason as in the Success branch, so the error toast is
                    // not shown again to a new observer.
                    refreshViewModel.resetState()
                }
            }
        }
    }

    /**
     * The same message is put on all five refresh entries, so the user sees why each one is
     * locked.
     */
    private fun disableAllRefreshPreferences(message: String) {
        findPreference<Preference>("p_refresh_all")?.apply {
            isEnabled = false
            summary = message
        }
        findPreference<Preference>("p_refresh_movies")?.apply {
            isEnabled = false
            summary = message
        }
        findPreference<Preference>("p_refresh_shows")?.apply {
            isEnabled = false
            summary = message
        }
        findPreference<Preference>("p_refresh_live")?.apply {
            isEnabled = false
            summary = message
        }
        findPreference<Preference>("p_refresh_epg")?.apply {
            isEnabled = false
            summary = message
        }
    }

    /**
     * Brings back each entry's own summary from string resources, replacing the progress message
     * set by disableAllRefreshPreferences.
     */
    private fun enableAllRefreshPreferences() {
        findPreference<Preference>("p_refresh_all")?.apply {
            isEnabled = true
            summary = getString(R.string.settings_refresh_all_summary)
        }
        findPreference<Preference>("p_refresh_movies")?.apply {
            isEnabled = true
            summary = getString(R.string.settings_refresh_movies_summary)
        }
        findPreference<Preference>("p_refresh_shows")?.apply {
            isEnabled = true
            summary = getString(R.string.settings_refresh_tv_shows_summary)
        }
        findPreference<Preference>("p_refresh_live")?.apply {
            isEnabled = true
            summary = getString(R.string.settings_refresh_live_tv_summary)
        }
        findPreference<Preference>("p_refresh_epg")?.apply {
            isEnabled = true
            summary = getString(R.string.settings_refresh_epg_summary)
        }
    }

    /**
     * The negative button's null listener only closes the dialog; the language chosen earlier
     * stays stored.
     */
    private fun showRestartDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.settings_language_restart_title)
            .setMessage(R.string.settings_language_restart_message)
            .setPositiveButton(R.string.settings_language_restart_now) { _, _ ->
                restartApp()
            }
            .setNegativeButton(R.string.settings_language_restart_later, null)
            .show()
    }

    /**
     * Uses the same restart and later button labels as the language dialog, with a layout-specific
     * message.
     */
    private fun showLayoutRestartDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.app_layout)
            .setMessage(R.string.settings_layout_restart_message)
            .setPositiveButton(R.string.settings_language_restart_now) { _, _ ->
                restartApp()
            }
            .setNegativeButton(R.string.settings_language_restart_later, null)
            .show()
    }

    private fun restartApp() {
        val intent = requireActivity().packageManager
            .getLaunchIntentForPackage(requireActivity().packageName)
        // CLEAR_TASK together with NEW_TASK removes the current task's activities, so the launch
        // activity starts fresh and picks up the new language or layout.
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        requireActivity().startActivity(intent)
        // Finishing the current activity stops it from staying behind the relaunched app.
        requireActivity().finish()
    }
}
