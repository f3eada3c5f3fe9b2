/*
 * Drives the last step of the guided update flow, asking the user to install an already downloaded
 * package whose URI arrives in the arguments. Choosing install runs startInstallation, which
 * switches the guidance text to an installing state, replaces the actions with a single close
 * button and hands the URI to ApkDownloadManager. A failure message from that call, or a missing
 * URI, leads to showInstallationError, which brings back an install action labelled as retry. The
 * installationStarted flag links these steps by blocking repeat installs until an error clears it.
 */
package com.pridavo.oneplay.fragments.update

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction

import com.pridavo.oneplay.R
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist
import com.pridavo.oneplay.utils.ApkDownloadManager

/**
 * Update flow step: Shows installation progress and triggers install
 */
class UpdateInstallGuidedFragment : GuidedStepSupportFragment() {

    companion object {
        private const val TAG = "UpdateInstallGuided"

        const val ACTION_ID_INSTALL = 1L
        const val ACTION_ID_CLOSE = 2L

        const val ARG_LATEST_VERSION = "latest_version"
        const val ARG_FILE_URI = "file_uri"

        /**
         * Only the version and the file URI are stored; the URI stays a string and is passed
         * unchanged to the download manager.
         */
        fun newInstance(
            latestVersion: String,
            fileUri: String
        ) = UpdateInstallGuidedFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_LATEST_VERSION, latestVersion)
                putString(ARG_FILE_URI, fileUri)
            }
        }
    }

    /**
     * A new manager is created on each install attempt, replacing any earlier one held here.
     */
    private var downloadManager: ApkDownloadManager? = null
    /**
     * Set before each attempt and cleared only by showInstallationError, so after a successful
     * hand-off further install clicks are ignored for the life of this instance.
     */
    private var installationStarted = false

    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return CenteredGuidanceStylist()
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "Unknown"

        val title = getString(R.string.update_ready_to_install)

        val description = getString(R.string.update_ready_to_install_desc, latestVersion)

        return GuidanceStylist.Guidance(
            title,
            description,
            getString(R.string.update_step_install),
            null
        )
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Install now button
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_INSTALL)
                .title(getString(R.string.update_install_now))
                .description(getString(R.string.update_install_now_desc))
                .build()
        )

        // Close button
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_CLOSE)
                .title(getString(R.string.update_close))
                .description(getString(R.string.update_close_desc))
                .build()
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        when (action.id) {
            ACTION_ID_INSTALL -> {
                // Stops a second tap from starting another install while one is under way; the
                // retry action reuses ACTION_ID_INSTALL and passes this check only because the
                // error path has reset the flag.
                if (!installationStarted) {
                    Log.d(TAG, "User chose to install update")
                    installationStarted = true
                    startInstallation()
                } else {
                    Log.d(TAG, "Installation already started")
                }
            }
            // The close buttons shown after starting the install and on the error screen reuse
            // this ID, so every close button ends the activity here.
            ACTION_ID_CLOSE -> {
                Log.d(TAG, "User chose to close without installing")
                activity?.finish()
            }
        }
    }

    private fun startInstallation() {
        val fileUri = arguments?.getString(ARG_FILE_URI)
        // Checked before the UI switches to the installing state, so the user goes straight to the
        // error screen.
        if (fileUri == null) {
            Log.e(TAG, "No file URI provided for installation")
            showInstallationError(getString(R.string.update_no_file_error))
            return
        }

        Log.d(TAG, "Starting installation for: $fileUri")

        // Update UI to show installation in progress
        guidanceStylist?.titleView?.text = getString(R.string.update_installing)
        // Both views are reached through null-safe calls, so if the stylist has no views yet these
        // text updates are skipped without error.
        guidanceStylist?.descriptionView?.text = getString(R.string.update_installing_desc)

        // Replace the actions with a single close button
        val actions = mutableListOf<GuidedAction>()
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_CLOSE)
                .title(getString(R.string.update_close))
                .description(getString(R.string.update_close_after_install_desc))
                .build()
        )
        // setActions replaces the whole list, so the install action disappears and cannot be
        // clicked again during this attempt.
        setActions(actions)

        // Start the installation
        downloadManager = ApkDownloadManager(requireContext())
        // A non-null return is treated as the message to display; null counts as success, which
        // only shows a toast and changes no further state.
        val installError = downloadManager?.manuallyInstallApk(fileUri, arguments?.getString(ARG_LATEST_VERSION))

        if (installError != null) {
            showInstallationError(installError)
        } else {
            // Installation triggered successfully
            Toast.makeText(
                requireContext(),
                getString(R.string.update_installer_started),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun showInstallationError(message: String) {
        Log.e(TAG, "Installation error: $message")
        // Clearing the flag is what lets the retry action start a new attempt.
        installationStarted = false

        // Update UI to show error
        guidanceStylist?.titleView?.text = getString(R.string.update_install_error)
        guidanceStylist?.descriptionView?.text = message

        // Show retry and close buttons
        val actions = mutableListOf<GuidedAction>()
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_INSTALL)
                .title(getString(R.string.update_retry_install))
                .description(getString(R.string.update_retry_install_desc))
                .build()
        )
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_CLOSE)
                .title(getString(R.string.update_close))
                .description(getString(R.string.update_close_desc))
                .build()
        )
        // Retry keeps ACTION_ID_INSTALL, so it goes through the same click branch and the same
        // startInstallation call as the first attempt.
        setActions(actions)
    }
}
