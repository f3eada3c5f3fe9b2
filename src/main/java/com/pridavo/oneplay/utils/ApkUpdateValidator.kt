/*
 * Reads package info for the running app and for the downloaded file through PackageManager, turns
 * both into ApkUpdatePolicy.Artifact values with SHA-256 certificate fingerprints, and hands them
 * to ApkUpdatePolicy.rejection. If the policy accepts, the two application labels must also match.
 * Any exception becomes a generic retry message, so callers get only null for acceptance or a
 * message string.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.io.File
import java.security.MessageDigest

object ApkUpdateValidator {
    fun rejection(context: Context, file: File, expectedVersion: String? = null): String? {
        return try {
            val packageManager = context.packageManager
            // API 28 and above read SigningInfo, while older versions read the legacy signature
            // array.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
            val installed = packageManager.getPackageInfo(context.packageName, flags)
            // A null result means the file could not be parsed as a package.
            val archive = packageManager.getPackageArchiveInfo(file.absolutePath, flags) ?: return "The downloaded file is not a valid APK."
            // The installed side uses current signers and the archive side uses its rotation
            // history, so an update signed with a rotated key whose history holds the installed
            // certificate passes the containsAll check.
            ApkUpdatePolicy.rejection(
                installed.metadata(includeHistory = false) { packageManager.getPackageInfo(context.packageName, @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES) },
                archive.metadata(includeHistory = true) { packageManager.getPackageArchiveInfo(file.absolutePath, @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES) }, expectedVersion,
            ) ?: run {
                // The archive's label can only be loaded once its source paths point at the file
                archive.applicationInfo?.apply { sourceDir = file.absolutePath; publicSourceDir = file.absolutePath }
                val installedLabel = installed.applicationInfo?.loadLabel(packageManager)?.toString()
                val archiveLabel = archive.applicationInfo?.loadLabel(packageManager)?.toString()
                // Two null labels count as a match.
                if (installedLabel == archiveLabel) null else "The downloaded update belongs to a different client app."
            }
        } catch (_: Exception) {
            "Unable to verify the downloaded APK. Please download it again."
        }
    }

    /**
     * Builds an Artifact from this PackageInfo, calling legacyInfo only when neither the chosen
     * certificates nor the signatures field holds any entries.
     */
    private fun PackageInfo.metadata(includeHistory: Boolean, legacyInfo: () -> PackageInfo?): ApkUpdatePolicy.Artifact {
        // History is used only for a single signer. With multiple signers the current content
        // signers are used.
        @Suppress("DEPRECATION")
        val certificates = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) signingInfo?.let { if (includeHistory && !it.hasMultipleSigners()) it.signingCertificateHistory else it.apkContentsSigners } else signatures
        // Falls back to the legacy signature list, then to a fresh legacy lookup
        val signatures = certificates?.takeIf { it.isNotEmpty() } ?: signatures?.takeIf { it.isNotEmpty() }
            ?: runCatching { @Suppress("DEPRECATION") legacyInfo()?.signatures }.getOrNull().orEmpty()
        // The set removes duplicate fingerprints, and an empty set leads the policy to reject.
        val fingerprints = signatures.map { signature -> MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) } }.toSet()
        // A null versionName becomes an empty string, which fails parsing, so such an APK is
        // rejected as not newer.
        return ApkUpdatePolicy.Artifact(packageName, versionName.orEmpty(), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else @Suppress("DEPRECATION") versionCode.toLong(), fingerprints)
    }
}
