/*
 * Stores a disclaimer-accepted flag in the disclaimer_prefs SharedPreferences file.
 * markDisclaimerAccepted sets the flag and resetDisclaimer removes it. isDisclaimerAccepted
 * returns true without reading the flag, so the stored value does not change its result.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.content.SharedPreferences

object DisclaimerManager {
    private const val PREFS_NAME = "disclaimer_prefs"
    private const val KEY_DISCLAIMER_ACCEPTED = "disclaimer_accepted"

    // The disclaimer is disabled and never shown.
    fun isDisclaimerEnabled(): Boolean = false

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun isDisclaimerAccepted(context: Context): Boolean {
        return true
    }

    fun markDisclaimerAccepted(context: Context) {
        getPreferences(context).edit().putBoolean(KEY_DISCLAIMER_ACCEPTED, true).apply()
    }

    /**
     * Removes the key instead of writing false, which returns the file to its state before any
     * acceptance was stored.
     */
    fun resetDisclaimer(context: Context) {
        getPreferences(context).edit().remove(KEY_DISCLAIMER_ACCEPTED).apply()
    }
}
