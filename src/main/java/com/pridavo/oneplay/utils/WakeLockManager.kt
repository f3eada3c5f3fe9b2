package com.pridavo.oneplay.utils

import android.content.Context
import android.os.PowerManager
import android.util.Log

/**
 * One app-wide wake lock held during playback. The reason strings only label the log lines; any
 * release call frees the lock, whoever acquired it.
 */
object WakeLockManager {
    private const val TAG = "WakeLockManager"
    private const val WAKE_LOCK_TAG = "OnePlay:Playback"
    /** Safety limit, so a missed release cannot hold the lock forever. */
    private const val MAX_HOLD_MS = 4 * 60 * 60 * 1000L

    private var wakeLock: PowerManager.WakeLock? = null

    @Synchronized
    fun acquireWakeLock(context: Context, reason: String) {
        if (wakeLock?.isHeld == true) return
        try {
            val powerManager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG).apply {
                setReferenceCounted(false)
                acquire(MAX_HOLD_MS)
            }
            Log.d(TAG, "Wake lock acquired: $reason")
        } catch (e: Exception) {
            Log.e(TAG, "Could not acquire wake lock: $reason", e)
        }
    }

    /**
     * Fire OS devices sleep during playback without it; elsewhere this does nothing.
     */
    fun acquireFireOSWakeLock(context: Context, reason: String) {
        if (DeviceTypeDetector.isFireOS(context)) {
            acquireWakeLock(context, reason)
        }
    }

    @Synchronized
    fun releaseWakeLock(reason: String) {
        val lock = wakeLock ?: return
        if (lock.isHeld) {
            lock.release()
            Log.d(TAG, "Wake lock released: $reason")
        }
        wakeLock = null
    }

    fun cleanup() {
        releaseWakeLock("cleanup")
    }
}
