/*
 * Downloads an APK over HTTP on a background thread, tracks progress, supports cancelling and
 * retrying, validates the result, and can hand a downloaded file to the system installer.
 * downloadApk stores its parameters, picks a destination directory and starts a worker that runs
 * performDirectDownload. That method streams into a .part file, renames it into place, checks it
 * with ApkUpdateValidator and reports through notifyComplete, which posts the callback to the main
 * thread. Failures go through handleDownloadFailure, which reposts retryDownload until the attempt
 * limit is reached. A newer downloadApk or cancelDownload stops older workers through the
 * thread-identity check in isSuperseded and the shared cancel flag.
 */
package com.pridavo.oneplay.utils

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class ApkDownloadManager(private val context: Context) {
    
    /**
     * Written by the worker thread and read from any thread through getDownloadProgress; it stays
     * within 0 to 100.
     */
    private val progressPercent = AtomicInteger(0)
    private val isActive = AtomicBoolean(false)
    /**
     * Set by cancelInFlightDownload and cleared again at the start of each downloadApk; the worker
     * checks it before each buffer read.
     */
    private val cancelRequested = AtomicBoolean(false)
    /**
     * Kept so that a cancel from another thread can abort a blocking execute or read, which makes
     * the worker throw into its catch block.
     */
    @Volatile private var activeCall: Call? = null
    /**
     * Identifies the newest worker; any other thread that compares against it finds itself
     * superseded and stops silently.
     */
    @Volatile private var downloadThread: Thread? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    
    // Retry mechanism
    private var currentRetryCount = 0
    
    private var customDownloadLocation: String? = null
    private var customDownloadLocationUri: String? = null
    private var expectedVersion: String? = null
    
    // Store download parameters for retry
    private var lastDownloadUrl: String = ""
    private var lastFileName: String = ""
    private var onDownloadComplete: ((Boolean, String) -> Unit)? = null

    /**
     * A single Runnable instance, so cancelDownload can remove a pending retry with
     * removeCallbacks. It reruns downloadApk with the stored parameters, and currentRetryCount
     * carries over because downloadApk does not reset it.
     */
    private val retryDownload = Runnable {
        onDownloadComplete?.let {
            downloadApk(lastDownloadUrl, lastFileName, expectedVersion, it)
        }
    }
    
    // Set custom download location
    fun setCustomDownloadLocation(location: String?, locationUri: String? = null) {
        customDownloadLocation = location
        customDownloadLocationUri = locationUri
        Log.d(TAG, "Custom download location set: $location")
    }
    
    // Get custom download location or fallback to default
    fun getDownloadLocation(): String {
        // Priority 1: Custom location
        if (!customDownloadLocation.isNullOrEmpty()) {
            // The custom path is returned as given, without being created or checked for write
            // access, so resolveDestinationFile may still write somewhere else.
            return customDownloadLocation!!
        }
        
        // Priority 2: App-specific Downloads directory
        return context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)?.absolutePath 
            ?: android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).absolutePath
    }
    
    
    fun downloadApk(
        downloadUrl: String,
        fileName: String,
        expectedVersion: String? = null,
        onComplete: (Boolean, String) -> Unit
    ) {
        // The attempt number comes from the retry count; after two failures this logs "Attempt
        // 3/3".
        Log.d(TAG, "Starting APK download (Attempt ${currentRetryCount + 1}/$MAX_RETRY_ATTEMPTS)")
        
        // This early failure invokes the callback directly on the caller's thread and keeps the
        // previously stored callback.
        if (downloadUrl.isBlank()) {
            Log.e(TAG, "No download URL provided")
            onComplete(false, "No download URL provided")
            return
        }

        // Cancel any in-flight network work before starting a new download
        cancelInFlightDownload()
        // Clearing the thread reference at once makes any older worker superseded, even before the
        // new worker is assigned.
        downloadThread = null

        // Store parameters for retry functionality
        lastDownloadUrl = downloadUrl
        lastFileName = fileName
        this.expectedVersion = expectedVersion
        onDownloadComplete = onComplete

        progressPercent.set(0)
        // Clearing the flag is safe for the old worker, because it already counts as superseded
        // and ignores the flag.
        cancelRequested.set(false)
        isActive.set(true)
        
        // Check if download directory exists or create it
        val destinationFile = resolveDestinationFile(fileName)
        if (destinationFile == null) {
            isActive.set(false)
            notifyComplete(false, "Unable to create download directory")
            return
        }
        
        // The worker is assigned to downloadThread before start(), so its own first isSuperseded
        // check sees it as current.
        Log.d(TAG, "APK will be downloaded to: ${destinationFile.absolutePath}")
        
        // Run download on background thread
        Thread({
            try {
                performDirectDownload(downloadUrl, destinationFile)
            } catch (e: Exception) {
                // The superseded check comes first, so the exception from a cancelled older call
                // produces no callback at all.
                if (isSuperseded()) {
                    Log.d(TAG, "Superseded download stopped")
                } else if (cancelRequested.get()) {
                    Log.d(TAG, "Download cancelled")
                    notifyComplete(false, "Download cancelled")
                } else {
                    Log.e(TAG, "Download error", e)
                    // Any other exception, for example a network timeout, goes into the retry
                    // path.
                    handleDownloadFailure("Download failed: ${e.message}")
                }
            }
        }, "ApkDownload").also { downloadThread = it }.start()
    }

    /**
     * Decides where on disk the APK should be written.
     * Priority:
     *  1. User-chosen directory (customDownloadLocation set to a File path)
     *  2. App-specific external Downloads directory
     *  3. Public Downloads directory
     *  4. Internal cache directory
     */
    private fun resolveDestinationFile(fileName: String): File? {
        // 1 & 2. Try custom location or app-specific external dir
        val candidateDir: File? = if (!customDownloadLocation.isNullOrEmpty()) {
            // The custom value is treated as a directory path, and the file name is appended to
            // it.
            File(customDownloadLocation!!)
        } else {
            context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)
        }

        // Create directory if it doesn't exist
        if (candidateDir != null && !candidateDir.exists()) {
            // The mkdirs result is only logged; the existence and write check below decides
            // whether this directory is used.
            val created = candidateDir.mkdirs()
            Log.d(TAG, "Created download directory: $created, path: ${candidateDir.absolutePath}")
        }

        // Verify candidate is usable
        if (candidateDir != null && candidateDir.exists() && candidateDir.canWrite()) {
            // A file of the same name left by an earlier download is removed before the new one is
            // written.
            return File(candidateDir, fileName).also { deleteExistingFile(it) }
        }

        // 3. Try public Downloads directory
        val publicDir = android.os.Environment.getExternalStoragePublicDirectory(
            android.os.Environment.DIRECTORY_DOWNLOADS
        )
        if (publicDir != null && !publicDir.exists()) {
            publicDir.mkdirs()
            Log.d(TAG, "Created public download directory: ${publicDir.absolutePath}")
        }
        if (publicDir != null && publicDir.exists() && publicDir.canWrite()) {
            return File(publicDir, fileName).also { deleteExistingFile(it) }
        }

        // 4. Fallback to internal cache
        val cacheDir = context.cacheDir
        Log.d(TAG, "Using cache directory as fallback: ${cacheDir.absolutePath}")
        // Null is returned only when the cache directory is missing and cannot be created.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Log.e(TAG, "Failed to create download directory: ${cacheDir.absolutePath}")
            return null
        }

        return File(cacheDir, fileName).also { deleteExistingFile(it) }
    }

    private fun deleteExistingFile(file: File) {
        if (file.exists()) {
            Log.d(TAG, "Deleting existing file: ${file.absolutePath}")
            file.delete()
        }
    }
    
    /**
     * Download APK with authentication based on URL domain.
     * Adds GitHub headers only for GitHub URLs; sends plain requests otherwise.
     */
    private fun performDirectDownload(downloadUrl: String, destinationFile: File) {
        val requestBuilder = Request.Builder().url(downloadUrl)

        if (isGitHubUrl(downloadUrl)) {
            // The Authorization header is added only when the token is not blank.
            if (GITHUB_TOKEN.isNotBlank()) {
                requestBuilder.addHeader("Authorization", "Bearer $GITHUB_TOKEN")
            }
            // For GitHub URLs, this Accept value asks for the raw binary rather than a JSON
            // description.
            requestBuilder.addHeader("Accept", "application/octet-stream")
            Log.d(TAG, "Using GitHub authentication headers")
        } else {
            Log.d(TAG, "Non-GitHub URL — skipping auth headers")
        }

        val call = httpClient.newCall(requestBuilder.build())
        // This check runs before the call is published, so a thread that has been replaced does
        // not store its call over the newer download's call.
        if (isSuperseded()) return
        activeCall = call

        // execute blocks until the headers arrive; a cancel() from another thread makes it throw,
        // and downloadApk's catch block handles that.
        call.execute().use { response ->
            if (isSuperseded()) return
            if (cancelRequested.get()) {
                notifyComplete(false, "Download cancelled")
                return
            }

            // A non-2xx status, for example 404, is handled like any other failure and may be
            // retried.
            if (!response.isSuccessful) {
                val error = "HTTP ${response.code}: ${response.message}"
                handleDownloadFailure(error)
                return
            }

            val body = response.body ?: run {
                handleDownloadFailure("Empty response body")
                return
            }

            // The length is -1 when the server sends none; progress then stays at 0 until the
            // download completes.
            val contentLength = body.contentLength()
            Log.d(TAG, "Content-Length: $contentLength")

            // Always download to a .part file first so the target path stays intact if
            // the download fails. On success we rename into place.
            val tempFile = File("${destinationFile.absolutePath}.part")
            if (tempFile.exists()) tempFile.delete()

            body.byteStream().use { input ->
                FileOutputStream(tempFile).use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var downloadedBytes = 0L
                    var bytesRead: Int
                    var lastReportedPercent = -1

                    while (true) {
                        // Both checks run before each blocking read, so a cancel takes effect
                        // within one buffer of data.
                        if (isSuperseded()) return
                        if (cancelRequested.get()) {
                            tempFile.delete()
                            notifyComplete(false, "Download cancelled")
                            return
                        }

                        bytesRead = input.read(buffer)
                        if (bytesRead == -1) break

                        output.write(buffer, 0, bytesRead)
                        downloadedBytes += bytesRead

                        if (contentLength > 0) {
                            // The product is a Long, so large files don't overflow: 5,000,000 of
                            // 20,000,000 bytes gives 25. The clamp handles servers that send more
                            // bytes than they declared.
                            val percent = ((downloadedBytes * 100) / contentLength).toInt().coerceIn(0, 100)
                            // The shared value is written only when the whole percentage changes,
                            // at most about 101 times.
                            if (percent != lastReportedPercent) {
                                lastReportedPercent = percent
                                progressPercent.set(percent)
                            }
                        } else {
                            progressPercent.set(0)
                        }
                    }

                    output.flush()
                }
            }

            // A worker replaced while writing stops here, before it touches the destination, which
            // a newer download may be writing to.
            if (isSuperseded()) return
            if (destinationFile.exists()) destinationFile.delete()
            // renameTo can fail, for example across filesystems; the fallback copies the file,
            // then removes the .part file.
            if (!tempFile.renameTo(destinationFile)) {
                tempFile.copyTo(destinationFile, overwrite = true)
                tempFile.delete()
            }

            // A missing or zero-length result goes through the retry path like a network failure.
            if (!destinationFile.exists() || destinationFile.length() == 0L) {
                handleDownloadFailure("Downloaded file is missing or empty")
                return
            }

            // A validator rejection is final: the file is deleted, the retry count is reset and no
            // retry is scheduled.
            ApkUpdateValidator.rejection(context, destinationFile, expectedVersion)
                ?.let { failure ->
                    destinationFile.delete()
                    currentRetryCount = 0
                    notifyComplete(false, failure)
                    return
                }

            progressPercent.set(100)
            currentRetryCount = 0
            isActive.set(false)
            activeCall = null
            val fileUri = Uri.fromFile(destinationFile).toString()
            Log.d(TAG, "Download successful: $fileUri (${destinationFile.length()} bytes)")
            notifyComplete(true, fileUri)
        }
    }

    private fun handleDownloadFailure(message: String) {
        // A superseded worker reports nothing and schedules no retry.
        if (isSuperseded()) return
        activeCall = null

        if (cancelRequested.get()) {
            isActive.set(false)
            notifyComplete(false, "Download cancelled")
            return
        }

        // With a limit of 3, the count goes 0→1→2 over two retries, and the third failure ends the
        // download. isActive stays true during the 2-second wait, so isDownloading still reports
        // true.
        if (currentRetryCount < MAX_RETRY_ATTEMPTS - 1) {
            currentRetryCount++
            Log.d(TAG, "Retrying download (attempt ${currentRetryCount + 1}/$MAX_RETRY_ATTEMPTS): $message")
            // The retry runs on the main thread, and downloadApk then starts a new worker from
            // there.
            mainHandler.postDelayed(retryDownload, 2000L)
        } else {
            Log.e(TAG, "Max retry attempts reached. $message")
            isActive.set(false)
            currentRetryCount = 0
            notifyComplete(false, "$message (after $MAX_RETRY_ATTEMPTS attempts)")
        }
    }
    
    private fun notifyComplete(success: Boolean, message: String) {
        isActive.set(false)
        activeCall = null
        // The callback is captured before posting, so a later downloadApk that replaces
        // onDownloadComplete cannot redirect this result.
        val callback = onDownloadComplete
        mainHandler.post { callback?.invoke(success, message) }
    }

    private fun cancelInFlightDownload() {
        cancelRequested.set(true)
        try {
            activeCall?.cancel()
        } catch (e: Exception) {
            Log.w(TAG, "Error cancelling active call", e)
        }
        activeCall = null
        isActive.set(false)
    }

    /**
     * Reference identity with the newest worker; it is also true for every worker while
     * downloadThread is null.
     */
    private fun isSuperseded(): Boolean = Thread.currentThread() !== downloadThread

    /** True when the URL points to GitHub or one of its content-delivery domains. */
    private fun isGitHubUrl(url: String): Boolean {
        // A URL without a parseable host counts as non-GitHub. The suffix checks need a leading
        // dot, so "api.github.com" matches and "notgithub.com" does not.
        val host = Uri.parse(url).host?.lowercase() ?: return false
        return host == "github.com" ||
                host.endsWith(".github.com") ||
                host == "objects.githubusercontent.com" ||
                host.endsWith(".githubusercontent.com")
    }

    /**
     * Returns null once the installer activity has been started; otherwise it returns a message
     * suitable for showing to the user.
     */
    private fun installApk(fileUri: String, expectedVersion: String?): String? {
        return try {
            val path = Uri.parse(fileUri).path ?: return "The update file is missing."
            val apkFile = File(path)
            if (!apkFile.isFile) {
                return "The update file is missing."
            }
            // The file is validated again, because it may have changed on disk since the download
            // finished.
            ApkUpdateValidator.rejection(context, apkFile, expectedVersion)?.let {
                return it
            }
            // From Android O, installing from this app needs the user's "install unknown apps"
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !context.packageManager.canRequestPackageInstalls()
            ) {
                return "Allow this app to install updates in Settings, then try again."
            }
            val uri =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N, the file is exposed through a FileProvider content URI. If
                    // no provider is declared with this authority, getUriForFile throws, and the
                    // catch block below handles it.
                    FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.provider",
                        apkFile
                    )
                } else {
                    Uri.fromFile(apkFile)
                }
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // NEW_TASK is required when the context is not an Activity. The read grant lets
                // the installer open the content URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Setting clipData as well lets the URI permission grant reach the installer.
                clipData = ClipData.newRawUri("APK update", uri)
            }
            context.startActivity(installIntent)
            null
        } catch (error: Exception) {
            Log.e(TAG, "Unable to open the system installer", error)
            "Unable to open the system installer. Please check install permissions and try again."
        }
    }

    fun getDownloadProgress(): Int = progressPercent.get()

    fun cancelDownload() {
        Log.d(TAG, "Cancelling download")
        // Removing the pending retry first stops a scheduled attempt from starting after the
        // cancel. A running worker sees the flag and posts "Download cancelled".
        mainHandler.removeCallbacks(retryDownload)
        cancelInFlightDownload()
        currentRetryCount = 0
        progressPercent.set(0)
    }

    fun isDownloading(): Boolean = isActive.get()

    fun manuallyInstallApk(fileUri: String, expectedVersion: String? = null): String? {
        return installApk(fileUri, expectedVersion)
    }

    fun getCurrentRetryCount(): Int = currentRetryCount

    fun getMaxRetryAttempts(): Int = MAX_RETRY_ATTEMPTS

    companion object {
        private const val TAG = "ApkDownloadManager"
        private const val MAX_RETRY_ATTEMPTS = 3
        /**
         * Each read moves at most 64 KiB, which also bounds how late a cancel can take effect.
         */
        private const val BUFFER_SIZE = 64 * 1024
        private const val GITHUB_TOKEN = ""

        /**
         * A single client is shared by all instances and is created on first use. followRedirects
         * lets a download continue when the server redirects it to another host.
         */
        private val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
        }
    }
}
