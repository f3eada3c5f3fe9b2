/*
 * Shows a non-cancelable progress dialog for an APK download and polls an ApkDownloadManager on
 * the main looper every 500 ms to update a progress bar and a percentage label. Tracking begins
 * only when the host calls setDownloadManager, and setOnCancelListener must be set before the user
 * presses cancel for the callback to fire. The host reports the outcome through
 * onDownloadComplete, which stores the file URI that the Install Now button later passes to the
 * manager's manuallyInstallApk. Both the poller and onDownloadComplete can reach the 100% state,
 * and each replaces the button listeners, so whichever runs last decides them. Polling is removed
 * on failure and in onDestroy.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.pridavo.oneplay.databinding.DialogDownloadProgressBinding
import com.pridavo.oneplay.utils.ApkDownloadManager
import java.io.File

class DownloadProgressDialogFragment : DialogFragment() {
    
    private var _binding: DialogDownloadProgressBinding? = null
    /**
     * Non-null accessor, valid only between onCreateView and onDestroyView; updateProgress and
     * onDownloadComplete check _binding first because poll ticks and host callbacks can arrive
     * after the view is gone.
     */
    private val binding get() = _binding!!
    
    private var downloadManager: ApkDownloadManager? = null
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null
    /**
     * Set only by a successful onDownloadComplete; until then an Install Now click only logs an
     * error and changes nothing.
     */
    private var downloadedFileUri: String? = null
    /**
     * Called only by the initial listener from setupCancelButton; once either 100% path replaces
     * that listener, pressing cancel just dismisses without invoking it.
     */
    private var onCancelListener: (() -> Unit)? = null
    
    companion object {
        private const val TAG = "DownloadProgressDialog"
        
        fun newInstance(): DownloadProgressDialogFragment {
            return DownloadProgressDialogFragment()
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogDownloadProgressBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupDialog()
        setupCancelButton()
    }
    
    private fun setupDialog() {
        // Make the dialog non-cancelable
        dialog?.setCanceledOnTouchOutside(false)
        // Setting isCancelable on the fragment also blocks the back key, so the dialog closes only
        // through the dismiss calls in its button listeners.
        isCancelable = false
        
        // Initialize progress to 0
        binding.pbDownloadProgress.progress = 0
        binding.tvPercentage.text = "0%"
        
        // Make cancel button focusable for remote navigation
        binding.btnCancelDownload.isFocusable = true
        binding.btnCancelDownload.isFocusableInTouchMode = true
        // D-pad focus starts on cancel; both 100% paths later move it to Install Now.
        binding.btnCancelDownload.requestFocus()
    }
    
    private fun setupCancelButton() {
        binding.btnCancelDownload.setOnClickListener {
            Log.d(TAG, "Cancel download clicked")
            onCancelListener?.invoke()
            dismiss()
        }
    }
    
    fun setDownloadManager(manager: ApkDownloadManager) {
        downloadManager = manager
        // Polling starts as soon as a manager is supplied, even before the view exists;
        // updateProgress ignores ticks while _binding is null, but the runnable still reposts
        // itself.
        startProgressTracking()
    }
    
    fun setOnCancelListener(listener: () -> Unit) {
        onCancelListener = listener
    }
    
    private fun startProgressTracking() {
        progressHandler = Handler(Looper.getMainLooper())
        progressRunnable = object : Runnable {
            override fun run() {
                // With no manager the runnable neither updates nor reposts, so the loop ends.
                downloadManager?.let { manager ->
                    val progress = manager.getDownloadProgress()
                    updateProgress(progress)
                    
                    // Continue tracking if download is not complete
                    if (progress < 100) {
                        progressHandler?.postDelayed(this, 500) // Update every 500ms
                    } else {
                        Log.d(TAG, "Download progress reached 100%")
                    }
                }
            }
        }
        // The first tick is posted with no delay so current progress shows immediately.
        progressHandler?.post(progressRunnable!!)
    }
    
    private fun updateProgress(progress: Int) {
        // Check if binding is still valid
        if (_binding == null) {
            Log.w(TAG, "updateProgress called but binding is null, fragment may have been destroyed")
            return
        }
        
        binding.pbDownloadProgress.progress = progress
        binding.tvPercentage.text = "$progress%"
        
        // Only exactly 0 shows the initializing text; any value below 100, including negative
        // ones, takes the downloading branch.
        when {
            progress == 0 -> {
                binding.tvProgressText.text = "Initializing download..."
            }
            progress < 100 -> {
                binding.tvProgressText.text = "Downloading update... Please wait"
                // Keep the original cancel button with proper label
                binding.btnCancelDownload.text = "Cancel"
                // The cancel button keeps its original click listener during download
            }
            // Reached from the poller when the manager reports 100; Install Now becomes visible
            // even if onDownloadComplete has not yet stored a URI, and clicks only log an error
            // until it does.
            progress >= 100 -> {
                binding.tvProgressText.text = "📦 Download complete! Ready to install"
                binding.btnCancelDownload.text = "Cancel"
                
                // Reset cancel button listener to dismiss the dialog
                binding.btnCancelDownload.setOnClickListener {
                    Log.d(TAG, "Cancel button clicked from progress tracker")
                    dismiss()
                }
                
                // Show Install Now button for successful download
                binding.btnInstallNow.visibility = View.VISIBLE
                binding.btnInstallNow.isFocusable = true
                binding.btnInstallNow.isFocusableInTouchMode = true
                binding.btnInstallNow.requestFocus()
                binding.btnInstallNow.setOnClickListener {
                    Log.d(TAG, "Install Now clicked from progress tracker")
                    // The field is read at click time, so a URI stored by a later
                    // onDownloadComplete call is still used.
                    downloadedFileUri?.let { uri ->
                        Log.d(TAG, "Using stored file URI from progress: $uri")
                        downloadManager?.manuallyInstallApk(uri)
                        
                        // Hide install button and turn cancel into close
                        binding.btnInstallNow.visibility = View.GONE
                        binding.btnCancelDownload.text = "Close"
                        binding.btnCancelDownload.setOnClickListener {
                            Log.d(TAG, "Close button clicked after installation started")
                            dismiss()
                        }
                        binding.tvProgressText.text = "🚀 Installation started..."
                        
                    } ?: run {
                        Log.e(TAG, "No stored file URI available for installation from progress")
                    }
                }
                
                Log.d(TAG, "Download reached 100%, Install Now and Cancel buttons activated")
            }
        }
        
        Log.d(TAG, "Download progress: $progress%")
    }
    
    /**
     * On success the message carries the downloaded file URI, on failure the error text shown to
     * the user.
     */
    fun onDownloadComplete(success: Boolean, message: String) {
        // Check if binding is still valid
        if (_binding == null) {
            Log.w(TAG, "onDownloadComplete called but binding is null, fragment may have been destroyed")
            return
        }
        
        // The success path does not stop the poller; the poller stops on its own once the manager
        // reports 100.
        if (success) {
            // Store the file URI for later installation
            downloadedFileUri = message
            Log.d(TAG, "Stored downloaded file URI: $message")
            
            binding.tvProgressText.text = "📦 Download complete! Ready to install"
            binding.pbDownloadProgress.progress = 100
            binding.tvPercentage.text = "100%"
            binding.btnCancelDownload.text = "Cancel"
            
            // Reset cancel button listener to dismiss the dialog
            binding.btnCancelDownload.setOnClickListener {
                Log.d(TAG, "Cancel button clicked - dismissing dialog")
                dismiss()
            }
            
            // Show Install Now button and set it up
            binding.btnInstallNow.visibility = View.VISIBLE
            binding.btnInstallNow.setOnClickListener {
                Log.d(TAG, "Install Now button clicked - starting manual installation")
                downloadedFileUri?.let { uri ->
                    Log.d(TAG, "Using stored file URI: $uri")
                    downloadManager?.manuallyInstallApk(uri)
                    
                    // Hide install button and turn cancel into close
                    binding.btnInstallNow.visibility = View.GONE
                    binding.btnCancelDownload.text = "Close"
                    binding.btnCancelDownload.setOnClickListener {
                        Log.d(TAG, "Close button clicked after installation started")
                        dismiss()
                    }
                    binding.tvProgressText.text = "🚀 Installation started..."
                    
                } ?: run {
                    Log.e(TAG, "No stored file URI available for installation")
                }
            }
            
            // Make Install Now button focusable
            binding.btnInstallNow.isFocusable = true
            binding.btnInstallNow.isFocusableInTouchMode = true
            binding.btnInstallNow.requestFocus()
            
            // Don't auto-dismiss - let user click Install Now or Cancel
            Log.d(TAG, "Download completed. User can click Install Now or Cancel.")
            
        } else {
            // Failure stops polling so a later tick cannot overwrite the error text; every
            // listener the cancel button can hold ends by dismissing, and the initial one also
            // calls onCancelListener.
            progressRunnable?.let { progressHandler?.removeCallbacks(it) }
            binding.tvProgressText.text = "Download failed: $message"
            binding.btnCancelDownload.text = "Close"
            binding.btnInstallNow.visibility = View.GONE
        }
    }
    
    /**
     * Searches the app's external Downloads directory first, then the public one, and returns the
     * most recently modified APK with "oneplay" in its name from the first directory holding any
     * match. Example: two matches in the app directory return the newer one without checking the
     * public directory. Any exception yields null.
     */
    private fun getDownloadedFilePath(): File? {
        try {
            val downloadDirs = listOf(
                requireContext().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
            )
            
            for (dir in downloadDirs) {
                if (dir != null) {
                    // listFiles returns null when the path is not a readable directory, which the
                    // null check below covers.
                    val files = dir.listFiles { _, name ->
                        name.endsWith(".apk") && name.contains("oneplay", ignoreCase = true)
                    }
                    
                    if (files != null && files.isNotEmpty()) {
                        val file = files.maxByOrNull { it.lastModified() }
                        if (file != null) {
                            Log.d(TAG, "Found downloaded APK: ${file.absolutePath}")
                            return file
                        }
                    }
                }
            }
            
            Log.w(TAG, "No downloaded APK file found")
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Error finding downloaded file", e)
            return null
        }
    }
    
    private fun tryManualInstallation(fileUri: String) {
        try {
            if (!fileUri.startsWith("file://")) {
                Log.e(TAG, "Invalid file URI: $fileUri")
                return
            }
            
            val file = File(Uri.parse(fileUri).path!!)
            if (!file.exists()) {
                Log.e(TAG, "File not found: ${file.absolutePath}")
                return
            }
            
            Log.d(TAG, "Starting installation for: ${file.absolutePath}")
            Log.d(TAG, "File size: ${file.length()} bytes")
            
            // Method 1: Try FileProvider installation (Android 7+) without permission check
            var installationStarted = false
            try {
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        requireContext(),
                        "${requireContext().packageName}.provider",
                        file
                    )
                } else {
                    Uri.fromFile(file)
                }
                
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/vnd.android.package-archive")
                    // The read grant lets the installer open the content URI; NEW_TASK is set on
                    // the intent as well.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                
                startActivity(intent)
                Log.d(TAG, "Installation started successfully with FileProvider")
                installationStarted = true
                
            } catch (e: Exception) {
                Log.w(TAG, "FileProvider installation failed, trying fallback: ${e.message}")
            }
            
            // Method 2: Try direct file URI installation (fallback)
            if (!installationStarted) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                    Log.d(TAG, "Installation started with direct file URI")
                    installationStarted = true
                    
                } catch (e: Exception) {
                    Log.w(TAG, "Direct URI installation failed: ${e.message}")
                }
            }
            
            // Method 3: Open Downloads folder (last resort)
            if (!installationStarted) {
                try {
                    Log.w(TAG, "All installation methods failed, opening Downloads folder")
                    
                    val downloadsIntent = Intent(Intent.ACTION_VIEW).apply {
                        // Only some file managers handle the resource/folder type; without one,
                        // startActivity throws and this attempt is logged as well.
                        setDataAndType(Uri.fromFile(file.parentFile), "resource/folder")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(downloadsIntent)
                    Log.d(TAG, "Opened Downloads folder for manual installation")
                    
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to open Downloads folder: ${e.message}")
                }
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Installation completely failed", e)
        }
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touch-outside cancelling is turned off as soon as the dialog is built, before
        // onViewCreated runs setupDialog.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
    
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            // Example: a 1920 px wide display gives a 1536 px dialog; height follows the content.
            // Set in onStart, when the dialog window exists.
            val dialogWidth = (screenWidth * 0.8).toInt() // 80% of screen width
            
            val params = window.attributes
            params.width = dialogWidth
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
            
            Log.d(TAG, "Setting download dialog width to ${dialogWidth}px (80% of screen)")
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending callback ends polling; with the handler cleared, a tick already
        // running cannot repost either.
        progressRunnable?.let { progressHandler?.removeCallbacks(it) }
        progressHandler = null
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding is what lets the guards in updateProgress and onDownloadComplete
        // detect that the view is gone.
        _binding = null
    }
}
