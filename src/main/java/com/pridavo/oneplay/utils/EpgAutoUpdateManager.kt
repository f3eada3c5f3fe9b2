package com.pridavo.oneplay.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton manager for tracking EPG auto-update state across the app.
 * This provides a centralized place to track and display EPG auto-update status.
 */
object EpgAutoUpdateManager {
    private const val TAG = "EpgAutoUpdateManager"
    
    private val checkInProgress = AtomicBoolean(false)
    
    /**
     * Idle and Checking carry no text; the other states hold a message for display.
     */
    sealed class AutoUpdateState {
        object Idle : AutoUpdateState()
        object Checking : AutoUpdateState()
        data class Updating(val message: String) : AutoUpdateState()
        data class Success(val message: String) : AutoUpdateState()
        data class Error(val message: String) : AutoUpdateState()
    }
    
    /**
     * StateFlow drops a value equal to the current one, so setting the same Updating or Success
     * message twice emits nothing new.
     */
    private val _autoUpdateState = MutableStateFlow<AutoUpdateState>(AutoUpdateState.Idle)
    val autoUpdateState: StateFlow<AutoUpdateState> = _autoUpdateState.asStateFlow()
    
    fun setChecking() {
        Log.d(TAG, "EPG auto-update: Checking if refresh needed")
        _autoUpdateState.value = AutoUpdateState.Checking
    }
    
    fun setUpdating(message: String = "Auto-updating EPG data...") {
        Log.d(TAG, "EPG auto-update: Started - $message")
        _autoUpdateState.value = AutoUpdateState.Updating(message)
    }
    
    fun setSuccess(message: String = "EPG auto-update completed") {
        Log.d(TAG, "EPG auto-update: Success - $message")
        val state = AutoUpdateState.Success(message)
        _autoUpdateState.value = state
        
        // Auto-hide after 5 seconds
        Handler(Looper.getMainLooper()).postDelayed({
            if (_autoUpdateState.value === state) reset()
        }, 5000)
    }
    
    fun setError(message: String = "EPG auto-update failed") {
        Log.e(TAG, "EPG auto-update: Error - $message")
        val state = AutoUpdateState.Error(message)
        _autoUpdateState.value = state
        
        // Auto-hide error after 3 seconds
        Handler(Looper.getMainLooper()).postDelayed({
            if (_autoUpdateState.value === state) reset()
        }, 3000)
    }
    
    fun reset() {
        Log.d(TAG, "EPG auto-update: Reset to idle")
        _autoUpdateState.value = AutoUpdateState.Idle
    }
    
    fun isUpdating(): Boolean {
        // A pending check counts as busy, not just an update in progress.
        return _autoUpdateState.value is AutoUpdateState.Updating || 
               _autoUpdateState.value is AutoUpdateState.Checking
    }

    /**
     * Try to acquire lock for EPG check.
     * Returns true if lock acquired, false if already in progress.
     * Use this to prevent multiple checks from running simultaneously.
     */
    fun tryAcquireCheck(): Boolean {
        // Of several concurrent callers, only one gets true until releaseCheck runs. This lock is
        // separate from autoUpdateState.
        val acquired = checkInProgress.compareAndSet(false, true)
        if (!acquired) {
            Log.d(TAG, "EPG check already acquired, skipping")
        }
        return acquired
    }

    /**
     * Release the check lock.
     * Should be called in finally block after check completes.
     */
    fun releaseCheck() {
        // Clears the lock unconditionally, so only the caller whose tryAcquireCheck returned true
        // should call this. Otherwise it frees a check still running elsewhere.
        checkInProgress.set(false)
    }
}
