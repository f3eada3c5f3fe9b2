/*
 * Lets the user choose the directory the update APK will be downloaded to, then opens the download
 * step with that choice. On view creation it picks a default directory, lists candidate locations
 * plus a row that opens the system folder picker, and keeps the current choice in
 * selectedLocationPath. Tapping a listed row and accepting a folder from the picker both check
 * that the directory exists and can be written before taking it, then restyle the rows held in
 * locationItems. The continue button passes the versions and download URL from the arguments,
 * along with the chosen path, to UpdateDownloadMobileFragment.
 */
package com.pridavo.oneplay.fragments.update.mobile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.R
import java.io.File

/**
 * Mobile Update Location Step 2 - Storage location selection
 * User can choose where the APK will be downloaded.
 */
class UpdateLocationMobileFragment : Fragment() {

    companion object {
        private const val TAG = "UpdateLocationMobile"
        private const val ARG_CURRENT_VERSION = "current_version"
        private const val ARG_LATEST_VERSION = "latest_version"
        private const val ARG_DOWNLOAD_URL = "download_url"

        /**
         * The values go into the arguments bundle so they outlive fragment recreation; every
         * reader below falls back to an empty string or "Unknown" when a key is absent.
         */
        fun newInstance(
            currentVersion: String,
            latestVersion: String,
            downloadUrl: String
        ): UpdateLocationMobileFragment {
            return UpdateLocationMobileFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CURRENT_VERSION, currentVersion)
                    putString(ARG_LATEST_VERSION, latestVersion)
                    putString(ARG_DOWNLOAD_URL, downloadUrl)
                }
            }
        }
    }

    /**
     * Stays empty until initializeDefaultLocation runs in onViewCreated; this path is the only
     * location value handed to the download step.
     */
    private var selectedLocationPath: String = ""
    /**
     * Set only when a picker folder is accepted and cleared when a listed row is chosen; nothing
     * in this class reads it back.
     */
    private var selectedLocationUri: String? = null  // For SAF-selected folders
    private var locationList: LinearLayout? = null
    /**
     * Holds only the listed location rows and not the browse row, so the deselect-all loops never
     * restyle the browse row.
     */
    private val locationItems = mutableListOf<View>()

    // SAF folder picker launcher
    private val folderPickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri: Uri? ->
        uri?.let { treeUri ->
            try {
                // Take persistable permission for this folder
                val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                // A persistable grant keeps access to the tree after the app restarts; a failure
                // is only logged, because this class accepts the folder through its resolved file
                // path rather than through the URI.
                requireContext().contentResolver.takePersistableUriPermission(treeUri, takeFlags)
            } catch (e: Exception) {
                Log.w(TAG, "Could not take persistable permission", e)
            }

            // Get folder name for display
            val documentFile = DocumentFile.fromTreeUri(requireContext(), treeUri)
            // Falls back to the URI's last path segment and then to a fixed label; the name is
            // used only in the log line below.
            val folderName = documentFile?.name ?: treeUri.lastPathSegment ?: "Selected folder"

            // Try to resolve to a real file path
            val resolvedPath = resolveUriToPath(treeUri)
            
            // The picker result is usable only as a plain path; for example, a document ID without
            // exactly one colon resolves to null and shows the error toast.
            if (resolvedPath != null) {
                // Check if the path is actually writable
                val testDir = File(resolvedPath)
                // The result of mkdirs is not checked here, because the exists and canWrite test
                // that follows catches a failed create.
                if (!testDir.exists()) {
                    testDir.mkdirs()
                }
                
                if (testDir.exists() && testDir.canWrite()) {
                    selectedLocationPath = resolvedPath
                    selectedLocationUri = treeUri.toString()
                    
                    Log.d(TAG, "Folder picked: $folderName, path: $selectedLocationPath")
                    
                    // Update UI - deselect all, show custom folder selected
                    locationItems.forEach { item ->
                        item.setBackgroundResource(R.drawable.bg_onboarding_card_unselected)
                        // Every row is cleared and none is marked, since a picked folder has no
                        // row of its own in the list.
                        item.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
                    }
                    
                    // Update description to show selected folder
                    val currentVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "Unknown"
                    // The latest version is read into a variable named currentVersion; view is
                    // null once the view is destroyed, and the text update is then skipped.
                    view?.findViewById<TextView>(R.id.tv_description)?.text =
                        getString(R.string.update_location_desc, currentVersion, getDisplayPath(resolvedPath))
                    
                    Toast.makeText(requireContext(), getString(R.string.update_location_changed), Toast.LENGTH_SHORT).show()
                } else {
                    Log.w(TAG, "Picked folder not writable: $resolvedPath")
                    Toast.makeText(requireContext(), getString(R.string.update_location_not_writable), Toast.LENGTH_LONG).show()
                }
            } else {
                Log.w(TAG, "Could not resolve picked folder to a file path")
                Toast.makeText(requireContext(), getString(R.string.update_location_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_update_location_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize default location
        initializeDefaultLocation()

        val currentVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "Unknown"

        // Set description with version info
        view.findViewById<TextView>(R.id.tv_description).text =
            getString(R.string.update_location_desc, currentVersion, getDisplayPath(selectedLocationPath))

        // Set up location options
        locationList = view.findViewById(R.id.location_list)
        // Runs after initializeDefaultLocation, because populateLocations marks the row whose path
        // equals selectedLocationPath.
        populateLocations()

        // Set up continue button
        view.findViewById<Button>(R.id.btn_continue).apply {
            text = getString(R.string.update_start_download)
            setOnClickListener {
                // The path is read when the button is clicked, so it reflects the latest choice;
                // adding the transaction to the back stack lets the download step return here.
                Log.d(TAG, "Proceeding to download with location: $selectedLocationPath")
                // Navigate to download step
                val downloadFragment = UpdateDownloadMobileFragment.newInstance(
                    currentVersion = arguments?.getString(ARG_CURRENT_VERSION) ?: "",
                    latestVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "",
                    downloadUrl = arguments?.getString(ARG_DOWNLOAD_URL) ?: "",
                    downloadLocation = selectedLocationPath
                )
                parentFragmentManager.beginTransaction()
                    .replace(R.id.mobile_fragment_container, downloadFragment)
                    .addToBackStack(null)
                    .commit()
            }
        }

        // Back button
        view.findViewById<Button>(R.id.btn_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Picks the first directory that exists from a fixed order: the app's external Downloads, then
     * public Downloads, then the cache directory.
     */
    private fun initializeDefaultLocation() {
        val context = context ?: return

        // Priority 1: App's external files directory (always works, no permission needed)
        var downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // A failed mkdirs leaves exists() false, which sends control to the public Downloads
        // fallback below.
        if (downloadDir != null && !downloadDir.exists()) {
            downloadDir.mkdirs()
        }

        // Priority 2: Try public Downloads directory
        if (downloadDir == null || !downloadDir.exists()) {
            // Reached when the app's external files directory is null or could not be created.
            downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (downloadDir != null && !downloadDir.exists()) {
                downloadDir.mkdirs()
            }
        }

        // The cache directory is used only when downloadDir is null; a non-null public Downloads
        // path is kept even if creating it failed.
        selectedLocationPath = downloadDir?.absolutePath
            ?: context.cacheDir.absolutePath  // Fallback to cache

        Log.d(TAG, "Default download location: $selectedLocationPath")
    }

    /**
     * Rebuilds the list from scratch; clearing both the container and locationItems keeps the two
     * in step when the method runs again.
     */
    private fun populateLocations() {
        val container = locationList ?: return
        container.removeAllViews()
        locationItems.clear()

        val locations = getAvailableLocations()

        locations.forEach { (name, path) ->
            val itemView = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_location_option, container, false)

            itemView.findViewById<TextView>(R.id.tv_name).text = name
            itemView.findViewById<TextView>(R.id.tv_path).text = getDisplayPath(path)

            val checkIcon = itemView.findViewById<ImageView>(R.id.iv_check)
            // Matches exact strings; the default from initializeDefaultLocation normally equals
            // the app downloads entry, because both come from getExternalFilesDir.
            if (path == selectedLocationPath) {
                itemView.setBackgroundResource(R.drawable.bg_onboarding_card_selected)
                checkIcon.visibility = View.VISIBLE
            }

            itemView.setOnClickListener {
                // Captures this row's own path and view, so selectLocation can highlight exactly
                // the row that was tapped.
                selectLocation(path, itemView)
            }

            locationItems.add(itemView)
            container.addView(itemView)
        }

        // Add "Browse Other Folders" option at the end
        val browseItemView = LayoutInflater.from(requireContext())
            .inflate(R.layout.item_location_option, container, false)
        browseItemView.findViewById<TextView>(R.id.tv_name).text =
            getString(R.string.update_browse_folders)
        browseItemView.findViewById<TextView>(R.id.tv_path).text =
            getString(R.string.update_browse_folders_desc)
        // The browse row never shows a check and is left out of locationItems, so it cannot be
        // marked as selected.
        browseItemView.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
        browseItemView.setOnClickListener {
            // Launch SAF folder picker
            folderPickerLauncher.launch(null)
        }
        container.addView(browseItemView)
    }

    /**
     * Accepts a path only if it is a writable directory; a missing directory is created first, and
     * the two other failures each show a different toast.
     */
    private fun selectLocation(path: String, selectedView: View) {
        // Check if path is writable
        val dir = File(path)
        if (dir.exists() && dir.canWrite()) {
            selectedLocationPath = path
            selectedLocationUri = null  // Clear SAF URI when using file path

            Log.d(TAG, "Location selected: $path")

            // Update UI
            locationItems.forEach { item ->
                item.setBackgroundResource(R.drawable.bg_onboarding_card_unselected)
                item.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
            }

            selectedView.setBackgroundResource(R.drawable.bg_onboarding_card_selected)
            selectedView.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE

            // Update description
            val currentVersion = arguments?.getString(ARG_LATEST_VERSION) ?: "Unknown"
            view?.findViewById<TextView>(R.id.tv_description)?.text =
                getString(R.string.update_location_desc, currentVersion, getDisplayPath(selectedLocationPath))
            return
        }
        // An existing but read-only directory gets the not-writable toast and the choice stays as
        // it was.
        if (dir.exists() && !dir.canWrite()) {
            Toast.makeText(requireContext(), getString(R.string.update_location_not_writable), Toast.LENGTH_LONG).show()
            return
        }
        // Try to create it, then select it again
        if (dir.mkdirs()) {
            selectedLocationPath = path
            selectLocation(path, selectedView)
            return
        }
        // Reached when the directory does not exist and could not be created.
        Toast.makeText(requireContext(), getString(R.string.update_location_error), Toast.LENGTH_LONG).show()
    }

    /**
     * Returns (label, absolute path) pairs in a fixed order: app downloads, public Downloads,
     * storage root, first removable volume, first USB mount. The list is empty without a context.
     */
    private fun getAvailableLocations(): List<Pair<String, String>> {
        val locations = mutableListOf<Pair<String, String>>()
        val context = context ?: return locations

        // App's own downloads directory (always accessible)
        val appDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (appDir != null) {
            if (!appDir.exists()) appDir.mkdirs()
            locations.add(Pair(getString(R.string.update_location_app_downloads), appDir.absolutePath))
        }

        // Public Downloads
        val publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Public Downloads is listed only if it already exists or mkdirs creates it.
        if (publicDownloads != null && (publicDownloads.exists() || publicDownloads.mkdirs())) {
            locations.add(Pair(getString(R.string.update_location_downloads), publicDownloads.absolutePath))
        }

        // External storage root
        val externalStorage = Environment.getExternalStorageDirectory()
        // The storage root is listed whenever it exists; whether it can be written is checked only
        // later, in selectLocation.
        if (externalStorage != null && externalStorage.exists()) {
            locations.add(Pair(getString(R.string.update_location_internal), externalStorage.absolutePath))
        }

        // SD Card (removable storage)
        val externalDirs = context.getExternalFilesDirs(null)
        for (dir in externalDirs) {
            // Skips null entries, which stand for unavailable volumes, and any path containing
            // "emulated", which leaves volumes other than primary emulated storage.
            if (dir == null || dir.absolutePath.contains("emulated")) continue
            // This might be an SD card
            val path = dir.absolutePath.substringBefore("/Android")
            val sdDir = File(path)
            if (sdDir.exists() && sdDir.canWrite()) {
                locations.add(Pair(getString(R.string.update_location_sdcard), path))
            }
            // Stops after the first non-emulated entry, even when that entry was not writable and
            // was not added.
            break  // Only the first removable storage is checked
        }

        // USB storage (common mount points)
        val usbMountPoints = listOf("/storage/usb", "/mnt/usb", "/storage/usbdisk")
        // The first existing, readable mount point is listed; it is not checked for write access
        // here.
        for (mountPoint in usbMountPoints) {
            val usbDir = File(mountPoint)
            if (usbDir.exists() && usbDir.canRead()) {
                locations.add(Pair(getString(R.string.update_location_usb), mountPoint))
                break
            }
        }

        return locations
    }

    /**
     * Plain text substitution anywhere in the string, for example "/storage/emulated/0/Download"
     * becomes "Internal Storage/Download"; paths without these segments come back unchanged.
     */
    private fun getDisplayPath(path: String): String {
        // Make paths more readable
        return path
            .replace("/storage/emulated/0", "Internal Storage")
            .replace("/storage/sdcard0", "Internal Storage")
            .replace("/storage/sdcard1", "SD Card")
            .replace("/mnt/sdcard", "Internal Storage")
    }

    /**
     * Try to resolve a SAF tree URI to a real file path.
     * Returns null if resolution fails.
     */
    private fun resolveUriToPath(uri: Uri): String? {
        return try {
            // Get the document ID which usually contains the path info
            val docId = DocumentsContract.getTreeDocumentId(uri)
            // Split into storage type and path (e.g., "primary:Downloads/MyFolder")
            val split = docId.split(":")
            // For example "primary:Download/Apps" maps to the external storage root plus
            // "/Download/Apps", and "XXXX-XXXX:Movies" maps to "/storage/XXXX-XXXX/Movies"; an ID
            // with zero colons or with more than one gives null.
            if (split.size == 2) {
                val type = split[0]
                val path = split[1]
                
                if ("primary".equals(type, ignoreCase = true)) {
                    // Internal storage
                    val basePath = Environment.getExternalStorageDirectory().absolutePath
                    "$basePath/$path"
                } else {
                    // Removable storage (SD card, USB)
                    "/storage/$type/$path"
                }
            } else {
                null
            }
        } catch (e: Exception) {
            // Any exception, such as one from getTreeDocumentId on a URI it cannot read, is logged
            // and turned into null, so the picker callback shows the error toast.
            Log.w(TAG, "Could not resolve URI to path", e)
            null
        }
    }
}
