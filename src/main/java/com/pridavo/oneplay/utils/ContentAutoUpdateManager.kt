package com.pridavo.oneplay.utils

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks the state of content auto-refresh operations.
 */
object ContentAutoUpdateManager {
    private const val TAG = "ContentAutoUpdateManager"
    /**
     * This slot is separate from the state flow. isUpdating() reads only the state, never this
     * flag.
     */
    private val checkInProgress = AtomicBoolean(false)
    
    /**
     * Represents the current state of any auto-update operation
     */
    sealed class AutoUpdateState {
        object Idle : AutoUpdateState()
        object Checking : AutoUpdateState()
        data class Updating(val message: String) : AutoUpdateState()  
        data class Success(val message: String) : AutoUpdateState()
        data class Error(val message: String) : AutoUpdateState()
    }
    
    private val _autoUpdateState = MutableStateFlow<AutoUpdateState>(AutoUpdateState.Idle)
    val autoUpdateState: StateFlow<AutoUpdateState> = _autoUpdateState.asStateFlow()
    
    /**
     * Mark checking for updates
     */
    fun setChecking() {
        Log.d(TAG, "Content auto-refresh: Checking if refresh needed")
        _autoUpdateState.value = AutoUpdateState.Checking
    }
    
    /**
     * Mark auto-update as started
     */
    fun setUpdating(message: String = "Updating content...") {
        Log.d(TAG, "Content auto-refresh: Started - $message")
        _autoUpdateState.value = AutoUpdateState.Updating(message)
    }
    
    /**
     * Mark auto-update as successful
     */
    fun setSuccess(message: String = "Content update completed") {
        Log.d(TAG, "Content auto-refresh: Success - $message")
        val state = AutoUpdateState.Success(message)
        _autoUpdateState.value = state
        
        // Clear the success message after a delay
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            if (_autoUpdateState.value === state) reset()
        }, 5000)
    }
    
    /**
     * Mark auto-update as failed
     */
    fun setError(message: String = "Content update failed") {
        Log.e(TAG, "Content auto-refresh: Error - $message")
        val state = AutoUpdateState.Error(message)
        _autoUpdateState.value = state
        
        // Clear the error message after a delay
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            if (_autoUpdateState.value === state) reset()
        }, 3000)
    }
    
    /**
     * Reset state to idle
     */
    fun reset() {
        Log.d(TAG, "Content auto-refresh: Reset to idle")
        _autoUpdateState.value = AutoUpdateState.Idle
    }
    
    /**
     * Check if any update is currently in progress
     */
    fun isUpdating(): Boolean {
        // Success and Error count as not updating, even while still shown.
        return _autoUpdateState.value is AutoUpdateState.Updating || 
               _autoUpdateState.value is AutoUpdateState.Checking
    }
    
    /**
     * Try to acquire the check slot. Returns false if another check is already in progress.
     */
    fun tryAcquireCheck(): Boolean {
        // Every true result must be paired with releaseCheck(), ideally in a finally block.
        // Otherwise all later checks are skipped.
        val acquired = checkInProgress.compareAndSet(false, true)
        if (!acquired) {
            Log.d(TAG, "Content auto-refresh check already acquired, skipping")
        }
        return acquired
    }
    
    /**
     * Release the check slot so other check flows can proceed.
     */
    fun releaseCheck() {
        checkInProgress.set(false)
    }
}
