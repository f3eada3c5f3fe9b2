/*
 * A Leanback guided step that checks whether the app may install packages and offers either a
 * grant action or a continue action, always followed by a back action. Granting sends the user to
 * a system settings screen. When they return, onResume checks the status again and rebuilds the
 * actions if it changed. The hasPermission field carries the last seen status from
 * onCreateGuidance and onCreateActions into that comparison. Continue forwards the version and URL
 * arguments to the location step.
 */
package com.pridavo.oneplay.fragments.update

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.pridavo.oneplay.R
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist

/**
 * Permission Settings Fragment
 * Guides users to the system settings to enable "Install from Unknown Sources"
 * For Android 8.0+ (API 26+), uses MANAGE_UNKNOWN_APP_SOURCES
 * For older versions, uses Settings.Secure.INSTALL_NON_MARKET_APPS
 */
class UpdatePermissionGuidedFragment : GuidedStepSupportFragment() {

    /**
     * Action IDs are Long values that onGuidedActionClicked matches in its when block, so each
     * must stay distinct. Argument keys are shared between newInstance and the arguments lookups
     * below.
     */
    companion object {
        private const val TAG = "UpdatePermissionGuided"

        // Action IDs
        const val ACTION_ID_GRANT_PERMISSION = 1L
        const val ACTION_ID_CONTINUE = 2L
        const val ACTION_ID_BACK = 3L

        // Argument keys
        const val ARG_CURRENT_VERSION = "current_version"
        const val ARG_LATEST_VERSION = "latest_version"
        const val ARG_RELEASE_NOTES = "release_notes"
        const val ARG_DOWNLOAD_URL = "download_url"
        const val ARG_HAS_PAID = "has_paid"
        const val ARG_IS_ACTIVE = "is_active"

        /**
         * Create new instance with version info
         */
        fun newInstance(
            currentVersion: String,
            latestVersion: String,
            releaseNotes: String,
            downloadUrl: String,
            hasPaid: Boolean,
            isActive: Boolean
        ): UpdatePermissionGuidedFragment {
            // Values go into the arguments Bundle rather than fields, so the framework restores
            // them when it recreates the fragment.
            val fragment = UpdatePermissionGuidedFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_CURRENT_VERSION, currentVersion)
                putString(ARG_LATEST_VERSION, latestVersion)
                putString(ARG_RELEASE_NOTES, releaseNotes)
                putString(ARG_DOWNLOAD_URL, downloadUrl)
                putBoolean(ARG_HAS_PAID, hasPaid)
                putBoolean(ARG_IS_ACTIVE, isActive)
            }
            return fragment
        }
    }

    /**
     * Last permission status this fragment rendered. onResume compares a fresh check against it to
     * decide whether the action list is stale.
     */
    private var hasPermission = false

    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return CenteredGuidanceStylist()
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // The status is checked again here because guidance is built before actions and its
        // description depends on it, for example the granted text when the check returns true.
        hasPermission = canInstallApks()

        return GuidanceStylist.Guidance(
            getString(R.string.update_permission_title),
            if (hasPermission) {
                getString(R.string.update_permission_granted)
            } else {
                getString(R.string.update_permission_required)
            },
            getString(R.string.update_step_permission),
            null
        )
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Check current permission status
        hasPermission = canInstallApks()

        // Exactly one of continue or grant is shown, so the list always holds two actions with
        // back last; onResume rebuilds the same layout.
        if (hasPermission) {
            // Permission already granted - show continue option
            actions.add(
                GuidedAction.Builder(requireContext())
                    .id(ACTION_ID_CONTINUE)
                    .title(getString(R.string.update_continue))
                    .description(getString(R.string.update_continue_to_location))
                    .build()
            )
        } else {
            // Permission not granted - show grant permission option
            actions.add(
                GuidedAction.Builder(requireContext())
                    .id(ACTION_ID_GRANT_PERMISSION)
                    .title(getString(R.string.update_grant_permission))
                    .description(getString(R.string.update_grant_permission_desc))
                    .build()
            )
        }

        // Back action
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_BACK)
                .title(getString(R.string.update_back))
                .description(getString(R.string.update_back_desc))
                .build()
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        when (action.id) {
            ACTION_ID_GRANT_PERMISSION -> {
                Log.d(TAG, "Opening permission settings")
                openPermissionSettings()
            }
            ACTION_ID_CONTINUE -> {
                Log.d(TAG, "Proceeding to location selection step")
                // Navigate to location selection step
                val currentVersion = arguments?.getString(ARG_CURRENT_VERSION) ?: ""
                val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: ""
                val downloadUrl = arguments?.getString(ARG_DOWNLOAD_URL) ?: ""

                val locationFragment = UpdateLocationGuidedFragment.newInstance(
                    currentVersion,
                    latestVersion,
                    downloadUrl
                )
                // GuidedStepSupportFragment.add pushes the next step through the parent fragment
                // manager, so back from that step returns here.
                add(parentFragmentManager, locationFragment)
            }
            ACTION_ID_BACK -> {
                Log.d(TAG, "Going back to previous step")
                // Pops the parent back stack, leaving this step and returning to whatever step
                // added it.
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Runs again when the user comes back from the settings screen opened by
     * openPermissionSettings, which is how a newly granted permission is noticed.
     */
    override fun onResume() {
        super.onResume()

        // Check if permission was granted while in settings
        val newPermissionStatus = canInstallApks()
        Log.d(TAG, "onResume - Permission status: $newPermissionStatus (was: $hasPermission)")

        // The rebuild happens only on a change, so an unchanged status shows no toast on each
        // resume. A change from false to true swaps in continue and shows the toast. A change from
        // true to false swaps grant back in without a toast.
        if (newPermissionStatus != hasPermission) {
            hasPermission = newPermissionStatus
            // Recreate actions to update UI
            val newActions = mutableListOf<GuidedAction>()

            if (hasPermission) {
                newActions.add(
                    GuidedAction.Builder(requireContext())
                        .id(ACTION_ID_CONTINUE)
                        .title(getString(R.string.update_continue))
                        .description(getString(R.string.update_continue_to_location))
                        .build()
                )

                // Show toast that permission was granted
                Toast.makeText(
                    requireContext(),
                    getString(R.string.update_permission_granted_toast),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                newActions.add(
                    GuidedAction.Builder(requireContext())
                        .id(ACTION_ID_GRANT_PERMISSION)
                        .title(getString(R.string.update_grant_permission))
                        .description(getString(R.string.update_grant_permission_desc))
                        .build()
                )
            }

            newActions.add(
                GuidedAction.Builder(requireContext())
                    .id(ACTION_ID_BACK)
                    .title(getString(R.string.update_back))
                    .description(getString(R.string.update_back_desc))
                    .build()
            )

            // setActions replaces the whole list. The guidance text built in onCreateGuidance is
            // not rebuilt here.
            setActions(newActions)
        }
    }

    /**
     * Open Android settings to enable unknown sources
     * Uses different intents based on Android version
     */
    private fun openPermissionSettings() {
        try {
            // From API 26 on, the install permission is granted per app, so the intent opens the
            // entry for this one app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ (API 26+): Use MANAGE_UNKNOWN_APP_SOURCES
                Log.d(TAG, "Opening install permission settings for Android 8.0+")
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    // The package: URI carries this app's own package name, which points the
                    // settings screen at its entry.
                    data = Uri.parse("package:${requireContext().packageName}")
                    // NEW_TASK starts settings in its own task; the user comes back through
                    // onResume.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            } else {
                // Older Android versions: Use general security settings
                Log.d(TAG, "Opening security settings for older Android versions")
                // Before API 26 there is no per-app screen, so the general security settings are
                // opened instead.
                val intent = Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
        } catch (e: Exception) {
            // Any exception, such as a device with no activity for the intent, is logged and shown
            // as a long toast. The status and actions stay as they were.
            Log.e(TAG, "Failed to open permission settings", e)
            Toast.makeText(
                requireContext(),
                getString(R.string.update_permission_settings_error),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Check if the app can install APKs from unknown sources
     */
    private fun canInstallApks(): Boolean {
        // On API 26+ the answer comes from PackageManager. Older devices read the global secure
        // setting, where 1 means allowed and any other value or a missing setting means not
        // allowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0+ (API 26+): Check using PackageManager
            requireContext().packageManager.canRequestPackageInstalls()
        } else {
            // Older Android versions: Check using Settings.Secure
            try {
                Settings.Secure.getInt(
                    requireContext().contentResolver,
                    Settings.Secure.INSTALL_NON_MARKET_APPS
                ) == 1
            } catch (e: Settings.SettingNotFoundException) {
                // Setting not found, assume not allowed
                false
            }
        }
    }
}
