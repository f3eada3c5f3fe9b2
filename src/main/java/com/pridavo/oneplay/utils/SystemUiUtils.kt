/*
 * Thin helpers over the AndroidX insets APIs. They turn on edge-to-edge drawing with transparent
 * bars, and they hide or show system bars through a WindowInsetsControllerCompat fetched again for
 * each window on every call.
 */
package com.pridavo.oneplay.utils

import android.graphics.Color
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object SystemUiUtils {

    fun enableEdgeToEdge(activity: ComponentActivity) {
        // The dark style draws light icons, which suits dark content behind the transparent bars.
        activity.enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
    }

    fun hideSystemBars(window: Window) {
        controller(window).apply {
            // Bars hidden this way reappear briefly after a swipe from the edge and then hide
            // again.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun hideStatusBar(window: Window) {
        controller(window).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.statusBars())
        }
    }

    fun showSystemBars(window: Window) {
        // Shows both the status and navigation bars, which undoes either hide method.
        controller(window).show(WindowInsetsCompat.Type.systemBars())
    }

    private fun controller(window: Window) =
        WindowCompat.getInsetsController(window, window.decorView)
}
