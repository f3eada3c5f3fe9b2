/*
 * Shows the "update available" screen from the versions and release notes in its argument bundle,
 * which newInstance builds. Tapping Update swaps this fragment out of mobile_fragment_container
 * for UpdatePermissionMobileFragment, which gets a copy of the same bundle, and adds the swap to
 * the back stack. Tapping Cancel finishes the host activity. The download URL and the paid and
 * active flags are not read here; they reach the next screen only through that copied bundle.
 */
package com.pridavo.oneplay.fragments.update.mobile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.BrandingManager

class UpdateInfoMobileFragment : Fragment() {

    companion object {
        private const val TAG = "UpdateInfoMobile"

        /**
         * These keys name the entries of the argument bundle, and the whole bundle is copied to
         * the permission screen.
         */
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
        ): UpdateInfoMobileFragment {
            // Values go in the arguments bundle rather than constructor parameters because Android
            // restores a fragment's arguments when it recreates the fragment.
            return UpdateInfoMobileFragment().apply {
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

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_update_info_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = arguments
        // A fragment created without newInstance has null arguments, so each value falls back:
        // "Unknown" for the versions and an empty string for the notes.
        val currentVersion = args?.getString(ARG_CURRENT_VERSION) ?: "Unknown"
        val latestVersion = args?.getString(ARG_LATEST_VERSION) ?: "Unknown"
        val releaseNotes = args?.getString(ARG_RELEASE_NOTES) ?: ""

        view.findViewById<TextView>(R.id.tv_title).text =
                "${BrandingManager.getAppName()} · ${getString(R.string.update_available_title)}"
        view.findViewById<TextView>(R.id.tv_version_info).text =
                getString(R.string.update_version_info_short, currentVersion, latestVersion)

        val tvReleaseNotesHeader = view.findViewById<TextView>(R.id.tv_release_notes_header)
        val tvReleaseNotes = view.findViewById<TextView>(R.id.tv_release_notes)

        // The two views change only when there are notes; otherwise they keep whatever visibility
        // the layout gives them.
        if (releaseNotes.isNotEmpty()) {
            tvReleaseNotesHeader.visibility = View.VISIBLE
            tvReleaseNotes.visibility = View.VISIBLE
            tvReleaseNotes.text = releaseNotes
        }

        view.findViewById<Button>(R.id.btn_update).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(
                    R.id.mobile_fragment_container,
                    UpdatePermissionMobileFragment().apply {
                        // Bundle(it) gives the next fragment its own copy rather than the same
                        // bundle object, and the arguments stay null when this fragment has none.
                        arguments = this@UpdateInfoMobileFragment.arguments?.let { Bundle(it) }
                    }
                )
                .addToBackStack(null)
                .commit()
        }

        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            Log.d(TAG, "User cancelled update")
            // activity is null once the fragment is detached, and then the tap does nothing.
            activity?.finish()
        }
    }
}
