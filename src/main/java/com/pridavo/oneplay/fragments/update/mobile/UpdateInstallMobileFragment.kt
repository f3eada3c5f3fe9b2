/*
 * Final update step. It shows a ready-to-install message for the version in its arguments, and on
 * Install it passes the stored file URI to ApkDownloadManager.manuallyInstallApk. A non-null
 * return is shown as the error text, and a null return gives a toast saying the installer started.
 * installationStarted ignores repeated taps until an error clears it, and Close finishes the host
 * activity.
 */
package com.pridavo.oneplay.fragments.update.mobile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.ApkDownloadManager

class UpdateInstallMobileFragment : Fragment() {

    companion object {
        private const val TAG = "UpdateInstallMobile"

        private const val ARG_LATEST_VERSION = "latest_version"
        private const val ARG_FILE_URI = "file_uri"

        fun newInstance(latestVersion: String, fileUri: String): UpdateInstallMobileFragment {
            return UpdateInstallMobileFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_LATEST_VERSION, latestVersion)
                    putString(ARG_FILE_URI, fileUri)
                }
            }
        }
    }

    /**
     * Set on each install attempt, so the fragment keeps a reference to the manager it last
     * created.
     */
    private var downloadManager: ApkDownloadManager? = null
    /**
     * This is a plain field and is not saved in savedInstanceState, so a recreated fragment starts
     * with it false again.
     */
    private var installationStarted = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_update_install_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "Unknown"

        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvDescription = view.findViewById<TextView>(R.id.tv_description)
        val btnInstall = view.findViewById<Button>(R.id.btn_install)
        val btnClose = view.findViewById<Button>(R.id.btn_close)

        tvTitle.text = getString(R.string.update_ready_to_install)
        tvDescription.text = getString(R.string.update_ready_to_install_desc, latestVersion)

        btnInstall.setOnClickListener {
            // Repeated taps while an attempt is running are ignored, because only
            // showInstallationError sets the flag back to false.
            if (!installationStarted) {
                Log.d(TAG, "User chose to install update")
                installationStarted = true
                startInstallation(tvTitle, tvDescription, btnInstall, btnClose)
            }
        }

        btnClose.setOnClickListener {
            Log.d(TAG, "User chose to close")
            activity?.finish()
        }
    }

    private fun startInstallation(
        tvTitle: TextView,
        tvDescription: TextView,
        btnInstall: Button,
        btnClose: Button
    ) {
        // This is null when the fragment was created without newInstance, and that leads to the
        // error branch below.
        val fileUri = arguments?.getString(ARG_FILE_URI)

        if (fileUri != null) {
            Log.d(TAG, "Starting installation for: $fileUri")

            tvTitle.text = getString(R.string.update_installing)
            tvDescription.text = getString(R.string.update_installing_desc)
            // Hidden while the attempt runs, and shown again, relabelled for retry, if it fails.
            btnInstall.visibility = View.GONE

            val manager = ApkDownloadManager(requireContext())
            downloadManager = manager
            // The code treats a non-null return as an error message and null as the installer
            // having started. The version argument can be null here.
            val error = manager.manuallyInstallApk(
                fileUri,
                arguments?.getString(ARG_LATEST_VERSION)
            )

            if (error != null) {
                // Installation failed
                showInstallationError(tvTitle, tvDescription, btnInstall, btnClose)
                // This must come after showInstallationError, which writes the generic no-file
                // text; this line then replaces that text with the manager's specific message.
                tvDescription.text = error
            } else {
                // Installation started successfully
                Toast.makeText(
                    requireContext(),
                    getString(R.string.update_installer_started),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            // On this path the generic no-file message that showInstallationError sets stays on
            // screen.
            Log.e(TAG, "No file URI provided for installation")
            showInstallationError(tvTitle, tvDescription, btnInstall, btnClose)
        }
    }

    private fun showInstallationError(
        tvTitle: TextView,
        tvDescription: TextView,
        btnInstall: Button,
        btnClose: Button
    ) {
        // Clearing the flag, showing the button again and relabelling it for retry lets a second
        // tap run startInstallation from the start.
        installationStarted = false
        tvTitle.text = getString(R.string.update_install_error)
        tvDescription.text = getString(R.string.update_no_file_error)
        btnInstall.text = getString(R.string.update_retry_install)
        btnInstall.visibility = View.VISIBLE
    }
}
