/*
 * Stores the last server-verified access decision, so a response that is not verified cannot lift
 * a stored restriction. The preferences file name includes a SHA-256 hex digest of a fixed
 * constant.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest

class AppAccessState(context: Context) {
    private val scope = MessageDigest.getInstance("SHA-256").digest("http://service.example:8080\napi.service.example".toByteArray()).joinToString("") { "%02x".format(it) }
    private val prefs = context.getSharedPreferences("app_access_$scope", Context.MODE_PRIVATE)

    fun resolve(info: UpdateChecker.UpdateInfo): UpdateChecker.UpdateInfo {
        if (info.accessVerified) {
            // Verified responses overwrite all three flags synchronously, and a failed commit
            // throws IllegalStateException.
            check(prefs.edit().putBoolean("denied", info.shouldBlockAccess).putBoolean("paid", info.hasPaid).putBoolean("active", info.isActive).commit()) { "Check failed." }
        } else cachedRestriction()?.let { return it }
        return info
    }

    /**
     * Returns a blocking UpdateInfo only when the stored denial flag is true, rebuilt with the
     * stored paid and active flags.
     */
    fun cachedRestriction(): UpdateChecker.UpdateInfo? = if (!prefs.getBoolean("denied", false)) null else UpdateChecker.UpdateInfo(
        hasUpdate = false, latestVersion = "Unknown", releaseNotes = "Unknown", blockMessage =
            "Your last verified app access was restricted. Retry to check its current status.",
        hasPaid = prefs.getBoolean("paid", false), isActive = prefs.getBoolean("active", false),
        accessVerified = true,
    )
}
