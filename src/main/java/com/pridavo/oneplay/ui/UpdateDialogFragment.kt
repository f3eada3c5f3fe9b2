/*
 * Shows one of two dialog states from an UpdateInfo: an access-blocked screen, or an update flow
 * that hands off to an updater activity. newInstance flattens the UpdateInfo into the fragment
 * arguments, and onViewCreated rebuilds it from them. setupDialog then fills the texts and
 * setupButtons wires the buttons, both branching on hasAccess. In the blocked state, Retry posts
 * the ACCESS_RETRY_REQUEST fragment result, and showAccessStatus can redraw the same dialog in
 * place. The view binding exists only between onCreateView and onDestroyView, so delayed focus
 * callbacks read _binding and skip their work when it is null.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.ProvidersMobileActivity
import com.pridavo.oneplay.activities.ProvidersTvActivity
import com.pridavo.oneplay.activities.UpdateGuidedActivity
import com.pridavo.oneplay.activities.UpdateMobileActivity
import com.pridavo.oneplay.databinding.DialogAppUpdateModernBinding
import com.pridavo.oneplay.utils.ApkDownloadManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.UpdateChecker
import com.pridavo.oneplay.utils.UpdateChecker.UpdateInfo
import com.pridavo.oneplay.utils.UserPreferences
import java.io.File

/**
 * Update dialog built on DialogFragment.
 * Handles update vs access-restricted scenarios with different UI states
 */
class UpdateDialogFragment : DialogFragment() {
    
    /**
     * Backing field for binding: set in onCreateView and cleared in onDestroyView.
     */
    private var _binding: DialogAppUpdateModernBinding? = null
    /**
     * The !! throws if this is read after onDestroyView, so code that runs later (posted
     * callbacks, download results) must read _binding directly.
     */
    private val binding get() = _binding!!
    /**
     * Null when the fragment has no arguments; setupDialog and setupButtons then do nothing and
     * the layout keeps its default texts.
     */
    private var updateInfo: UpdateChecker.UpdateInfo? = null

    companion object {
        private const val TAG = "UpdateDialogFragment"
        /**
         * Key of the fragment result posted with an empty Bundle on the parent FragmentManager
         * when Retry is clicked; any listener registered under this key receives it.
         */
        const val ACCESS_RETRY_REQUEST = "retry_app_access"
        
        /**
         * Argument keys written by newInstance and read back in onViewCreated; both sides must use
         * the same key for each field.
         */
        private const val ARG_CURRENT_VERSION = "current_version"
        private const val ARG_LATEST_VERSION = "latest_version"
        private const val ARG_RELEASE_NOTES = "release_notes"
        private const val ARG_DOWNLOAD_URL = "download_url"
        private const val ARG_HAS_UPDATE = "has_update"
        private const val ARG_HAS_PAID = "has_paid"
        private const val ARG_IS_ACTIVE = "is_active"
        
        /**
         * Stores only these seven fields in the arguments; anything else in UpdateInfo is lost
         * when the object is rebuilt from the Bundle.
         */
        fun newInstance(updateInfo: UpdateInfo): UpdateDialogFragment {
            return UpdateDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CURRENT_VERSION, updateInfo.currentVersion)
                    putString(ARG_LATEST_VERSION, updateInfo.latestVersion)
                    putString(ARG_RELEASE_NOTES, updateInfo.releaseNotes)
                    putString(ARG_DOWNLOAD_URL, updateInfo.downloadUrl)
                    putBoolean(ARG_HAS_UPDATE, updateInfo.hasUpdate)
                    putBoolean(ARG_HAS_PAID, updateInfo.hasPaid)
                    putBoolean(ARG_IS_ACTIVE, updateInfo.isActive)
                    // This key is a literal rather than a constant, so the read in onViewCreated
                    // must spell it the same way.
                    putBoolean("access_verified", updateInfo.accessVerified)
                }
            }
        }
    }

    /**
     * Assigned only in startInAppDownload; while it is null, cancelOngoingDownload does nothing.
     */
    private var downloadManager: ApkDownloadManager? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the DialogFragment adds the returned root view to the
        // dialog itself.
        _binding = DialogAppUpdateModernBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Missing keys fall back to defaults: versions become "Unknown", downloadUrl becomes empty
        // and every flag becomes false.
        updateInfo = arguments?.let { bundle ->
            UpdateInfo(
                hasUpdate = bundle.getBoolean(ARG_HAS_UPDATE, false),
                currentVersion = bundle.getString(ARG_CURRENT_VERSION, "Unknown"),
                latestVersion = bundle.getString(ARG_LATEST_VERSION, "Unknown"),
                releaseNotes = bundle.getString(ARG_RELEASE_NOTES, "Bug fixes and performance improvements"),
                downloadUrl = bundle.getString(ARG_DOWNLOAD_URL, ""),
                hasPaid = bundle.getBoolean(ARG_HAS_PAID, false),
                isActive = bundle.getBoolean(ARG_IS_ACTIVE, false),
                accessVerified = bundle.getBoolean("access_verified", false)
            )
        }

        // setupDialog must run before setupButtons, because in the access-granted case
        // setupButtons starts another activity and dismisses this dialog.
        setupDialog()
        setupButtons()
        
        // Request focus for TV compatibility - enhanced for Android TV
        view.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
        
        // Handle back key for restricted access dialogs
        if (updateInfo != null && !updateInfo!!.hasAccess) {
            dialog?.apply {
                setOnKeyListener { _, keyCode, _ ->
                    when (keyCode) {
                        // Returning true consumes Back and Escape so the dialog never sees them;
                        // returning false lets every other key through.
                        KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                            // Prevent closing dialog when access is restricted
                            true
                        }
                        else -> false
                    }
                }
            }
        }
    }
    
    private fun setupDialog() {
        updateInfo?.let { info ->
            if (!info.hasAccess) {
                // Access restricted state
                binding.apply {
                    // The title only tells apart whether the access check itself succeeded; the
                    // reason for a denial goes in the description.
                    tvUpdateTitle.text = if (info.accessVerified) {
                        "Access Denied"
                    } else {
                        "Unable to Verify Access"
                    }
                    // The branches are checked in order. For example, accessVerified=true with
                    // isActive=true falls through to the payment text, while accessVerified=false
                    // always shows the connection message whatever the other flags are.
                    tvUpdateDescription.text = when {
                        !info.accessVerified -> "Unable to verify access. Check your connection and retry."
                        !info.isActive -> "Access is disabled. Please contact support."
                        else -> "Payment required. Please contact support to renew your access."
                    }
                    
                    // Hide version info for restricted access
                    cvVersionInfo.visibility = View.GONE
                    
                    // In the blocked state the release notes are shown as given, even when empty.
                    tvReleaseNotes.text = info.releaseNotes
                }
            } else {
                // Update available state
                binding.apply {
                    tvUpdateTitle.text = "Update Available"
                    tvUpdateDescription.text = "A new version of the app is ready to install"
                    
                    // Show version info
                    cvVersionInfo.visibility = View.VISIBLE
                    // Version texts are written only in the access-granted branch; in the blocked
                    // branch their card is hidden.
                    tvCurrentVersion.text = info.currentVersion
                    tvLatestVersion.text = info.latestVersion
                    
                    // Set release notes
                    tvReleaseNotes.text = info.releaseNotes.ifEmpty {
                        "🚀 What's New:\n\n" +
                        "• Performance improvements\n" +
                        "• Bug fixes and stability\n" +
                        "• Enhanced user experience"
                    }
                }
            }
        }
    }
    
    private fun setupButtons() {
        // Chooses the button setup from the same hasAccess test as setupDialog, so the texts and
        // the buttons always match.
        updateInfo?.let { info ->
            if (!info.hasAccess) {
                // Access restricted buttons
                setupPaymentRequiredButtons(info)
            } else {
                // Update available buttons
                setupUpdateButtons(info)
            }
        }
    }

    /**
     * Updates the dialog in place without dismissing it.
     */
    fun showAccessStatus(info: UpdateInfo) {
        // The result of UpdateChecker.accessBlockInfo replaces the current state.
        updateInfo = UpdateChecker.accessBlockInfo(info)
        // The arguments are rewritten through a throwaway instance from newInstance, so a
        // recreated fragment rebuilds this new state and not the one it started with.
        arguments = newInstance(updateInfo!!).arguments
        // Views are refreshed only if they exist; otherwise onViewCreated will pick up the new
        // arguments when the view is created.
        if (_binding != null) {
            setupDialog()
            setupButtons()
        }
    }
    
    private fun setupPaymentRequiredButtons(info: UpdateInfo) {
        // Show Manage Servers button
        binding.btnManageServers.visibility = View.VISIBLE
        binding.btnManageServers.setOnClickListener {
            // An explicit TV or mobile layout preference wins; any other mode falls back to
            // detecting the device type.
            val providersActivity: Class<*> = when (UserPreferences.getLayoutMode()) {
                UserPreferences.LayoutMode.TV -> ProvidersTvActivity::class.java
                UserPreferences.LayoutMode.MOBILE -> ProvidersMobileActivity::class.java
                else -> {
                    if (!DeviceTypeDetector.isTv(requireContext())) {
                        ProvidersMobileActivity::class.java
                    } else {
                        ProvidersTvActivity::class.java
                    }
                }
            }
            startActivity(Intent(requireContext(), providersActivity))
        }
        
        // Set up explicit focus chain
        binding.btnUpdateLater.nextFocusDownId = R.id.btn_manage_servers
        // Down from either top button leads to Manage Servers, and up from it returns to Retry.
        binding.btnUpdateNow.nextFocusDownId = R.id.btn_manage_servers
        binding.btnManageServers.nextFocusUpId = R.id.btn_update_now

        // Update Now becomes Retry — all access-blocked states
        binding.btnUpdateNow.apply {
            // Visibility, text and enabled state are reset on every call, which re-enables Retry
            // after a "Checking…" state when showAccessStatus redraws the dialog.
            visibility = View.VISIBLE
            text = "Retry"
            isEnabled = true
            isFocusable = true
            isFocusableInTouchMode = true
            // The click disables the button first, so repeated presses post only one retry result
            // until the dialog is set up again.
            setOnClickListener {
                if (binding.btnUpdateNow.isEnabled) {
                    binding.btnUpdateNow.isEnabled = false
                    binding.btnUpdateNow.text = "Checking…"
                    parentFragmentManager.setFragmentResult(ACCESS_RETRY_REQUEST, Bundle.EMPTY)
                }
            }
        }

        // Update Later becomes Exit App
        binding.btnUpdateLater.apply {
            text = "Exit App"
            visibility = View.VISIBLE
            isFocusable = true
            isFocusableInTouchMode = true
        }

        // In the blocked state, Retry gets focus first.
        binding.btnUpdateNow.requestFocus()

        binding.btnUpdateLater.setOnClickListener {
            Log.d(TAG, "Exit App button clicked while access is restricted")
            // Exit finishes the host activity rather than just dismissing the dialog.
            activity?.finish()
        }
        
        // Prevent dialog from being dismissed when access is restricted
        dialog?.setCancelable(false)
        // Together with setCancelable(false), this stops Back presses and outside taps from
        // dismissing the blocked dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Sets up a single Close button, then at once starts the updater activity and dismisses.
     * dismiss() commits a fragment transaction, so the lines after it still run on the live
     * binding.
     */
    private fun setupUpdateButtons(info: UpdateInfo) {
        // Hide Manage Servers button — not needed when access is granted and update is available
        binding.btnManageServers.visibility = View.GONE
        
        // Update Now button text change to "Close"
        binding.btnUpdateNow.text = "Close"
        
        // Hide Update Later button
        binding.btnUpdateLater.visibility = View.GONE
        
        // Explicitly require focus on the single remaining button
        binding.btnUpdateNow.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
        
        binding.btnUpdateNow.setOnClickListener {
            Log.d(TAG, "Close button clicked")
            cancelOngoingDownload()
            dismiss()
        }
        
        // Redirect to the mobile or guided TV updater.
        if (DeviceTypeDetector.isMobile(requireContext())) {
            startActivity(UpdateMobileActivity.createIntent(requireContext(), info))
        } else {
            startActivity(UpdateGuidedActivity.createIntent(requireContext(), info))
        }
        dismiss()
        
        // Add focus listeners for TV navigation
        binding.btnUpdateNow.setOnFocusChangeListener { _, hasFocus ->
            Log.d(TAG, "Close button focus: $hasFocus")
        }
        
        // Add D-pad key listener
        binding.btnUpdateNow.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Reached only for ACTION_DOWN events, so each physical press is handled once.
                Log.d(TAG, "Close button key: $keyCode")
                when (keyCode) {
                    // Center and Enter run the same Close action as a touch click.
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        binding.btnUpdateNow.performClick()
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }
        
        // Force focus to button after a short delay
        binding.root.postDelayed({
            Log.d(TAG, "Forcing focus to Close button")
            // Reads _binding because the view may already be destroyed when this runs 100 ms
            // later.
            _binding?.btnUpdateNow?.requestFocus()
        }, 100)
    }

    /**
     * Cancels only when a manager exists and reports an active download.
     */
    private fun cancelOngoingDownload() {
        downloadManager?.let { manager ->
            if (manager.isDownloading()) {
                Log.d(TAG, "Cancelling ongoing download")
                manager.cancelDownload()
            }
        }
    }
    
    /**
     * An empty download URL is logged and ignored, and any exception from starting the download is
     * caught and logged.
     */
    private fun handleGitHubUpdate(updateInfo: UpdateInfo) {
        try {
            if (updateInfo.downloadUrl.isNotEmpty()) {
                // Start in-app download for direct APK files
                startInAppDownload(updateInfo.downloadUrl, updateInfo.latestVersion)
            } else {
                Log.e(TAG, "No download URL provided for GitHub update")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to handle GitHub update", e)
        }
    }
    
    /**
     * Shows a progress dialog, creates a new ApkDownloadManager, shares it with that dialog and
     * starts the download. The file name embeds the version; for example, "2.1.0" gives
     * "update-2.1.0.apk".
     */
    private fun startInAppDownload(downloadUrl: String, version: String) {
        Log.d(TAG, "Starting in-app download for version: $version")
        
        // Show download progress dialog
        val progressDialog = DownloadProgressDialogFragment.newInstance()
        progressDialog.show(parentFragmentManager, "download_progress")
        
        // Initialize download manager
        downloadManager = ApkDownloadManager(requireContext())
        val fileName = "update-$version.apk"
        
        // Set up progress tracking
        progressDialog.setDownloadManager(downloadManager!!)
        progressDialog.setOnCancelListener {
            Log.d(TAG, "Download cancelled by user")
        }
        
        // Start download
        downloadManager!!.downloadApk(downloadUrl, fileName, version) { success, result ->
            activity?.runOnUiThread {
                // Check if fragment is still attached to prevent lifecycle errors
                if (isAdded && !isDetached) {
                    // The completion callback is moved to the UI thread and delivered only while
                    // this fragment is still added, because progressDialog belongs to the same
                    // fragment manager.
                    progressDialog.onDownloadComplete(success, result)
                    
                    if (success) {
                        Log.d(TAG, "Download completed successfully")
                    } else {
                        Log.e(TAG, "Download failed: $result")
                    }
                } else {
                    Log.w(TAG, "Fragment not attached, skipping download completion callback")
                }
            }
        }
    }
    
    /**
     * Shows the permission dialog and dismisses this one. Once permission is granted, opens the
     * system package installer on the downloaded file.
     */
    private fun showInstallPermissionDialog(fileUri: String) {
        Log.d(TAG, "Showing install permission dialog")
        
        val permissionDialog = InstallPermissionDialogFragment.newInstance(fileUri)
        permissionDialog.setOnPermissionGranted {
            Log.d(TAG, "Permission granted, retrying installation")
            // Retry installation after permission is granted
            ApkDownloadManager(requireContext())
            try {
                val uri = Uri.parse(fileUri)
                // A URI with no path makes !! throw; the catch below logs it instead of crashing.
                val file = File(uri.path!!)
                
                // If the file no longer exists, nothing is started and nothing is logged.
                if (file.exists()) {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        // The file is exposed through a FileProvider whose authority is the
                        // package name plus ".provider", with the APK MIME type so an installer
                        // handles it.
                        setDataAndType(
                            FileProvider.getUriForFile(
                                requireContext(),
                                "${requireContext().packageName}.provider",
                                file
                            ),
                            "application/vnd.android.package-archive"
                        )
                        // NEW_TASK is set together with a read grant on the content URI so the
                        // installer can open the file.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or 
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }
                    startActivity(intent)
                    Log.d(TAG, "Installation intent started after permission grant")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start installation after permission grant", e)
            }
        }
        permissionDialog.show(parentFragmentManager, "install_permission")
        // This dialog is dismissed right after the permission dialog is shown, so the grant
        // callback can run after this fragment is gone.
        dismiss()
    }
    
    private fun canInstallApks(): Boolean {
        // On Android O and later, the app-level install permission is checked.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireContext().packageManager.canRequestPackageInstalls()
        } else {
            try {
                // Before Android O, the device-wide INSTALL_NON_MARKET_APPS setting is read: 1
                // means allowed, and a missing setting counts as not allowed.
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
        // Outside taps never close either state; the blocked state also disables Back through
        // setCancelable.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val screenWidth = resources.displayMetrics.widthPixels
            // For example, a 1920 px wide screen gives a dialog 1728 px wide, with height wrapping
            // its content.
            val dialogWidth = (screenWidth * 0.9).toInt() // 90% of screen width
            window.setLayout(
                dialogWidth,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            Log.d(TAG, "Setting dialog width to ${dialogWidth}px (90% of screen)")
        }
        // Ensure focus is properly set after dialog is fully displayed
        binding.btnUpdateLater.postDelayed({
            // Exits if the view was destroyed during the 200 ms delay.
            val b = _binding ?: return@postDelayed
            // Focus goes to the first button if it is visible and enabled. After a Retry click it
            // is disabled, so focus moves to Exit App instead.
            if (b.btnUpdateNow.visibility == View.VISIBLE && b.btnUpdateNow.isEnabled) {
                b.btnUpdateNow.requestFocus()
            } else {
                b.btnUpdateLater.requestFocus()
            }
        }, 200)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super.onDestroyView(); from here on only _binding may be read, never
        // binding.
        _binding = null
    }
}
