/*
 * Sends the app to the startup page chosen in user preferences, but only when a provider is
 * active, and then reports the launch as complete.
 */
package com.pridavo.oneplay.activities.main

import androidx.navigation.NavController
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.UserPreferences

/**
 * If a provider is active, navigates to the user's configured startup page.
 */
suspend fun navigateToStartupPage(navController: NavController) {
    val hasProvider = CustomProviderManager.hasActiveProvider()
    if (!hasProvider) return

    val startupPage = UserPreferences.startupPage
    val destination: Int = when (startupPage) {
        UserPreferences.StartupPage.HOME -> R.id.home
        UserPreferences.StartupPage.LIVE -> R.id.live
        UserPreferences.StartupPage.MOVIES -> R.id.movies
        UserPreferences.StartupPage.TV_SHOWS -> R.id.tv_shows
    }
    val currentId = navController.currentDestination?.id
    // Skips navigating when already on the target, so the destination is not pushed a second time.
    if (currentId == null || currentId != destination) {
        navController.navigate(destination)
    }
    // Without an active provider the early return skips this report.
    RemoteLogger.launchComplete(
        mapOf(
            "activity" to "main_tv",
            "startup_page" to startupPage.name,
        )
    )
}
