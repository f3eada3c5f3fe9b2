package com.pridavo.oneplay.utils

import android.content.Context
import android.os.Build
import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Asks the update / app-access server whether a newer version exists and whether this install may be
 * used. Every answer passes through AppAccessState, so a verified refusal stays in force while later
 * checks cannot finish.
 */
class UpdateChecker(private val context: Context) {

    data class UpdateInfo(
        val hasUpdate: Boolean,
        val currentVersion: String = "Unknown",
        val latestVersion: String,
        val releaseNotes: String,
        val downloadUrl: String = "",
        val hasPaid: Boolean,
        val isActive: Boolean,
        /** True only when the server answered the access check; false when the check could not finish. */
        val accessVerified: Boolean = false,
        val blockMessage: String = "",
    ) {
        /** Only a finished check that found the account paid and active grants access. */
        val hasAccess: Boolean get() = accessVerified && hasPaid && isActive

        /** A finished check refused access. An unfinished one blocks only through AppAccessState's cached refusal. */
        val shouldBlockAccess: Boolean get() = accessVerified && !hasAccess
    }

    companion object {
        private const val TAG = "UpdateChecker"
        private const val BASE_URL = "http://service.example:8080"

        private val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
        }

        /** The info the blocking dialog shows: the server's block message takes the place of the release notes. */
        fun accessBlockInfo(info: UpdateInfo): UpdateInfo = info.copy(releaseNotes = info.blockMessage.ifBlank { info.releaseNotes })
    }

    suspend fun checkForUpdates(): UpdateInfo = withContext(Dispatchers.IO) {
        val pkg = context.packageManager.getPackageInfo(context.packageName, 0)
        val currentVersion = pkg.versionName ?: "Unknown"
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkg.longVersionCode else @Suppress("DEPRECATION") pkg.versionCode.toLong()
        val url = "$BASE_URL/api/app/check".toHttpUrl().newBuilder()
            .addQueryParameter("package", context.packageName)
            .addQueryParameter("version", currentVersion)
            .addQueryParameter("version_code", versionCode.toString())
            .build()
        val info = try {
            httpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val json = JSONObject(response.body?.string().orEmpty())
                if (!response.isSuccessful || !json.has("has_paid") || !json.has("is_active")) {
                    Log.w(TAG, "Access check answered HTTP ${response.code} without an access state")
                    unverified(currentVersion)
                } else UpdateInfo(
                    hasUpdate = json.optBoolean("has_update", false),
                    currentVersion = currentVersion,
                    latestVersion = json.optString("latest_version", currentVersion),
                    releaseNotes = json.optString("release_notes", ""),
                    downloadUrl = json.optString("download_url", ""),
                    hasPaid = json.getBoolean("has_paid"),
                    isActive = json.getBoolean("is_active"),
                    accessVerified = true,
                    blockMessage = json.optString("block_message", ""),
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "Access check could not finish: ${e.message}")
            unverified(currentVersion)
        }
        AppAccessState(context).resolve(info)
    }

    private fun unverified(currentVersion: String) = UpdateInfo(
        hasUpdate = false, currentVersion = currentVersion, latestVersion = currentVersion, releaseNotes = "",
        hasPaid = false, isActive = false, accessVerified = false,
    )
}
