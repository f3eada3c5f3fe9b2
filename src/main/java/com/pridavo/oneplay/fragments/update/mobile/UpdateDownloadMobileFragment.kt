/*
 * A mobile screen that starts an APK download through ApkDownloadManager and polls its progress on
 * the main thread every 500 ms. On success it replaces itself with the install screen; on failure
 * it hides the progress widgets and shows a retry button. The downloadManager, downloadComplete
 * and downloadFailed fields are shared state. onStart uses them to decide between starting a
 * download, resuming polling after onStop, or doing nothing. The download callback moves to the UI
 * thread and acts only while the fragment is still added.
 */
package com.pridavo.oneplay.fragments.update.mobile

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.ApkDownloadManager
import androidx.fragment.app.Fragment

/**
 * Download Progress Fragment for Mobile
 * Shows download progress with detailed status updates
 */
class UpdateDownloadMobileFragment : Fragment() {

    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var tvProgressPercent: TextView
    private lateinit var tvStatus: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var btnRetry: Button
    private lateinit var btnCancel: Button

    /**
     * Null means no attempt has been made yet or retry has reset it; onStart treats null as a
     * signal to start a download.
     */
    private var downloadManager: ApkDownloadManager? = null
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null
    /**
     * Terminal flags. Once either is set, polling stops rescheduling and onStart neither restarts
     * nor resumes anything.
     */
    private var downloadComplete = false
    private var downloadFailed = false
    /**
     * Result string from a successful download, handed to the install screen.
     */
    private var downloadedFileUri: String? = null

    companion object {
        private const val TAG = "UpdateDownloadMobile"
        private const val ARG_CURRENT_VERSION = "current_version"
        private const val ARG_LATEST_VERSION = "latest_version"
        private const val ARG_DOWNLOAD_URL = "download_url"
        private const val ARG_DOWNLOAD_LOCATION = "download_location"

        fun newInstance(
            currentVersion: String,
            latestVersion: String,
            downloadUrl: String,
            downloadLocation: String? = null
        ): UpdateDownloadMobileFragment {
            // downloadLocation may be null; it is stored as null and read back as null, so
            // startDownload keeps the manager's default location.
            return UpdateDownloadMobileFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CURRENT_VERSION, currentVersion)
                    putString(ARG_LATEST_VERSION, latestVersion)
                    putString(ARG_DOWNLOAD_URL, downloadUrl)
                    putString(ARG_DOWNLOAD_LOCATION, downloadLocation)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_update_download_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize views
        tvTitle = view.findViewById(R.id.tv_title)
        tvDescription = view.findViewById(R.id.tv_description)
        tvProgressPercent = view.findViewById(R.id.tv_progress_percent)
        tvStatus = view.findViewById(R.id.tv_status)
        progressBar = view.findViewById(R.id.progress_bar)
        btnRetry = view.findViewById(R.id.btn_retry)
        btnCancel = view.findViewById(R.id.btn_cancel)

        val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: ""

        // Set initial state
        tvTitle.text = getString(R.string.update_downloading_title)
        tvDescription.text = getString(R.string.update_downloading_desc, latestVersion)
        tvStatus.text = getString(R.string.update_initializing)

        // Set up button click listeners
        btnCancel.setOnClickListener {
            Log.d(TAG, "User cancelled download")
            // The manager is cancelled only if one exists, and then the whole hosting activity is
            // closed, not just this screen.
            downloadManager?.cancelDownload()
            // Close the hosting activity
            activity?.finish()
        }

        // Clearing both flags and the manager makes startDownload build a fresh manager. The UI is
        // also put back to how it looked before the failure.
        btnRetry.setOnClickListener {
            Log.d(TAG, "User chose to retry download")
            // Reset state
            downloadFailed = false
            downloadComplete = false
            downloadManager = null

            // Hide retry button, reset UI
            btnRetry.visibility = View.GONE
            tvProgressPercent.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            tvStatus.visibility = View.VISIBLE
            progressBar.progress = 0
            tvProgressPercent.text = "0%"
            tvTitle.text = getString(R.string.update_downloading_title)
            tvDescription.text = getString(R.string.update_downloading_desc, latestVersion)
            tvStatus.text = getString(R.string.update_initializing)

            // Retry download
            startDownload()
        }
    }

    override fun onStart() {
        super.onStart()
        // First start launches the download. After onStop has removed the poller, a running
        // download resumes polling instead. A finished or failed download does nothing.
        if (!downloadComplete && !downloadFailed && downloadManager == null) {
            startDownload()
        } else if (!downloadComplete && !downloadFailed && progressRunnable == null) {
            startProgressTracking()
        }
    }

    override fun onStop() {
        super.onStop()
        // Only polling stops here; the manager is not cancelled, so onStart can pick up progress
        // again.
        stopProgressTracking()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopProgressTracking()
    }

    private fun startDownload() {
        val downloadUrl = arguments?.getString(ARG_DOWNLOAD_URL) ?: ""
        val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "update"
        val downloadLocation = arguments?.getString(ARG_DOWNLOAD_LOCATION)

        // A blank URL fails at once. Setting downloadFailed keeps onStart from retrying it
        // automatically.
        if (downloadUrl.isBlank()) {
            Log.e(TAG, "No download URL provided — cannot start download")
            downloadFailed = true
            onDownloadFailed("No download URL provided. Check apk_url in the server config.")
            return
        }
        Log.d(TAG, "Starting download from: $downloadUrl")

        // A new manager is created for each attempt, which is why retry nulls the old one.
        downloadManager = ApkDownloadManager(requireContext())

        // Set custom download location if specified
        if (!downloadLocation.isNullOrEmpty()) {
            downloadManager?.setCustomDownloadLocation(downloadLocation)
        }

        // Start download with callbacks
        downloadManager?.downloadApk(
            downloadUrl = downloadUrl,
            fileName = "update-$latestVersion.apk",
            expectedVersion = latestVersion
        ) { success, result ->
            // Ensure we're on the main thread
            activity?.runOnUiThread {
                // A fragment that is no longer added ignores the result, and its flags stay unset.
                if (isAdded && !isDetached) {
                    if (success) {
                        Log.d(TAG, "Download completed successfully: $result")
                        downloadComplete = true
                        downloadedFileUri = result
                        onDownloadComplete()
                    } else {
                        Log.e(TAG, "Download failed: $result")
                        downloadFailed = true
                        onDownloadFailed(result)
                    }
                }
            }
        }

        // Polling starts right after the request so the bar moves before the callback arrives.
        startProgressTracking()
    }

    private fun startProgressTracking() {
        // The handler is bound to the main looper so the runnable can touch views directly.
        progressHandler = Handler(Looper.getMainLooper())
        progressRunnable = object : Runnable {
            override fun run() {
                // With no manager the runnable does nothing and does not reschedule, so polling
                // ends by itself.
                downloadManager?.let { manager ->
                    val progress = manager.getDownloadProgress()
                    updateProgressDisplay(progress)

                    // The runnable reschedules every 500 ms until a terminal flag is set. The
                    // callback paths also call stopProgressTracking.
                    if (!downloadComplete && !downloadFailed) {
                        progressHandler?.postDelayed(this, 500)
                    }
                }
            }
        }
        progressHandler?.post(progressRunnable!!)
    }

    private fun stopProgressTracking() {
        // Pending runs are removed before nulling, and the null progressRunnable is what onStart
        // checks to resume polling.
        progressRunnable?.let { progressHandler?.removeCallbacks(it) }
        progressHandler = null
        progressRunnable = null
    }

    private fun updateProgressDisplay(progress: Int) {
        // Skips view updates if a queued run fires after the fragment has left its activity.
        if (!isAdded) return

        tvProgressPercent.text = "$progress%"
        progressBar.progress = progress

        // A progress of 0 shows initializing, any other value below 100 shows downloading, and 100
        // or more shows complete. For example, 42 gives the downloading text.
        val statusText = when {
            progress == 0 -> getString(R.string.update_initializing)
            progress < 100 -> getString(R.string.update_downloading_please_wait)
            else -> getString(R.string.update_download_complete)
        }
        tvStatus.text = statusText
    }

    private fun onDownloadComplete() {
        stopProgressTracking()

        val fileUri = downloadedFileUri

        // A null URI leaves the screen as it is, with polling already stopped.
        if (fileUri != null) {
            // Navigate to install fragment
            val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: ""
            val installFragment = UpdateInstallMobileFragment.newInstance(latestVersion, fileUri)

            // commitAllowingStateLoss lets the replacement go through even if the asynchronous
            // callback lands after state was saved. addToBackStack means back returns to this
            // screen.
            parentFragmentManager.beginTransaction()
                .replace(R.id.mobile_fragment_container, installFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }

    private fun onDownloadFailed(errorMessage: String) {
        stopProgressTracking()

        // The error message is shown as given in the description, and retry becomes the only way
        // forward besides cancel.
        tvTitle.text = getString(R.string.update_download_failed)
        tvDescription.text = errorMessage
        tvProgressPercent.visibility = View.GONE
        progressBar.visibility = View.GONE
        tvStatus.visibility = View.GONE

        // Show Retry button
        btnRetry.visibility = View.VISIBLE
    }
}
