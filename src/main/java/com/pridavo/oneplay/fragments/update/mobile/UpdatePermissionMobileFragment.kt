/*
 * First step of the mobile update flow: checks whether the app may install APKs, then either opens
 * the matching system settings screen or continues to UpdateLocationMobileFragment. hasPermission
 * caches the last check; onViewCreated sets it and draws the screen, and onResume checks again so
 * that returning from settings redraws the same button in place. Release notes and the paid and
 * active flags are stored in the arguments, but only the versions and download URL are passed to
 * the next step.
 */
package com.pridavo.oneplay.fragments.update.mobile

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.R

/**
 * Mobile Update Permission Step 1 - Permission flow
 */
class UpdatePermissionMobileFragment : Fragment() {

    companion object {
        private const val TAG = "UpdatePermissionMobile"
        private const val ARG_CURRENT_VERSION = "current_version"
        private const val ARG_LATEST_VERSION = "latest_version"
        private const val ARG_RELEASE_NOTES = "release_notes"
        private const val ARG_DOWNLOAD_URL = "download_url"
        private const val ARG_HAS_PAID = "has_paid"
        private const val ARG_IS_ACTIVE = "is_active"

        fun newInstance(
            currentVersion: String,
            latestVersion: String,
            releaseNotes: String,
            downloadUrl: String,
            hasPaid: Boolean,
            isActive: Boolean
        ): UpdatePermissionMobileFragment {
            return UpdatePermissionMobileFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CURRENT_VERSION, currentVersion)
                    putString(ARG_LATEST_VERSION, latestVersion)
                    putString(ARG_RELEASE_NOTES, releaseNotes)
                    putString(ARG_DOWNLOAD_URL, downloadUrl)
                    putBoolean(ARG_HAS_PAID, hasPaid)
                    putBoolean(ARG_IS_ACTIVE, isActive)
                }
            }
        }
    }

    /**
     * Compared in onResume to find out whether the permission changed while the user was away from
     * this screen.
     */
    private var hasPermission = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_update_permission_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Check current permission status
        hasPermission = canInstallApks()
        updateUI(view)
    }

    override fun onResume() {
        super.onResume()
        // Re-check permission when user returns from settings
        val newPermissionStatus = canInstallApks()
        // Redraws only when the result differs; the first onResume after onViewCreated usually
        // finds the same value, so it neither redraws nor shows a toast.
        if (newPermissionStatus != hasPermission) {
            hasPermission = newPermissionStatus
            view?.let { updateUI(it) }
            
            // The toast appears only on a change from not allowed to allowed; losing the
            // permission just redraws the screen.
            if (hasPermission) {
                // Permission was just granted
                Toast.makeText(requireContext(), 
                    getString(R.string.update_permission_granted_toast), 
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Each call replaces the button's click listener, so the single button always does what its
     * current text says.
     */
    private fun updateUI(view: View) {
        val descriptionText = view.findViewById<TextView>(R.id.tv_description)
        val actionButton = view.findViewById<Button>(R.id.btn_grant)
        
        if (hasPermission) {
            // Permission already granted - show continue
            descriptionText.text = getString(R.string.update_permission_granted)
            actionButton.text = getString(R.string.update_continue)
            actionButton.setOnClickListener {
                navigateToDownload()
            }
        } else {
            // Permission required - show grant button
            descriptionText.text = getString(R.string.update_permission_required)
            actionButton.text = getString(R.string.update_grant_permission)
            actionButton.setOnClickListener {
                openPermissionSettings()
            }
        }
        
        // Back button always available
        view.findViewById<Button>(R.id.btn_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    private fun navigateToDownload() {
        // Passes on only the current version, latest version and download URL; the location step
        // comes next.
        Log.d(TAG, "Proceeding to location selection step")
        // Navigate to location selection step (next step in flow)
        val locationFragment = UpdateLocationMobileFragment.newInstance(
            currentVersion = arguments?.getString(ARG_CURRENT_VERSION) ?: "",
            latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "",
            downloadUrl = arguments?.getString(ARG_DOWNLOAD_URL) ?: ""
        )
        parentFragmentManager.beginTransaction()
            .replace(R.id.mobile_fragment_container, locationFragment)
            .addToBackStack(null)
            .commit()
    }

    private fun openPermissionSettings() {
        try {
            // The settings screen differs by API level: from Android 8.0 on, install permission is
            // set per app, and before that a single device-wide setting applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ - open specific app's install permission settings
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    // The package URI opens this app's own entry instead of the full list of apps.
                    data = Uri.parse("package:${requireContext().packageName}")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            } else {
                // Android 7 and below - open general security settings
                val intent = Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
        } catch (e: Exception) {
            // For example, a device without this settings screen throws when the activity starts;
            // the user sees a toast instead of a crash.
            Log.e(TAG, "Failed to open permission settings", e)
            Toast.makeText(
                requireContext(),
                getString(R.string.update_permission_settings_error),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Whether this app may install APKs: the per-app install permission on Android 8.0+,
     * otherwise the global unknown-sources setting.
     */
    private fun canInstallApks(): Boolean {
        // requireContext throws if the fragment is not attached, so this is called only from
        // lifecycle methods that run while it is attached.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireContext().packageManager.canRequestPackageInstalls()
        } else {
            @Suppress("DEPRECATION")
            try {
                // Only a stored value of 1 counts as allowed; any other value, or a missing
                // setting, gives false.
                Settings.Secure.getInt(requireContext().contentResolver,
                    Settings.Secure.INSTALL_NON_MARKET_APPS) == 1
            } catch (_: Settings.SettingNotFoundException) {
                false
            }
        }
    }
}
