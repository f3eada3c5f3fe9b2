/*
 * Decides whether a downloaded APK may replace the installed app by checking, in order, package
 * name, expected version, version code, version name and signer fingerprints, and returns the
 * first failing check's message or null when all pass. Version names are parsed into numeric
 * parts, so "v1.2" and "1.2.0" compare equal.
 */
package com.pridavo.oneplay.utils

object ApkUpdatePolicy {
    data class Artifact(val packageName: String, val versionName: String, val versionCode: Long, val signers: Set<String>)
    /**
     * Null for anything but an optional leading "v" and dot-separated digit groups, such as
     * "1.2-beta", or for a group too large for a Long.
     */
    private fun versionParts(value: String): List<Long>? { val sequence = value.trim().removePrefix("v"); if (!Regex("[0-9]+(\\.[0-9]+)*").matches(sequence)) return null; return sequence.split('.').map { it.toLongOrNull() ?: return null } }
    /**
     * Missing trailing parts count as zero, so "1.2" against "1.2.1" compares 0 to 1 and returns a
     * negative value; null when either side fails to parse.
     */
    fun compareVersions(candidate: String, current: String): Int? { val candidateParts = versionParts(candidate) ?: return null; val currentParts = versionParts(current) ?: return null; for (index in 0 until maxOf(candidateParts.size, currentParts.size)) { val compare = (candidateParts.getOrNull(index) ?: 0L).compareTo(currentParts.getOrNull(index) ?: 0L); if (compare != 0) return compare }; return 0 }
    /**
     * An unparseable version name is treated as -1, so it is rejected as not newer. The downloaded
     * signers must include every installed signer, and extra signers are allowed.
     */
    fun rejection(installed: Artifact, downloaded: Artifact, expectedVersion: String?): String? { if (downloaded.packageName != installed.packageName) return "The downloaded update belongs to a different app."; if (expectedVersion != null && compareVersions(downloaded.versionName, expectedVersion) != 0) return "The server supplied version ${downloaded.versionName} instead of $expectedVersion. Please contact support."; if (downloaded.versionCode <= installed.versionCode) return "The server supplied an old or already installed APK. Please contact support."; if ((compareVersions(downloaded.versionName, installed.versionName) ?: -1) <= 0) return "The downloaded APK is not a newer version. Please contact support."; if (installed.signers.isEmpty() || downloaded.signers.isEmpty()) return "Android could not read the app signing certificate. Please contact support."; if (!downloaded.signers.containsAll(installed.signers)) return "The downloaded update has a different signing certificate."; return null }
}
