/*
 * Runs the download step of an in-app APK update as a leanback guided step. It starts an
 * ApkDownloadManager download, polls its progress on the main looper every 500 ms to rewrite the
 * guidance title and description, and on the manager's callback either hands the resulting file
 * URI to UpdateInstallGuidedFragment or switches to retry and cancel actions. The flags
 * downloadComplete, downloadFailed and pendingInstall, plus whether a manager exists, are shared
 * between lifecycle callbacks, the download callback and action clicks. They decide in onStart
 * whether to start the download, resume polling or replay a deferred install. Creating it through
 * newInstance supplies the arguments the later steps read.
 */
package com.pridavo.oneplay.fragments.update

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.pridavo.oneplay.R
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist
import com.pridavo.oneplay.utils.ApkDownloadManager

/**
 * GuidedStepFragment for downloading the APK update file.
 * Shows download progress and offers cancel and retry actions.
 */
class UpdateDownloadGuidedFragment : GuidedStepSupportFragment() {
    
    companion object {
        private const val TAG = "UpdateDownloadGuided"
        
        /**
         * Action ids compared in onGuidedActionClicked; cancel is shown both during the download
         * and after a failure, retry only after a failure.
         */
        const val ACTION_ID_CANCEL = 1L
        const val ACTION_ID_RETRY = 2L
        
        const val ARG_DOWNLOAD_URL = "download_url"
        const val ARG_LATEST_VERSION = "latest_version"
        const val ARG_CURRENT_VERSION = "current_version"
        const val ARG_DOWNLOAD_LOCATION = "download_location"
        const val ARG_DOWNLOAD_LOCATION_URI = "download_location_uri"
        
        /**
         * Packs all values into the argument bundle; the location values may be null, and
         * startDownload applies a custom location only when the location string is non-empty, so a
         * URI given alone is ignored.
         */
        fun newInstance(
            currentVersion: String, 
            latestVersion: String, 
            downloadUrl: String,
            downloadLocation: String? = null,
            downloadLocationUri: String? = null
        ): UpdateDownloadGuidedFragment {
            val fragment = UpdateDownloadGuidedFragment()
            val args = Bundle()
            args.putString(ARG_CURRENT_VERSION, currentVersion)
            args.putString(ARG_LATEST_VERSION, latestVersion)
            args.putString(ARG_DOWNLOAD_URL, downloadUrl)
            args.putString(ARG_DOWNLOAD_LOCATION, downloadLocation)
            args.putString(ARG_DOWNLOAD_LOCATION_URI, downloadLocationUri)
            fragment.arguments = args
            return fragment
        }
    }
    
    /**
     * Non-null once a download has been started; onStart uses its absence to tell a fresh fragment
     * from one returning after onStop.
     */
    private var downloadManager: ApkDownloadManager? = null
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null
    
    private var downloadComplete = false
    private var downloadFailed = false
    /**
     * File URI reported by the manager on success, later passed to the install step.
     */
    private var downloadedFileUri: String? = null
    private var failureMessage: String = ""
    /**
     * Set when the download finished after the fragment manager had already saved state, so
     * navigation is replayed from onStart.
     */
    private var pendingInstall = false
    
    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return CenteredGuidanceStylist()
    }
    
    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "Unknown"
        
        val title = getString(R.string.update_downloading_title)
        val breadcrumb = getString(R.string.update_step_download)
        val description = getString(R.string.update_downloading_desc, latestVersion)
        
        return GuidanceStylist.Guidance(title, description, breadcrumb, null)
    }
    
    /**
     * Only cancel is offered at first; retry is added later by onDownloadFailed through
     * setActions.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        val cancelAction = GuidedAction.Builder(requireContext())
            .id(ACTION_ID_CANCEL)
            .title(getString(R.string.update_cancel))
            .description(getString(R.string.update_cancel_download_desc))
            .build()
        
        actions.add(cancelAction)
    }
    
    override fun onStart() {
        super.onStart()
        // A fresh or retried fragment starts the download; one returning from onStop with a
        // download still running only resumes polling; a finished or failed one does neither.
        if (!downloadComplete && !downloadFailed && downloadManager == null) {
            startDownload()
        } else if (!downloadComplete && !downloadFailed) {
            startProgressTracking()
        }
        // Replays a completion deferred by onDownloadComplete; the flag is cleared first so the
        // call can set it again if state is still saved.
        if (pendingInstall) {
            pendingInstall = false
            onDownloadComplete()
        }
    }
    
    override fun onStop() {
        super.onStop()
        stopProgressTracking()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        stopProgressTracking()
    }
    
    private fun startDownload() {
        // Missing arguments become empty or a generic word, so a missing version gives the file
        // name update-update.apk.
        val downloadUrl = arguments?.getString(ARG_DOWNLOAD_URL) ?: ""
        val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "update"
        val downloadLocation = arguments?.getString(ARG_DOWNLOAD_LOCATION)
        val downloadLocationUri = arguments?.getString(ARG_DOWNLOAD_LOCATION_URI)
        
        // Guard: if no URL was provided, fail immediately with a clear message.
        if (downloadUrl.isBlank()) {
            Log.e(TAG, "No download URL provided — cannot start download")
            downloadFailed = true
            failureMessage = "No download URL provided. Check apk_url in the server config."
            onDownloadFailed(failureMessage)
            return
        }
        
        Log.d(TAG, "Starting download from: $downloadUrl")
        Log.d(TAG, "Download location: $downloadLocation")
        
        // Keeps the manager in the field so polling, cancel and onStart can reach it; for example,
        // version 2.1 gives the file name update-2.1.apk.
        downloadManager = ApkDownloadManager(requireContext()).also { manager ->
            val fileName = "update-$latestVersion.apk"
            
            // Set custom download location if provided
            if (!downloadLocation.isNullOrEmpty()) {
                manager.setCustomDownloadLocation(downloadLocation, downloadLocationUri)
            }
            
            // The callback reports success plus either the file URI or an error message in result.
            // It is moved to the UI thread and dropped if the activity is gone or the fragment is
            // no longer added, since the handlers below need a context.
            manager.downloadApk(downloadUrl, fileName, latestVersion) { success, result ->
                activity?.runOnUiThread {
                    if (!isAdded || isDetached) return@runOnUiThread
                    
                    if (success) {
                        Log.d(TAG, "Download completed successfully: $result")
                        downloadComplete = true
                        downloadedFileUri = result
                        onDownloadComplete()
                    } else {
                        Log.e(TAG, "Download failed: $result")
                        downloadFailed = true
                        failureMessage = result
                        onDownloadFailed(result)
                    }
                }
            }
        }
        
        // Start progress updates
        startProgressTracking()
    }
    
    private fun startProgressTracking() {
        // Polls on the main looper so the runnable can touch views directly; it reschedules itself
        // every 500 ms until either flag is set, and stops silently if no manager exists.
        progressHandler = Handler(Looper.getMainLooper())
        progressRunnable = object : Runnable {
            override fun run() {
                downloadManager?.let { manager ->
                    val progress = manager.getDownloadProgress()
                    updateProgressDisplay(progress)
                    
                    if (!downloadComplete && !downloadFailed) {
                        progressHandler?.postDelayed(this, 500)
                    }
                }
            }
        }
        progressHandler?.post(progressRunnable!!)
    }
    
    private fun stopProgressTracking() {
        // Removing pending posts before clearing the fields ends the loop; a pass already running
        // cannot reschedule because progressHandler is then null.
        progressRunnable?.let { progressHandler?.removeCallbacks(it) }
        progressHandler = null
        progressRunnable = null
    }
    
    private fun updateProgressDisplay(progress: Int) {
        // getString needs an attached fragment, so a late poll is skipped.
        if (!isAdded) return
        
        val progressText = getString(R.string.update_downloading_progress, progress)
        // Example: 0 shows the initializing text, 42 shows the please-wait text with 42 in the
        // title, and 100 or more shows the complete text.
        val statusText = when {
            progress == 0 -> getString(R.string.update_initializing)
            progress < 100 -> getString(R.string.update_downloading_please_wait)
            else -> getString(R.string.update_download_complete)
        }
        
        val guidance = guidanceStylist
        if (guidance != null) {
            guidance.titleView?.text = progressText
            guidance.descriptionView?.text = statusText
        }
    }
    
    private fun onDownloadComplete() {
        Log.d(TAG, "Download complete, navigating to install step")
        stopProgressTracking()
        
        // The fragment manager refuses fragment transactions after state is saved, so the step is
        // deferred to onStart through pendingInstall.
        if (parentFragmentManager.isStateSaved) {
            pendingInstall = true
            return
        }
        
        // With no file URI nothing is added and the screen stays on this step.
        downloadedFileUri?.let { fileUri ->
            val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: ""
            val installFragment = UpdateInstallGuidedFragment.newInstance(latestVersion, fileUri)
            GuidedStepSupportFragment.add(parentFragmentManager, installFragment)
        }
    }
    
    private fun onDownloadFailed(message: String) {
        Log.e(TAG, "Download failed: $message")
        stopProgressTracking()
        
        // Null views are skipped, leaving that text unchanged.
        val guidance = guidanceStylist
        if (guidance != null) {
            guidance.titleView?.text = getString(R.string.update_download_failed)
            guidance.descriptionView?.text = message
        }
        
        // Add retry and cancel actions
        val actions = ArrayList<GuidedAction>()
        
        val retryAction = GuidedAction.Builder(requireContext())
            .id(ACTION_ID_RETRY)
            .title(getString(R.string.update_retry))
            .description(getString(R.string.update_retry_desc))
            .build()
        actions.add(retryAction)
        
        val cancelAction = GuidedAction.Builder(requireContext())
            .id(ACTION_ID_CANCEL)
            .title(getString(R.string.update_cancel))
            .description(getString(R.string.update_cancel_desc))
            .build()
        actions.add(cancelAction)
        
        // Replaces the single cancel action from onCreateActions with retry followed by cancel.
        setActions(actions)
    }
    
    override fun onGuidedActionClicked(action: GuidedAction) {
        when (action.id) {
            ACTION_ID_CANCEL -> {
                Log.d(TAG, "User cancelled download")
                downloadManager?.cancelDownload()
                // Cancel finishes the whole host activity, not just this step.
                activity?.finish()
            }
            ACTION_ID_RETRY -> {
                Log.d(TAG, "User chose to retry download")
                // Reset state
                downloadFailed = false
                downloadComplete = false
                // Clearing the manager makes startDownload build a new one; the flags must be
                // reset first, or the new polling loop would stop after its first pass.
                downloadManager = null
                
                // Update UI
                val guidance = guidanceStylist
                if (guidance != null) {
                    guidance.titleView?.text = getString(R.string.update_downloading_title)
                    val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: ""
                    guidance.descriptionView?.text = getString(R.string.update_downloading_desc, latestVersion)
                }
                
                // Update actions
                val actions = ArrayList<GuidedAction>()
                val cancelAction = GuidedAction.Builder(requireContext())
                    .id(ACTION_ID_CANCEL)
                    .title(getString(R.string.update_cancel))
                    .description(getString(R.string.update_cancel_download_desc))
                    .build()
                actions.add(cancelAction)
                // Restores the in-progress action set, so retry disappears while downloading
                // again.
                setActions(actions)
                
                // Restart download
                startDownload()
            }
        }
    }
}
