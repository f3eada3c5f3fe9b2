/*
 * Keeps two switches for the player's debug window in a private SharedPreferences file: a remote
 * flag stored by applyRemote and a user flag stored by setEnabledByUser. The window counts as
 * visible only when both flags are true. The remote flag defaults to true and the user flag
 * defaults to false, so the window stays hidden until the user turns it on.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.content.SharedPreferences

import java.security.MessageDigest

/**
 * Включатели отладочного окна плеера: удалённый (с сервера) + пользовательский.
 */
class DebugWindowSettings(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(
        "debug_window_${scopeKey(context)}",
        Context.MODE_PRIVATE
    )

    fun isAllowedByClient(): Boolean = prefs.getBoolean("visible", true)
    fun isEnabledByUser(): Boolean = prefs.getBoolean("user_enabled", false)
    fun setEnabledByUser(value: Boolean) = prefs.edit().putBoolean("user_enabled", value).apply()

    /** Показывать окно: разрешено сервером и включено пользователем */
    fun isVisible(): Boolean = isAllowedByClient() && isEnabledByUser()

    /**
     * Values that are null or not Boolean are ignored, and the stored remote flag stays unchanged.
     */
    fun applyRemote(value: Any?) {
        if (value is Boolean) prefs.edit().putBoolean("visible", value).apply()
    }

    private companion object {
        /**
         * Hashes a fixed string with SHA-256 and writes each byte as two lowercase hex digits.
         * This gives a 64-character suffix for the preferences file name.
         */
        fun scopeKey(context: Context): String {
            val server = "http://host-one.example:8080\nhost-two.example"
            return MessageDigest.getInstance("SHA-256")
                .digest(server.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        }
    }
}
