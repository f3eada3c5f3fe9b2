package com.pridavo.oneplay.utils

import android.os.Build
import android.util.Log
import java.io.File
import java.util.UUID

/**
 * One User-Agent per installation for every player, recorder and P2P request. It is generated once
 * and kept in the no-backup files directory, so a restored backup on another device makes its own.
 */
object UserAgentManager {
    private const val TAG = "UserAgentManager"
    private const val USER_AGENT_FILE = "user_agent.txt"

    private var storeFile: File? = null

    @Volatile
    private var userAgent: String? = null

    @Synchronized
    fun initialize(noBackupFilesDir: File) {
        storeFile = File(noBackupFilesDir, USER_AGENT_FILE)
        userAgent = null
    }

    /**
     * Before initialize the generated value is only held in memory.
     */
    @Synchronized
    fun getOrGenerateUserAgent(): String {
        userAgent?.let { return it }
        val file = storeFile
        val stored = try {
            file?.takeIf { it.exists() }?.readText()?.trim()?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            Log.w(TAG, "Could not read the stored user agent", e)
            null
        }
        val value = stored ?: generate().also { generated ->
            try {
                file?.writeText(generated)
            } catch (e: Exception) {
                Log.w(TAG, "Could not store the user agent", e)
            }
        }
        userAgent = value
        return value
    }

    private fun generate(): String {
        val installId = UUID.randomUUID().toString().replace("-", "").take(16)
        return "OnePlay/1.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) $installId"
    }
}
