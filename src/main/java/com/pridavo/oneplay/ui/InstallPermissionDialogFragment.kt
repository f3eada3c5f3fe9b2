/*
 * Shows a modal prompt asking the user to allow app installs from this app. Tapping the grant
 * button opens the matching system settings screen. Whenever the fragment resumes and installs are
 * already allowed, it runs a caller-supplied callback and closes. newInstance puts the file URI
 * into the arguments bundle, and onViewCreated reads it back into fileUri. The callback is set
 * through setOnPermissionGranted and is held only in a field, not in the arguments.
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
import androidx.fragment.app.DialogFragment
import com.pridavo.oneplay.databinding.DialogInstallPermissionBinding

class InstallPermissionDialogFragment : DialogFragment() {

    private var _binding: DialogInstallPermissionBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException because of the non-null assertion.
     */
    private val binding get() = _binding!!
    
    private var fileUri: String? = null
    private var onPermissionGranted: (() -> Unit)? = null

    companion object {
        private const val TAG = "InstallPermissionDialog"
        private const val ARG_FILE_URI = "file_uri"
        
        /**
         * The URI travels in the arguments bundle rather than a constructor parameter, so the
         * framework can restore it when it recreates the fragment.
         */
        fun newInstance(fileUri: String): InstallPermissionDialogFragment {
            return InstallPermissionDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_FILE_URI, fileUri)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogInstallPermissionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        fileUri = arguments?.getString(ARG_FILE_URI)
        
        setupDialog()
        setupButtons()
    }

    private fun setupDialog() {
        dialog?.setCanceledOnTouchOutside(false)
        // Together with the outside-touch setting, the dialog is not dismissed by taps outside it,
        // but the back button still dismisses it.
        isCancelable = true
        
        // Set focus to the grant permission button
        binding.btnGrantPermission.apply {
            // Focusable in touch mode lets requestFocus succeed even when the user is touching the
            // screen, so keyboard or D-pad input starts on the grant button.
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    private fun setupButtons() {
        binding.btnGrantPermission.setOnClickListener {
            Log.d(TAG, "Grant Permission button clicked")
            openPermissionSettings()
        }

        binding.btnCancelInstall.setOnClickListener {
            Log.d(TAG, "Cancel Install button clicked")
            dismiss()
        }
    }

    private fun openPermissionSettings() {
        try {
            // From API 26 the permission is granted per app, so the settings screen is opened for
            // this package's URI; older releases only offer a global toggle in the security
            // settings.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ (API 26+) - App-specific permission
                Log.d(TAG, "Opening install permission settings for Android 8.0+")
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${requireContext().packageName}")
                    // NEW_TASK lets the settings screen start as its own task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            } else {
                // Android 7.x and below - Global permission
                Log.d(TAG, "Opening security settings for older Android versions")
                Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            
            startActivity(intent)
            dismiss()
            
        } catch (e: Exception) {
            // Any failure, such as no activity able to handle the intent, is only logged; dismiss
            // is then skipped, so the dialog stays open.
            Log.e(TAG, "Failed to open permission settings", e)
        }
    }

    fun setOnPermissionGranted(callback: () -> Unit) {
        onPermissionGranted = callback
    }

    /**
     * This also runs when the dialog is first shown, so if installs are already allowed, the
     * callback fires and the dialog closes right away.
     */
    override fun onResume() {
        super.onResume()
        
        // Check if permission was granted when user returns from settings
        if (canInstallApks()) {
            Log.d(TAG, "Permission granted, proceeding with installation")
            onPermissionGranted?.invoke()
            dismiss()
        }
    }

    private fun canInstallApks(): Boolean {
        // Before API 26, a global INSTALL_NON_MARKET_APPS value of 1 means allowed; a missing
        // setting counts as not allowed.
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

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
    
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            // Set in onStart because the dialog window exists by then; for example, a 1080px-wide
            // screen gives 972px.
            params.width = (resources.displayMetrics.widthPixels * 0.90).toInt()
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = params
            Log.d(TAG, "Setting permission dialog width to ${params.width}px (90% of screen)")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not keep destroyed views alive.
        _binding = null
    }
}
