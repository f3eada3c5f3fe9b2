/*
 * Acts as the app's entry activity. It sets up preferences, providers and the database, then picks
 * a start screen from the layout mode, the device type and whether an active provider exists. It
 * logs that choice, launches the screen and always finishes itself.
 */
package com.pridavo.oneplay.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.StartupDestination
import com.pridavo.oneplay.utils.UserPreferences

/**
 * Entry point for the app.
 */
class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val hasLauncherIntent =
            intent?.action == Intent.ACTION_MAIN &&
                (
                    intent.hasCategory(Intent.CATEGORY_LAUNCHER) ||
                    intent.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                )

        // When a launcher intent arrives while this activity is not the task root, setup and the
        // new launch are skipped, so the task already running is not given a second start screen;
        // either way this activity finishes.
        if (isTaskRoot || !hasLauncherIntent) {
            UserPreferences.setup(this)
            CustomProviderManager.setup(this)
            // These setup calls must run before StartupDestination.resolve, which reads
            // UserPreferences.layoutMode and the provider state.
            AppDatabase.setup(this)

            val destination =
                StartupDestination.resolve(
                    UserPreferences.layoutMode,
                    DeviceTypeDetector.isTv(this),
                    CustomProviderManager.hasActiveProviderSync(),
                )
            val startupActivity =
                when (destination) {
                    StartupDestination.TV -> MainTvActivity::class.java
                    StartupDestination.MOBILE -> MainMobileActivity::class.java
                    StartupDestination.MOBILE_PROVIDERS -> ProvidersMobileActivity::class.java
                    StartupDestination.MOBILE_ONBOARDING -> LayoutOnboardingMobileActivity::class.java
                }

            RemoteLogger.startup("launcher_destination", mapOf("destination" to destination.name))
            startActivity(Intent(this, startupActivity))
        }

        finish()
    }
}
