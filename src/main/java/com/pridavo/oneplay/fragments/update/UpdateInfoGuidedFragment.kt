/*
 * Presents the first step of a leanback guided update flow: the guidance panel compares the
 * current and latest version strings taken from the fragment arguments, and the action list offers
 * Continue, an optional release-notes toggle and Cancel. Continue hands a copy of the whole
 * arguments bundle to UpdatePermissionGuidedFragment, so values this step never reads still reach
 * later steps. The only mutable state is the release-notes expanded flag, which flips on each
 * click of that action.
 */
package com.pridavo.oneplay.fragments.update

import android.os.Bundle
import android.util.Log

import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction

import com.pridavo.oneplay.R
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist
import com.pridavo.oneplay.utils.BrandingManager

/**
 * Update flow step: Shows version comparison and release notes
 */
class UpdateInfoGuidedFragment : GuidedStepSupportFragment() {

    companion object {
        private const val TAG = "UpdateInfoGuidedFragment"

        const val ACTION_ID_CONTINUE = 1L
        const val ACTION_ID_RELEASE_NOTES = 2L
        const val ACTION_ID_CANCEL = 3L

        const val ARG_CURRENT_VERSION = "current_version"
        const val ARG_LATEST_VERSION = "latest_version"
        const val ARG_RELEASE_NOTES = "release_notes"
        const val ARG_DOWNLOAD_URL = "download_url"
        const val ARG_HAS_PAID = "has_paid"
        const val ARG_IS_ACTIVE = "is_active"

        /**
         * Packs all six values into the arguments bundle; downloadUrl, hasPaid and isActive are
         * not read in this class and only move on when Continue copies the bundle.
         */
        fun newInstance(
            currentVersion: String,
            latestVersion: String,
            releaseNotes: String,
            downloadUrl: String,
            hasPaid: Boolean,
            isActive: Boolean
        ) = UpdateInfoGuidedFragment().apply {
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

    /**
     * Starts collapsed on every new instance, since it is not written to any saved state; it
     * decides whether the release-notes action shows the full notes or the tap hint.
     */
    private var releaseNotesExpanded = false

    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return CenteredGuidanceStylist()
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // Missing arguments fall back to the literal Unknown, so the version string still gets
        // both of its placeholders filled.
        val currentVersion = arguments?.getString(ARG_CURRENT_VERSION) ?: "Unknown"
        val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "Unknown"

        val title = "${BrandingManager.getAppName()} · ${getString(R.string.update_available_title)}"

        val description = getString(R.string.update_version_info_short, currentVersion, latestVersion)

        return GuidanceStylist.Guidance(
            title,
            description,
            getString(R.string.update_step_info),
            null
        )
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Continue button
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_CONTINUE)
                .title(getString(R.string.update_continue))
                .description(getString(R.string.update_continue_desc))
                .build()
        )

        // Release notes toggle (if available)
        val releaseNotes = arguments?.getString(ARG_RELEASE_NOTES) ?: ""
        // A null or empty notes string drops this action entirely, leaving only Continue and
        // Cancel, so the toggle branch in the click handler is reached only when notes exist.
        if (releaseNotes.isNotEmpty()) {
            actions.add(
                GuidedAction.Builder(requireContext())
                    .id(ACTION_ID_RELEASE_NOTES)
                    .title(getString(R.string.update_release_notes))
                    .description(getString(R.string.update_release_notes_tap))
                    .multilineDescription(true)
                    .infoOnly(false)
                    .build()
            )
        }

        // Cancel button
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_CANCEL)
                .title(getString(R.string.update_cancel))
                .description(getString(R.string.update_cancel_desc))
                .build()
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        when (action.id) {
            ACTION_ID_CONTINUE -> {
                // Move to permission check step
                val permissionFragment = UpdatePermissionGuidedFragment().apply {
                    // Bundle(it) gives the next step its own copy of the arguments, so changes
                    // made there do not alter this step's bundle; null arguments are passed on as
                    // null.
                    arguments = this@UpdateInfoGuidedFragment.arguments?.let { Bundle(it) }
                }
                // add() stacks the next guided step on the parent fragment manager instead of
                // finishing this one, so this step stays beneath it.
                add(parentFragmentManager, permissionFragment)
            }
            ACTION_ID_RELEASE_NOTES -> {
                // Toggle release notes display
                releaseNotesExpanded = !releaseNotesExpanded
                // Clicks alternate: the first shows the full notes in the multiline description,
                // the second restores the tap hint, the third shows the notes again, and so on.
                val newDescription = if (releaseNotesExpanded) {
                    arguments?.getString(ARG_RELEASE_NOTES) ?: ""
                } else {
                    getString(R.string.update_release_notes_tap)
                }
                action.description = newDescription
                // Setting the description alone does not redraw the row, so the list must be told
                // which position changed.
                notifyActionChanged(findActionPositionById(ACTION_ID_RELEASE_NOTES))
                Log.d(TAG, "Release notes expanded: $releaseNotesExpanded")
            }
            ACTION_ID_CANCEL -> {
                // Close the activity
                Log.d(TAG, "User cancelled update")
                // Finishing the activity ends the whole flow, not just this step; when the
                // fragment has no activity the call is skipped.
                activity?.finish()
            }
        }
    }
}
