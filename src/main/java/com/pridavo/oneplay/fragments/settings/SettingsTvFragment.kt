/*
 * Shows the TV settings screen, built from an XML preference resource. Each preference key is tied
 * to a UserPreferences property or a manager: the widget is loaded from the stored value, and its
 * change listener writes the new value back. The refresh entries are driven by two sources, the
 * ContentRefreshViewModel LiveData and the EpgAutoUpdateManager state flow, and each source
 * re-enables them only when the other one is idle. PIN entries open PinPickerActivity through
 * result launchers and refresh their status on each result and in onResume. Language and layout
 * changes can restart the whole process.
 */
package com.pridavo.oneplay.fragments.settings

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.AddProviderGuidedActivity
import com.pridavo.oneplay.activities.PinPickerActivity
import com.pridavo.oneplay.activities.UpdateGuidedActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.demo.DemoEntry
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.ui.AccountDetailsDialog
import com.pridavo.oneplay.ui.UpdateDialogFragment
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DebugWindowSettings
import com.pridavo.oneplay.utils.EpgAutoUpdateManager
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.UpdateChecker
import com.pridavo.oneplay.utils.UserInfoManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Hosted in a navigation graph, since click handlers call findNavController; restyles the Leanback
 * list to use the app's own row layouts with no dividers.
 */
class SettingsTvFragment : LeanbackPreferenceFragmentCompat() {

    companion object {
        private const val TAG = "SettingsTvFragment"
    }

    /**
     * Scoped to this fragment by viewModels(), so the refresh state lasts across configuration
     * changes but not after the fragment is destroyed.
     */
    private val refreshViewModel: ContentRefreshViewModel by viewModels()

    /**
     * Order matters: layouts are restyled right after inflation and before rows are bound, then
     * initial values and listeners are set, and only then do the two observers start overwriting
     * the refresh entries' enabled state and summaries.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_tv, rootKey)
        // layoutResource is read when a row view is created, so it must be set before the list
        // adapter binds any item.
        stylePreferenceTree(preferenceScreen)
        displaySettings()
        setupRefreshObserver()
        setupAutoUpdateObserver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resolves the colour against the current theme, which Resources.getColor requires on
        // newer API levels.
        view.setBackgroundColor(resources.getColor(R.color.primary_background, requireContext().theme))
        hideLeanbackDecorTitle(view)

        // The RecyclerView is nested inside the fragment's host layout, so it is found by
        // searching the tree rather than by id.
        findRecyclerView(view)?.let { recyclerView ->
            recyclerView.setPadding(0, 4, 0, 48)
            recyclerView.clipToPadding = false
            // Removing the item animator stops rows from flashing when the refresh entries flip
            // between enabled and disabled.
            recyclerView.itemAnimator = null
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            removePreferenceDividers(recyclerView)
            // The removal runs again after the next layout pass, so any decoration added after
            // this point is also removed.
            recyclerView.post { removePreferenceDividers(recyclerView) }
        }
    }

    private fun hideLeanbackDecorTitle(view: View) {
        // The id is looked up by name at runtime; getIdentifier returns 0 when no such id exists,
        // which is why the lookup result is checked.
        val titleId = resources.getIdentifier(
            "decor_title_container",
            "id",
            requireContext().packageName,
        )
        if (titleId != 0) {
            view.findViewById<View>(titleId)?.apply {
                visibility = View.GONE
                // Zeroes the height as well as hiding the view; reassigning layoutParams triggers
                // a new layout so the space is given back.
                layoutParams = layoutParams?.apply { height = 0 }
            }
        }
    }

    /**
     * Recurses only into PreferenceCategory children; any other entry, including a nested
     * non-category group, gets the item layout and its children are not visited.
     */
    private fun stylePreferenceTree(group: PreferenceGroup?) {
        group ?: return
        for (index in 0 until group.preferenceCount) {
            val preference = group.getPreference(index)
            when (preference) {
                is PreferenceCategory -> {
                    preference.layoutResource = R.layout.preference_settings_tv_category
                    stylePreferenceTree(preference)
                }
                else -> preference.layoutResource = R.layout.preference_settings_tv_item
            }
        }
    }

    /**
     * Depth-first search that checks the view itself first and returns the first RecyclerView
     * found, or null if the subtree has none.
     */
    private fun findRecyclerView(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                findRecyclerView(view.getChildAt(index))?.let { return it }
            }
        }
        return null
    }

    private fun removePreferenceDividers(recyclerView: RecyclerView) {
        // Always removes index 0 because each removal shifts the remaining decorations down; the
        // loop ends when the count reaches zero.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
    }

    /**
     * findPreference returns null for a key missing from the XML, so each block is skipped
     * silently for absent entries. Every listener returns true, so the preference also persists
     * the new value itself, alongside the write to UserPreferences or the manager.
     */
    private fun displaySettings() {
        val context = requireContext()
        val debugWindowSettings = DebugWindowSettings(context)

        findPreference<SwitchPreference>("p_show_debug_window")?.apply {
            // The user's choice is shown even when the client disallows the window; the entry is
            // then greyed out and its summary explains why.
            isChecked = debugWindowSettings.isEnabledByUser()
            isEnabled = debugWindowSettings.isAllowedByClient()
            if (!isEnabled) {
                summary = getString(R.string.settings_debug_window_disabled)
            }
            setOnPreferenceChangeListener { _, newValue ->
                debugWindowSettings.setEnabledByUser(newValue as Boolean)
                true
            }
        }

        findPreference<SwitchPreference>("p2p_enabled")?.apply {
            // The change listener below writes straight through to UserPreferences, with no
            // confirmation and no restart.
            isChecked = UserPreferences.p2pEnabled
            setOnPreferenceChangeListener { _, newValue ->
                UserPreferences.p2pEnabled = newValue as Boolean
                true
            }
        }

        findPreference<Preference>("p_manage_servers")?.setOnPreferenceClickListener {
            // The manage_servers flag tells the providers destination to open in server-management
            // mode rather than as a plain list.
            findNavController().navigate(
                R.id.providers,
                Bundle().apply { putBoolean("manage_servers", true) },
            )
            true
        }

        findPreference<Preference>("p_add_server")?.setOnPreferenceClickListener {
            startActivity(Intent(requireContext(), AddProviderGuidedActivity::class.java))
            true
        }

        findPreference<ListPreference>("p_language")?.apply {
            value = LocaleHelper.getLanguage(requireContext())
            setOnPreferenceChangeListener { _, newValue ->
                val languageCode = newValue as String
                // Choosing the language that is already active does nothing, so no restart prompt
                // appears.
                if (languageCode != LocaleHelper.getLanguage(requireContext())) {
                    LocaleHelper.setLanguage(requireContext(), languageCode)
                    showRestartDialog()
                }
                true
            }
        }

        findPreference<ListPreference>("p_startup_page")?.apply {
            // No initial value is assigned here, so the selection shown comes from the
            // preference's own persisted value. Any string that is not recognised maps to HOME;
            // for example "live" gives LIVE, and "foo" gives HOME.
            setOnPreferenceChangeListener { _, newValue ->
                UserPreferences.startupPage = when (newValue as String) {
                    "movies" -> UserPreferences.StartupPage.MOVIES
                    "tv_shows" -> UserPreferences.StartupPage.TV_SHOWS
                    "live" -> UserPreferences.StartupPage.LIVE
                    else -> UserPreferences.StartupPage.HOME
                }
                true
            }
        }

        findPreference<ListPreference>("p_app_layout")?.apply {
            // layoutMode can be null, in which case "tv" is shown. Any value other than "mobile"
            // means TV, and the restart prompt appears only when the mode actually changes.
            value = UserPreferences.layoutMode?.value ?: "tv"
            setOnPreferenceChangeListener { _, newValue ->
                val newMode = if ((newValue as String) == "mobile") {
                    UserPreferences.LayoutMode.MOBILE
                } else {
                    UserPreferences.LayoutMode.TV
                }
                if (newMode != UserPreferences.layoutMode) {
                    UserPreferences.layoutMode = newMode
                    showLayoutRestartDialog()
                }
                true
            }
        }

        findPreference<ListPreference>("p_movies_player")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                UserPreferences.moviesPlayerType = if ((newValue as String) == "vlc") {
                    UserPreferences.PlayerType.VLC
                } else {
                    UserPreferences.PlayerType.EXOPLAYER
                }
                android.util.Log.d(TAG, "Movies player set to: ${UserPreferences.moviesPlayerType}")
                true
            }
            // The listener is attached before the value is set, but assigning value in code does
            // not call the change listener, so this line only syncs the display.
            value = UserPreferences.moviesPlayerType.value
        }

        findPreference<ListPreference>("p_tv_shows_player")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                UserPreferences.tvShowsPlayerType = if ((newValue as String) == "vlc") {
                    UserPreferences.PlayerType.VLC
                } else {
                    UserPreferences.PlayerType.EXOPLAYER
                }
                android.util.Log.d(TAG, "TV shows player set to: ${UserPreferences.tvShowsPlayerType}")
                true
            }
            value = UserPreferences.tvShowsPlayerType.value
        }

        findPreference<ListPreference>("p_stream_format")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val selected = newValue as String
                // Matches the selected string against each enum's value; no match falls back to
                // HLS rather than failing.
                val format = UserPreferences.StreamFormat.entries.firstOrNull { it.value == selected }
                UserPreferences.streamFormat = format ?: UserPreferences.StreamFormat.HLS
                android.util.Log.d(TAG, "Stream format set to: ${UserPreferences.streamFormat}")
                true
            }
            value = UserPreferences.streamFormat.value
        }

        findPreference<ListPreference>("p_movies_sort_order")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val selected = newValue as String
                // An unmatched string falls back to DEFAULT; the TV shows block below uses the
                // same rule.
                val order = UserPreferences.SortOrder.entries.firstOrNull { it.value == selected }
                UserPreferences.moviesSortOrder = order ?: UserPreferences.SortOrder.DEFAULT
                android.util.Log.d(TAG, "Movies sort order set to: ${UserPreferences.moviesSortOrder}")
                true
            }
            value = UserPreferences.moviesSortOrder.value
        }

        findPreference<ListPreference>("p_tv_shows_sort_order")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val selected = newValue as String
                val order = UserPreferences.SortOrder.entries.firstOrNull { it.value == selected }
                UserPreferences.tvShowsSortOrder = order ?: UserPreferences.SortOrder.DEFAULT
                android.util.Log.d(TAG, "TV shows sort order set to: ${UserPreferences.tvShowsSortOrder}")
                true
            }
            value = UserPreferences.tvShowsSortOrder.value
        }

        findPreference<ListPreference>("p_epg_refresh_interval")?.apply {
            // Stored hours are turned into a string so they can match the list's entry values. For
            // example, 12 becomes "12", and the summary provider then shows that entry's label.
            value = UserPreferences.epgRefreshIntervalHours.toString()
            summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
            setOnPreferenceChangeListener { _, newValue ->
                UserPreferences.epgRefreshIntervalHours = (newValue as String).toIntOrNull() ?: 12
                android.util.Log.d(
                    TAG,
                    "EPG refresh interval set to ${UserPreferences.epgRefreshIntervalHours} hours",
                )
                true
            }
        }

        findPreference<Preference>("p_check_updates")?.setOnPreferenceClickListener {
            android.util.Log.d(TAG, "Manual update check requested")
            checkForUpdates()
            true
        }

        findPreference<SwitchPreference>("p_auto_update_check")?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                val enabled = newValue as Boolean
                UserPreferences.autoUpdateCheck = enabled
                android.util.Log.d(TAG, "Auto update check set to: $enabled")
                true
            }
            // Set after the listener for the same reason as the list values: setting isChecked in
            // code does not invoke it.
            isChecked = UserPreferences.autoUpdateCheck
        }

        findPreference<Preference>("p_install_permissions")?.apply {
            isVisible = true
            setOnPreferenceClickListener {
                android.util.Log.d(TAG, "Install permissions requested")
                openInstallPermissionSettings()
                true
            }
            // Computed once at creation; onResume recomputes it because the user comes back from
            // system settings after changing the permission.
            summary = if (canInstallApks()) {
                "✅ Permissions granted"
            } else {
                "⚠️ Permissions required for updates"
            }
        }

        setupPinManagementSettings()
        setupContentRefreshSettings()

        findPreference<Preference>("p_account_details")?.apply {
            // In demo mode the account and logout entries are reused: the account row shows demo
            // info, and logout leaves the demo instead of logging out.
            if (DemoLibrary.isActive) {
                title = getString(R.string.demo_license_title)
                summary = getString(R.string.demo_name)
            }
            setOnPreferenceClickListener {
                if (DemoLibrary.isActive) {
                    DemoEntry.showInfo(requireContext())
                } else {
                    showAccountDetailsDialog()
                }
                true
            }
        }

        if (DemoLibrary.isActive) {
            findPreference<Preference>("p_logout")?.setTitle(R.string.demo_connect)
        }
        findPreference<Preference>("p_logout")?.setOnPreferenceClickListener {
            if (DemoLibrary.isActive) DemoEntry.leave(this) else showLogoutConfirmation()
            true
        }

        findPreference<Preference>("p_settings_about")?.setOnPreferenceClickListener {
            findNavController().navigate(SettingsTvFragmentDirections.actionSettingsToSettingsAbout())
            true
        }

        // Help stays visible but cannot be selected, and no click handler is attached.
        findPreference<Preference>("p_settings_help")?.isEnabled = false
    }

    private fun showLogoutConfirmation() {
        // The activity is captured once and reused after the IO work, so the restart still targets
        // it even after the coroutine resumes; if the fragment is detached, nothing is shown.
        val activity = activity ?: return
        // After show(), focus moves to the Cancel button so that a D-pad confirm press does not
        // log out by accident.
        AlertDialog.Builder(activity)
            .setTitle(R.string.settings_logout)
            .setMessage(R.string.settings_logout_confirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.settings_logout) { _, _ ->
                lifecycleScope.launch {
                    try {
                        // Logging out and clearing the cached user info both run on the IO
                        // dispatcher; any exception thrown here skips the restart and shows the
                        // failure toast.
                        withContext(Dispatchers.IO) {
                            CustomProviderManager.logoutCurrentProvider()
                            UserInfoManager.clearCachedUserInfo(activity.applicationContext)
                        }
                        activity.startActivity(
                            Intent(activity, MainTvActivity::class.java).apply {
                                // NEW_TASK with CLEAR_TASK throws away the whole back stack, so
                                // Back cannot return to settings after logout.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            },
                        )
                        activity.finish()
                    } catch (error: CancellationException) {
                        // Cancellation is rethrown so the coroutine is cancelled normally instead
                        // of being reported as a failed logout.
                        throw error
                    } catch (error: Exception) {
                        Log.e(TAG, "Logout failed", error)
                        Toast.makeText(
                            activity,
                            R.string.settings_logout_failed,
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                }
            }
            .show()
            .getButton(AlertDialog.BUTTON_NEGATIVE)
            .requestFocus()
    }

    private fun showAccountDetailsDialog() {
        AccountDetailsDialog(requireContext()).show()
    }

    /**
     * Results are checked in a fixed order. A blocking update always shows the update dialog
     * first. Next, an unverified check only warns. Only then is hasUpdate considered, opening the
     * guided update or confirming the current version.
     */
    private fun checkForUpdates() {
        lifecycleScope.launch {
            try {
                val updateChecker = UpdateChecker(requireContext())
                val updateInfo = updateChecker.checkForUpdates()

                if (updateInfo.shouldBlockAccess) {
                    UpdateDialogFragment.newInstance(updateInfo)
                        .show(parentFragmentManager, "update_dialog")
                    // Returning here means a blocking result never also shows the "latest version"
                    // toast or the guided update flow.
                    return@launch
                }

                if (!updateInfo.accessVerified) {
                    Toast.makeText(
                        requireContext(),
                        "Could not check for updates. Your saved servers are still available.",
                        Toast.LENGTH_LONG
                    ).show()
                    return@launch
                }

                if (updateInfo.hasUpdate) {
                    startActivity(UpdateGuidedActivity.createIntent(requireContext(), updateInfo))
                } else {
                    Toast.makeText(
                        requireContext(),
                        "You have the latest version (${updateInfo.currentVersion})",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (error: CancellationException) {
                // Rethrown so that leaving the screen cancels the check quietly instead of showing
                // the network error toast.
                throw error
            } catch (error: Exception) {
                Log.e(TAG, "Failed to check for updates", error)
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
            // On API 26 and later, the per-app "install unknown apps" screen is opened for this
            // package through a package: URI; older versions only have the global security
            // settings screen.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${requireContext().packageName}")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            } else {
                Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            // If no activity can handle the intent, startActivity throws and the catch shows
            // manual instructions instead.
            startActivity(intent)
        } catch (error: Exception) {
            android.util.Log.e(TAG, "Failed to open permission settings", error)
            Toast.makeText(
                requireContext(),
                "Unable to open settings. Please manually enable unknown sources.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun canInstallApks(): Boolean {
        // API 26 and later grant install permission per app; older versions use the global
        // INSTALL_NON_MARKET_APPS setting, where 1 means allowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireContext().packageManager.canRequestPackageInstalls()
        } else {
            try {
                Settings.Secure.getInt(
                    requireContext().contentResolver,
                    Settings.Secure.INSTALL_NON_MARKET_APPS,
                ) == 1
            } catch (_: Settings.SettingNotFoundException) {
                // A missing setting counts as not allowed.
                false
            }
        }
    }

    /**
     * Launchers are registered as fields, so they exist before the fragment is created, as
     * registerForActivityResult requires. Cancelling the picker leaves the status unchanged.
     */
    private val pinSetupLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            updatePinManagementStatus()
        }
    }

    private val pinChangeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            updatePinManagementStatus()
        }
    }

    /**
     * The picker only verifies the existing PIN; removal itself happens here, and only after a
     * RESULT_OK from that verification.
     */
    private val pinVerifyForRemoveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            PinManager.forceRemovePin()
            Toast.makeText(requireContext(), R.string.pin_remove_success, Toast.LENGTH_SHORT).show()
            updatePinManagementStatus()
        }
    }

    /**
     * Each entry checks isPinSet again on click. The setup entry always stays enabled, so it needs
     * the toast for when a PIN already exists.
     */
    private fun setupPinManagementSettings() {
        findPreference<Preference>("p_adult_content_pin_setup")?.setOnPreferenceClickListener {
            if (PinManager.isPinSet()) {
                Toast.makeText(requireContext(), getString(R.string.toast_pin_already_set), Toast.LENGTH_SHORT).show()
            } else {
                val intent = PinPickerActivity.createIntent(requireContext(), "mode_setup")
                pinSetupLauncher.launch(intent)
            }
            true
        }

        findPreference<Preference>("p_adult_content_pin_change")?.setOnPreferenceClickListener {
            if (PinManager.isPinSet()) {
                val intent = PinPickerActivity.createIntent(requireContext(), "mode_change")
                pinChangeLauncher.launch(intent)
            } else {
                Toast.makeText(requireContext(), getString(R.string.toast_no_pin_set_change), Toast.LENGTH_SHORT).show()
            }
            true
        }

        findPreference<Preference>("p_adult_content_pin_remove")?.setOnPreferenceClickListener {
            if (PinManager.isPinSet()) {
                val intent = PinPickerActivity.createIntent(requireContext(), "mode_verify")
                pinVerifyForRemoveLauncher.launch(intent)
            } else {
                Toast.makeText(requireContext(), getString(R.string.toast_no_pin_set), Toast.LENGTH_SHORT).show()
            }
            true
        }

        updatePinManagementStatus()
    }

    /**
     * Change and remove are enabled only while a PIN exists, and every summary is rewritten each
     * time so it matches the current PIN state.
     */
    private fun updatePinManagementStatus() {
        val isPinSet = com.pridavo.oneplay.utils.PinManager.isPinSet()
        findPreference<Preference>("p_adult_content_pin_setup")?.apply {
            summary = if (isPinSet) "PIN is already set" else "Create a PIN to protect adult content"
        }
        findPreference<Preference>("p_adult_content_pin_change")?.apply {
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
        // Refreshes the permission summary after the user returns from the system settings screen
        // opened above.
        findPreference<Preference>("p_install_permissions")?.apply {
            summary = if (canInstallApks()) {
                "Permissions granted"
            } else {
                "Permissions required for updates"
            }
        }
        updatePinManagementStatus()
        // Posted so focus is requested after the list has been laid out, which gives D-pad users a
        // focused row right away.
        view?.post { listView?.requestFocus() }
    }

    /**
     * These clicks only start the work; the entries are disabled and re-enabled by the observers,
     * not here.
     */
    private fun setupContentRefreshSettings() {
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
            refreshViewModel.refreshLiveTv()
            true
        }
        findPreference<Preference>("p_refresh_epg")?.setOnPreferenceClickListener {
            refreshViewModel.refreshEpg()
            true
        }
    }

    /**
     * Runs in the fragment's lifecycleScope from onCreatePreferences until the fragment is
     * destroyed. Idle re-enables the entries only if no manual refresh is running. Every other
     * state, including Success and Error, keeps them disabled and shows the state's message until
     * Idle arrives.
     */
    private fun setupAutoUpdateObserver() {
        lifecycleScope.launch {
            EpgAutoUpdateManager.autoUpdateState.collectLatest { state ->
                when (state) {
                    is EpgAutoUpdateManager.AutoUpdateState.Idle -> {
                        if (refreshViewModel.refreshState.value is ContentRefreshViewModel.RefreshState.Idle) {
                            enableAllRefreshPreferences()
                        }
                    }
                    is EpgAutoUpdateManager.AutoUpdateState.Checking ->
                        disableAllRefreshPreferences("Checking if EPG update needed...")
                    is EpgAutoUpdateManager.AutoUpdateState.Updating ->
                        disableAllRefreshPreferences(state.message)
                    is EpgAutoUpdateManager.AutoUpdateState.Success ->
                        disableAllRefreshPreferences(state.message)
                    is EpgAutoUpdateManager.AutoUpdateState.Error ->
                        disableAllRefreshPreferences(state.message)
                }
            }
        }
    }

    /**
     * A refresh for all content, or one with no type, disables every entry, while a typed refresh
     * disables only its own entry. Success and Error re-enable the entries unless an EPG
     * auto-update is running, show a toast, and then resetState moves the view model back to Idle,
     * which runs the Idle branch again.
     */
    private fun setupRefreshObserver() {
        refreshViewModel.refreshState.observe(this) { state ->
            when (state) {
                is ContentRefreshViewModel.RefreshState.Idle -> {
                    if (!EpgAutoUpdateManager.isUpdating()) enableAllRefreshPreferences()
                }
                is ContentRefreshViewModel.RefreshState.Refreshing -> {
                    when (state.refreshType) {
                        null, ContentRefreshViewModel.RefreshEvent.ALL_CONTENT ->
                            disableAllRefreshPreferences("Refreshing")
                        ContentRefreshViewModel.RefreshEvent.MOVIES ->
                            disableSpecificRefreshPreference("p_refresh_movies", "Refreshing")
                        ContentRefreshViewModel.RefreshEvent.TV_SHOWS ->
                            disableSpecificRefreshPreference("p_refresh_shows", "Refreshing")
                        ContentRefreshViewModel.RefreshEvent.LIVE_TV ->
                            disableSpecificRefreshPreference("p_refresh_live", "Refreshing")
                        ContentRefreshViewModel.RefreshEvent.EPG ->
                            disableSpecificRefreshPreference("p_refresh_epg", "Refreshing")
                    }
                }
                is ContentRefreshViewModel.RefreshState.Success -> {
                    if (!EpgAutoUpdateManager.isUpdating()) enableAllRefreshPreferences()
                    android.widget.Toast.makeText(
                        requireContext(),
                        state.message,
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                    refreshViewModel.resetState()
                }
                is ContentRefreshViewModel.RefreshState.Error -> {
                    if (!EpgAutoUpdateManager.isUpdating()) enableAllRefreshPreferences()
                    android.widget.Toast.makeText(
                        requireContext(),
                        getString(R.string.toast_error_generic, state.message),
                        android.widget.Toast.LENGTH_LONG,
                    ).show()
                    refreshViewModel.resetState()
                }
            }
        }
    }

    /**
     * Leaves the other refresh entries as they are, so different content types can still be
     * refreshed during a single-type refresh.
     */
    private fun disableSpecificRefreshPreference(preferenceKey: String, message: String) {
        findPreference<Preference>(preferenceKey)?.apply {
            isEnabled = false
            summary = message
        }
    }

    /**
     * Keys that are missing from the XML are skipped silently.
     */
    private fun disableAllRefreshPreferences(message: String) {
        listOf(
            "p_refresh_all",
            "p_refresh_movies",
            "p_refresh_shows",
            "p_refresh_live",
            "p_refresh_epg",
        ).forEach { preferenceKey ->
            findPreference<Preference>(preferenceKey)?.apply {
                isEnabled = false
                summary = message
            }
        }
    }

    /**
     * Restores each entry's default summary from resources, replacing the progress text set while
     * it was disabled.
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
     * Choosing "later" keeps the new language saved; it takes effect the next time the process
     * starts.
     */
    private fun showRestartDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.settings_language_restart_title)
            .setMessage(R.string.settings_language_restart_message)
            .setPositiveButton(R.string.settings_language_restart_now) { _, _ -> restartApp() }
            .setNegativeButton(R.string.settings_language_restart_later, null)
            .show()
    }

    /**
     * Uses the same restart labels as the language dialog; the new layout mode is already stored
     * before this dialog appears.
     */
    private fun showLayoutRestartDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.app_layout)
            .setMessage(R.string.settings_layout_restart_message)
            .setPositiveButton(R.string.settings_language_restart_now) { _, _ -> restartApp() }
            .setNegativeButton(R.string.settings_language_restart_later, null)
            .show()
    }

    /**
     * The restart intent is built from this package's launcher component, and
     * makeRestartActivityTask adds NEW_TASK and CLEAR_TASK, so starting it from the application
     * context is allowed.
     */
    private fun restartApp() {
        val context = requireContext().applicationContext
        val restartIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        Intent.makeRestartActivityTask(restartIntent?.component)
            .also(context::startActivity)
        // The process is killed right after the activity start, so the new process reads the
        // updated language or layout from scratch.
        Runtime.getRuntime().exit(0)
    }
}
