/*
 * Shows a dialog that checks whether this app may install APKs before an update download starts.
 * It shows the current and new version and a permission status, and it swaps the Continue button
 * between enabled and disabled. The version fields travel through fragment arguments. The view
 * binding lives only between onCreateView and onDestroyView. The status is checked again on every
 * onResume, so returning from the system settings page refreshes the UI. Continue runs the
 * callback passed to setOnPermissionGranted only if the permission holds at click time, and then
 * dismisses.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.pridavo.oneplay.databinding.DialogUpdatePermissionCheckBinding
import com.pridavo.oneplay.utils.UpdateChecker

class UpdatePermissionCheckDialog : DialogFragment() {

    companion object {
        private const val TAG = "UpdatePermissionCheck"
        private const val ARG_CURRENT_VERSION = "current_version"
        private const val ARG_LATEST_VERSION = "latest_version"
        private const val ARG_DOWNLOAD_URL = "download_url"

        /**
         * Only the current version, latest version and download URL are put in the arguments;
         * onViewCreated rebuilds an UpdateInfo from them and fills every other constructor field
         * with fixed values.
         */
        fun newInstance(updateInfo: UpdateChecker.UpdateInfo): UpdatePermissionCheckDialog {
            return UpdatePermissionCheckDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_CURRENT_VERSION, updateInfo.currentVersion)
                    putString(ARG_LATEST_VERSION, updateInfo.latestVersion)
                    putString(ARG_DOWNLOAD_URL, updateInfo.downloadUrl)
                }
            }
        }
    }

    private var _binding: DialogUpdatePermissionCheckBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so every method that touches
     * views must run while the view exists.
     */
    private val binding get() = _binding!!
    private var updateInfo: UpdateChecker.UpdateInfo? = null
    /**
     * Held only in memory, not in the arguments, so a recreated fragment has it null until
     * setOnPermissionGranted is called again; Continue would then just dismiss.
     */
    private var onPermissionGranted: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogUpdatePermissionCheckBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * A missing version reads as "Unknown" and a missing URL as empty; without arguments at all,
     * updateInfo stays null and the version labels keep their layout text.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Extract update info from arguments
        updateInfo = arguments?.let { bundle ->
            UpdateChecker.UpdateInfo(
                true,
                bundle.getString(ARG_CURRENT_VERSION, "Unknown"),
                bundle.getString(ARG_LATEST_VERSION, "Unknown"),
                "",
                bundle.getString(ARG_DOWNLOAD_URL, ""),
                true,
                true
            )
        }

        // setupDialog reads updateInfo and binding, so it must run after the arguments are read;
        // the button listeners are attached after the initial state and focus are set.
        setupDialog()
        setupButtons()
    }

    private fun setupDialog() {
        // Touches outside do not close the dialog, but isCancelable stays true, so the back key
        // still dismisses it.
        dialog?.setCanceledOnTouchOutside(false)
        isCancelable = true

        // Update version info
        updateInfo?.let { info ->
            binding.tvCurrentVersion.text = info.currentVersion
            binding.tvNewVersion.text = info.latestVersion
        }

        // Check current permission status and update UI
        checkAndDisplayPermissionStatus()

        // Makes requestFocus take effect on this button even while the device is in touch mode.
        binding.btnContinueUpdate.isFocusable = true
        binding.btnContinueUpdate.isFocusableInTouchMode = true

        // Set initial focus based on permission status
        if (canInstallApks()) {
            // If permissions granted, focus continue button
            binding.btnContinueUpdate.requestFocus()
        } else {
            // If permissions not granted, focus grant permissions button
            binding.btnGrantPermissions.requestFocus()
        }
    }

    /**
     * Drives both UI states from a single permission read; it is called from setupDialog, onResume
     * and the Continue fallback, so the UI always matches the latest check.
     */
    private fun checkAndDisplayPermissionStatus() {
        val hasPermissions = canInstallApks()
        
        if (hasPermissions) {
            // Permissions are granted - show success status
            binding.tvPermissionStatus.text = "✅ Install permissions granted"
            binding.tvPermissionStatus.setTextColor(resources.getColor(android.R.color.holo_green_light, null))
            
            // Hide grant permissions button and enable continue button
            binding.btnGrantPermissions.visibility = View.GONE
            binding.btnContinueUpdate.text = "Start Download"
            binding.btnContinueUpdate.isEnabled = true
            binding.btnContinueUpdate.alpha = 1.0f
        } else {
            // Permissions not granted - show warning status
            binding.tvPermissionStatus.text = "⚠️ Install permissions required"
            binding.tvPermissionStatus.setTextColor(resources.getColor(android.R.color.holo_orange_light, null))
            
            // Show grant permissions button and disable continue button
            binding.btnGrantPermissions.visibility = View.VISIBLE
            binding.btnContinueUpdate.text = "Grant Permissions First"
            binding.btnContinueUpdate.isEnabled = false
            binding.btnContinueUpdate.alpha = 0.5f
        }
    }

    private fun setupButtons() {
        binding.btnGrantPermissions.setOnClickListener {
            Log.d(TAG, "Grant Permissions button clicked")
            openPermissionSettings()
        }

        binding.btnContinueUpdate.setOnClickListener {
            Log.d(TAG, "Continue Update button clicked")
            // The permission is read again at click time because it can change in system settings
            // while the dialog stays open.
            val hasPermissions = canInstallApks()
            Log.d(TAG, "Current permission status: $hasPermissions")
            
            if (hasPermissions) {
                Log.d(TAG, "Permission granted, proceeding with update")
                onPermissionGranted?.invoke()
                dismiss()
            } else {
                // This shouldn't happen since button is disabled, but handle gracefully
                Log.d(TAG, "Permissions still not granted, refreshing UI")
                checkAndDisplayPermissionStatus()
                // The toast appears only if the permission is still missing after the UI refresh.
                if (!canInstallApks()) {
                    Toast.makeText(
                        requireContext(),
                        "Please grant install permissions first",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        binding.btnCancelUpdate.setOnClickListener {
            Log.d(TAG, "Close button clicked")
            dismiss()
        }
    }

    /**
     * On API 26 and above this opens the per-app unknown-sources page for this package; older
     * versions open the general security settings. A failed launch is only logged, and the dialog
     * stays in its current state.
     */
    private fun openPermissionSettings() {
        try {
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "Opening install permission settings for Android 8.0+")
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${requireContext().packageName}")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            } else {
                Log.d(TAG, "Opening security settings for older Android versions")
                Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }

            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open permission settings", e)
            // The permission check on resume will handle the feedback
        }
    }

    /**
     * On API 26+ the check is per app through PackageManager; older versions read the global
     * INSTALL_NON_MARKET_APPS setting, where 1 means allowed and a missing setting counts as not
     * allowed.
     */
    private fun canInstallApks(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireContext().packageManager.canRequestPackageInstalls()
        } else {
            try {
                Settings.Secure.getInt(
                    requireContext().contentResolver,
                    Settings.Secure.INSTALL_NON_MARKET_APPS
                ) == 1
            } catch (e: Settings.SettingNotFoundException) {
                false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "Dialog resumed, checking permission status...")
        // The old button state is captured before the refresh so a change from disabled to enabled
        // can be detected. For example, a user comes back from settings after granting: wasEnabled
        // is false and the check is true, so the toast shows once. On a first resume where the
        // permission was already granted, setupDialog has already enabled the button, so no toast
        // appears.
        val wasEnabled = binding.btnContinueUpdate.isEnabled
        
        checkAndDisplayPermissionStatus()
        
        val hasPermissionsNow = canInstallApks()
        Log.d(TAG, "Permission status on resume: $hasPermissionsNow (was enabled before: $wasEnabled)")
        
        if (hasPermissionsNow) {
            // Permissions now granted - focus the enabled continue button
            binding.btnContinueUpdate.requestFocus()
            
            // Show positive feedback if permissions were just granted
            if (!wasEnabled) {
                Log.d(TAG, "Permission was just granted! Button is now enabled for user to click.")
                Toast.makeText(
                    requireContext(),
                    "✅ Permissions granted! You can now start the download.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // Permissions still not granted - ensure grant button has focus
            binding.btnGrantPermissions.requestFocus()
        }
    }

    fun setOnPermissionGranted(callback: () -> Unit) {
        this.onPermissionGranted = callback
    }

    /**
     * Outside-touch cancelling is turned off here, when the dialog is created, and again in
     * setupDialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Set dialog size - 85% width but auto height
        dialog?.window?.let { window ->
            val params = window.attributes
            val displayMetrics = resources.displayMetrics
            // The width is 85% of the display width, for example 1920 px becomes 1632 px; the
            // height wraps the content.
            val width = (displayMetrics.widthPixels * 0.85).toInt()

            // Set width to 85% of screen width
            params.width = width
            // Set height to auto-wrap content
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding keeps the fragment from holding destroyed views; any later use of
        // binding throws until onCreateView runs again.
        _binding = null
    }
}
