/*
 * Lets a TV user pick the folder an update will be downloaded into, then opens the download step
 * with that folder. The fragment switches between two screens, chosen by isBrowsingMode: a main
 * screen with continue, change-location and back actions, and a folder browser listing readable
 * subfolders of currentBrowsePath. Clicks change selectedLocationPath, currentBrowsePath or the
 * mode, and each change is redrawn through refreshUI. The version and URL arguments set in
 * newInstance are only read back, for the description text and when handing off to
 * UpdateDownloadGuidedFragment.
 */
package com.pridavo.oneplay.fragments.update

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.pridavo.oneplay.R
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist
import java.io.File

/**
 * Folder Location Selection Fragment for TV Updates
 * Allows user to select download location before proceeding with update
 */
class UpdateLocationGuidedFragment : GuidedStepSupportFragment() {

    /**
     * Folder the download will go to. It is set by initializeDefaultLocation and afterwards
     * changed only through selectLocation, so it keeps its previous value when a chosen folder
     * cannot be created or written.
     */
    private var selectedLocationPath: String = ""
    /**
     * Folder shown in the browser. It is reset to the selected location when browsing starts and
     * is moved by parent and subfolder clicks without any write check.
     */
    private var currentBrowsePath: String = ""
    /**
     * Chooses which action set and guidance text onCreateActions, onCreateGuidance and refreshUI
     * build.
     */
    private var isBrowsingMode = false
    /**
     * Subfolders in the order their browse actions were built, so an action id minus
     * ACTION_ID_FOLDER_BASE indexes back into this list. It is replaced on every
     * createBrowseActions call.
     */
    private var folderList = listOf<File>()

    companion object {
        private const val TAG = "UpdateLocationGuided"

        const val ACTION_ID_CONTINUE = 1L
        const val ACTION_ID_BACK = 2L
        const val ACTION_ID_PARENT_FOLDER = 3L
        // Sub-action ids count up from here, and browser folder ids add the folder's index, e.g.
        // the fourth listed folder gets 103.
        const val ACTION_ID_FOLDER_BASE = 100L // Base ID for folder actions

        const val ARG_CURRENT_VERSION = "current_version"
        const val ARG_LATEST_VERSION = "latest_version"
        const val ARG_DOWNLOAD_URL = "download_url"

        // Stores the three strings as fragment arguments so they survive recreation. They are read
        // back with "Unknown" or empty-string defaults.
        fun newInstance(
            currentVersion: String,
            latestVersion: String,
            downloadUrl: String
        ): UpdateLocationGuidedFragment {
            return UpdateLocationGuidedFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CURRENT_VERSION, currentVersion)
                    putString(ARG_LATEST_VERSION, latestVersion)
                    putString(ARG_DOWNLOAD_URL, downloadUrl)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateGuidance and onCreateActions, which read selectedLocationPath.
        initializeDefaultLocation()
    }

    /**
     * Initialize default download location (internal storage app directory)
     */
    private fun initializeDefaultLocation() {
        // Without an attached context no default is set and both paths stay empty.
        val context = context ?: return

        // Try to get external files dir (app-specific directory)
        var downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // The mkdirs result is not checked here; the exists() test below decides whether to fall
        // back.
        if (downloadDir != null && !downloadDir.exists()) {
            downloadDir.mkdirs()
        }

        // Fallback to public Downloads if external files dir is unavailable
        if (downloadDir == null || !downloadDir.exists()) {
            // Reached when the app-specific directory is null or could not be created.
            downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (downloadDir != null && !downloadDir.exists()) {
                downloadDir.mkdirs()
            }
        }

        // Last fallback - cache directory
        selectedLocationPath = downloadDir?.absolutePath ?: context.cacheDir.absolutePath
        // Browsing starts from the default until the browser is opened, where it is reset to the
        // selection again.
        currentBrowsePath = selectedLocationPath

        Log.d(TAG, "Default download location: $selectedLocationPath")
    }

    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return CenteredGuidanceStylist()
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // Guidance is built here only at creation; later mode changes rewrite the same views in
        // refreshUI, which repeats these three choices.
        val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "Unknown"

        val title = if (isBrowsingMode) {
            getString(R.string.update_select_folder)
        } else {
            getString(R.string.update_location_title)
        }

        val description = if (isBrowsingMode) {
            getString(R.string.update_browsing_folder, getDisplayPath(currentBrowsePath))
        } else {
            getString(R.string.update_location_desc, latestVersion, getDisplayPath(selectedLocationPath))
        }

        val breadcrumb = if (isBrowsingMode) {
            getString(R.string.update_step_location_browse)
        } else {
            getString(R.string.update_step_location)
        }

        return GuidanceStylist.Guidance(title, description, breadcrumb, null)
    }

    /**
     * Both builders are shared with refreshUI, so the first screen and every rebuilt screen match.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        if (isBrowsingMode) {
            createBrowseActions(actions)
        } else {
            createMainActions(actions)
        }
    }

    /**
     * The ACTION_ID_FOLDER_BASE action here is the parent of an expandable sub-action list; clicks
     * inside that list arrive at onSubGuidedActionClicked instead of onGuidedActionClicked.
     */
    private fun createMainActions(actions: MutableList<GuidedAction>) {
        // Continue to download action
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_CONTINUE)
                .title(getString(R.string.update_start_download))
                .description(getString(R.string.update_download_to_location))
                .build()
        )

        // Select predefined location
        val changeLocationAction = GuidedAction.Builder(requireContext())
            .id(ACTION_ID_FOLDER_BASE)
            .title(getString(R.string.update_change_location))
            .description(getString(R.string.update_select_from_list))
            .subActions(createLocationSubActions())
            .build()

        actions.add(changeLocationAction)

        // Go back to update selection
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_BACK)
                .title(getString(R.string.update_back))
                .description(getString(R.string.update_back_desc))
                .build()
        )
    }

    /**
     * Each location's description holds its raw path, which onSubGuidedActionClicked later passes
     * to selectLocation. The browse option is added last with id 199.
     */
    private fun createLocationSubActions(): List<GuidedAction> {
        val subActions = mutableListOf<GuidedAction>()
        // actionId++ assigns before incrementing, so with four locations found the ids are 101 to
        // 104.
        var actionId = ACTION_ID_FOLDER_BASE + 1

        getAvailableLocations().forEach { (name, path) ->
            subActions.add(
                GuidedAction.Builder(requireContext())
                    .id(actionId++)
                    .title(name)
                    .description(path)
                    .build()
            )
        }

        // Add browse folder option
        subActions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_FOLDER_BASE + 99L)
                .title(getString(R.string.update_browse_folders))
                .description(getString(R.string.update_browse_folders_desc))
                .build()
        )

        return subActions
    }

    /**
     * Get list of available download locations
     * @return List of Pair(Display Name, Path)
     */
    private fun getAvailableLocations(): List<Pair<String, String>> {
        // Returned empty when no context is attached; the caller still adds the browse option.
        val locations = mutableListOf<Pair<String, String>>()
        val context = context ?: return locations

        // App-specific external storage
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let {
            // Listed even if mkdirs fails, unlike the public Downloads entry below, which needs
            // the folder to exist or be created.
            if (!it.exists()) it.mkdirs()
            locations.add(getString(R.string.update_location_app_downloads) to it.absolutePath)
        }

        // Public Downloads directory
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.let {
            if (it.exists() || it.mkdirs()) {
                locations.add(getString(R.string.update_location_downloads) to it.absolutePath)
            }
        }

        // Internal storage root
        Environment.getExternalStorageDirectory()?.let {
            // The root is listed only if it already exists; nothing is created.
            if (it.exists()) {
                locations.add(getString(R.string.update_location_internal) to it.absolutePath)
            }
        }

        // SD Card (if available and accessible)
        val externalPaths = context.getExternalFilesDirs(null)
        for (dir in externalPaths) {
            // A path containing "emulated" is treated as built-in storage and skipped.
            if (dir != null && !dir.absolutePath.contains("emulated")) {
                // Cuts the app-specific suffix to reach the volume root, e.g.
                // "/storage/ABCD-1234/Android/data/x/files" gives "/storage/ABCD-1234".
                val sdCardPath = dir.absolutePath.substringBefore("/Android")
                val sdCard = File(sdCardPath)
                if (sdCard.exists() && sdCard.canWrite()) {
                    locations.add(getString(R.string.update_location_sdcard) to sdCardPath)
                }
                // The break runs whether or not that root was writable, so at most one SD card
                // entry is offered.
                break // Only check the first non-emulated storage path
            }
        }

        // USB Drive (common paths)
        val usbPaths = listOf("/storage/usb", "/mnt/usb", "/storage/usbdisk")
        // Only the first of the three paths that exists and is readable is listed; write access is
        // tested later in selectLocation.
        for (path in usbPaths) {
            val usbDir = File(path)
            if (usbDir.exists() && usbDir.canRead()) {
                locations.add(getString(R.string.update_location_usb) to path)
                break
            }
        }

        return locations
    }

    private fun createBrowseActions(actions: MutableList<GuidedAction>) {
        // Rebuilt on every refresh, so the listing shows the folder's current contents. Only
        // readable, non-dot directories are listed, sorted case-insensitively; if listFiles
        // returns null the list is empty.
        val currentDir = File(currentBrowsePath)

        // Select current folder
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_CONTINUE)
                .title(getString(R.string.update_select_this_folder))
                .description(getDisplayPath(currentBrowsePath))
                .build()
        )

        // Parent folder (if available)
        val parentDir = currentDir.parentFile
        // Left out at the filesystem root, where parentFile is null, or when the parent cannot be
        // read.
        if (parentDir != null && parentDir.canRead()) {
            actions.add(
                GuidedAction.Builder(requireContext())
                    .id(ACTION_ID_PARENT_FOLDER)
                    .title(getString(R.string.update_parent_folder))
                    .description(getDisplayPath(parentDir.absolutePath))
                    .build()
            )
        }

        // List subfolders
        val folders = currentDir.listFiles { file ->
            file.isDirectory && !file.name.startsWith(".") && file.canRead()
        }?.sortedBy { it.name.lowercase() } ?: emptyList()

        // Store folders for later reference
        folderList = folders

        // Add actions for each folder
        folders.forEachIndexed { index, folder ->
            actions.add(
                GuidedAction.Builder(requireContext())
                    .id(ACTION_ID_FOLDER_BASE + index)
                    .title(folder.name)
                    .description(getString(R.string.update_folder_icon))
                    .build()
            )
        }

        // Cancel browse
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_BACK)
                .title(getString(R.string.update_cancel))
                .description(getString(R.string.update_cancel_browse))
                .build()
        )
    }

    /**
     * Handles picks from the change-location list. The 199 branch must stay before the range
     * branch, because the range from 101 upward also contains 199.
     */
    override fun onSubGuidedActionClicked(action: GuidedAction): Boolean {
        when (action.id) {
            ACTION_ID_FOLDER_BASE + 99L -> {
                // Browse folders option
                Log.d(TAG, "Opening folder browser")
                // Resetting currentBrowsePath makes the browser open at the selected folder rather
                // than where the last browse ended.
                isBrowsingMode = true
                currentBrowsePath = selectedLocationPath
                refreshUI()
                return true
            }
            in (ACTION_ID_FOLDER_BASE + 1)..Long.MAX_VALUE -> {
                // Predefined location selected
                action.description?.toString()?.let { path ->
                    Log.d(TAG, "Selected predefined location: $path")
                    // The path comes from the description set in createLocationSubActions.
                    // refreshUI runs even if selectLocation rejected it, redrawing the main screen
                    // with the unchanged location.
                    selectLocation(path)
                    refreshUI()
                }
                return true
            }
            else -> return super.onSubGuidedActionClicked(action)
        }
    }

    /**
     * Ids are shared by both screens, so each branch checks isBrowsingMode to decide what the same
     * id means.
     */
    override fun onGuidedActionClicked(action: GuidedAction) {
        when (action.id) {
            ACTION_ID_CONTINUE -> {
                // The browsed folder goes through selectLocation's checks, then the main screen
                // returns whether or not the folder was accepted.
                if (isBrowsingMode) {
                    // Select the current browsing folder
                    selectLocation(currentBrowsePath)
                    isBrowsingMode = false
                    refreshUI()
                } else {
                    // Proceed to download
                    Log.d(TAG, "Proceeding to download with location: $selectedLocationPath")
                    // Only the main screen's continue starts the download, using whatever
                    // selectedLocationPath holds at that moment.
                    navigateToUpdateDownload()
                }
            }

            ACTION_ID_BACK -> {
                // In browse mode back only leaves the browser and keeps the earlier selection; on
                // the main screen it pops this fragment off the back stack.
                if (isBrowsingMode) {
                    // Cancel browsing mode
                    isBrowsingMode = false
                    refreshUI()
                } else {
                    // Go back to update selection
                    parentFragmentManager.popBackStack()
                }
            }

            ACTION_ID_PARENT_FOLDER -> {
                // Navigate to parent folder
                val parentDir = File(currentBrowsePath).parentFile
                // Repeats the check from createBrowseActions, so a click never moves above the
                // root or into an unreadable parent.
                if (parentDir != null && parentDir.canRead()) {
                    currentBrowsePath = parentDir.absolutePath
                    refreshUI()
                }
            }

            else -> {
                // Check if it's a folder selection
                if (isBrowsingMode && action.id >= ACTION_ID_FOLDER_BASE) {
                    // Maps the id back to its build position, e.g. id 103 gives folderList[3].
                    // Entering a folder only moves the browser and does not select it.
                    val folderIndex = (action.id - ACTION_ID_FOLDER_BASE).toInt()
                    // Ignores ids past the end of the current list.
                    if (folderIndex < folderList.size) {
                        val selectedFolder = folderList[folderIndex]
                        currentBrowsePath = selectedFolder.absolutePath
                        refreshUI()
                    }
                }
            }
        }
    }

    /**
     * Accepts a path only if it can be created or is already writable; otherwise a toast is shown
     * and selectedLocationPath stays unchanged. A newly created folder is selected without the
     * confirmation toast an existing one gets, and its write access is not tested.
     */
    private fun selectLocation(path: String) {
        val file = File(path)

        if (!file.exists()) {
            // Try to create directory if it doesn't exist
            if (file.mkdirs()) {
                selectedLocationPath = path
                Log.d(TAG, "Created and selected location: $path")
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.update_location_error),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        } else if (file.canWrite()) {
            selectedLocationPath = path
            Log.d(TAG, "Location selected: $path")
            Toast.makeText(
                requireContext(),
                getString(R.string.update_location_changed),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                requireContext(),
                getString(R.string.update_location_not_writable),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Rebuilds the whole action list for the current mode and rewrites title, description and
     * breadcrumb in place, because the framework calls onCreateActions and onCreateGuidance only
     * while creating the fragment's views.
     */
    private fun refreshUI() {
        val actions = mutableListOf<GuidedAction>()

        if (isBrowsingMode) {
            createBrowseActions(actions)
        } else {
            createMainActions(actions)
        }

        // setActions replaces the displayed list, so the folderList just refilled by
        // createBrowseActions matches the ids on screen.
        setActions(actions)

        // Update guidance
        guidanceStylist?.let { stylist ->
            val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "Unknown"
            if (isBrowsingMode) {
                // Each view is null-checked, so nothing is written when a view is missing.
                stylist.titleView?.text = getString(R.string.update_select_folder)
                stylist.descriptionView?.text = getString(
                    R.string.update_browsing_folder,
                    getDisplayPath(currentBrowsePath)
                )
                stylist.breadcrumbView?.text = getString(R.string.update_step_location_browse)
            } else {
                stylist.titleView?.text = getString(R.string.update_location_title)
                stylist.descriptionView?.text = getString(
                    R.string.update_location_desc,
                    latestVersion,
                    getDisplayPath(selectedLocationPath)
                )
                stylist.breadcrumbView?.text = getString(R.string.update_step_location)
            }
        }
    }

    /**
     * Missing arguments become empty strings here, unlike the "Unknown" used for display; the last
     * argument to newInstance is passed as null.
     */
    private fun navigateToUpdateDownload() {
        val currentVersion = arguments?.getString(ARG_CURRENT_VERSION) ?: ""
        val latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: ""
        val downloadUrl = arguments?.getString(ARG_DOWNLOAD_URL) ?: ""

        val downloadFragment = UpdateDownloadGuidedFragment.newInstance(
            currentVersion,
            latestVersion,
            downloadUrl,
            selectedLocationPath,
            null
        )

        // GuidedStepSupportFragment.add places the download step over this one in the parent
        // fragment manager.
        add(parentFragmentManager, downloadFragment)
    }

    /**
     * Replacements run in order over the whole string, e.g. "/storage/emulated/0/Download" becomes
     * "Internal Storage/Download"; a path matching none of these prefixes is shown unchanged.
     */
    private fun getDisplayPath(path: String): String {
        // Replace common path prefixes with user-friendly names
        return path
            .replace("/storage/emulated/0", "Internal Storage")
            .replace("/storage/sdcard0", "Internal Storage")
            .replace("/storage/sdcard1", "SD Card")
            .replace("/mnt/sdcard", "Internal Storage")
    }
}
