package com.pridavo.oneplay.utils

import android.app.Activity
import android.content.pm.ActivityInfo

/**
 * Shared orientation logic.
 * - Tablets (smallestScreenWidthDp >= 600): allow free rotation / sensors.
 * - Phones: force portrait.
 */
object OrientationUtils {

    /**
     * smallestScreenWidthDp does not change with rotation, so the phone/tablet split stays stable
     * when the device turns.
     */
    private const val LARGE_SCREEN_MIN_WIDTH_DP = 600

    fun isLargeScreen(activity: Activity): Boolean {
        val smallestWidth = activity.resources.configuration.smallestScreenWidthDp
        return smallestWidth >= LARGE_SCREEN_MIN_WIDTH_DP
    }

    /**
     * Lock to portrait only on phones; leave orientation unspecified on tablets.
     */
    fun lockPortraitOnPhones(activity: Activity) {
        activity.requestedOrientation = if (isLargeScreen(activity)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * True when the TV-style UI is in use. An explicit layout-mode override
     * ([UserPreferences.LayoutMode.TV] / [UserPreferences.LayoutMode.MOBILE])
     * wins; otherwise [DeviceTypeDetector] decides.
     */
    fun isTvUi(activity: Activity): Boolean {
        when (UserPreferences.getLayoutMode()) {
            UserPreferences.LayoutMode.TV     -> return true
            UserPreferences.LayoutMode.MOBILE -> return false
            // No saved layout mode behaves like AUTO.
            UserPreferences.LayoutMode.AUTO, null -> { /* fall through to detection */ }
        }
        return DeviceTypeDetector.isTv(activity)
    }

    /**
     * Lock landscape orientation.
     */
    fun lockLandscapeForTv(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Lock landscape for the player, except on large screens outside the
     * TV UI, where orientation is left unspecified.
     */
    fun lockLandscapeForPlayer(activity: Activity) {
        // TV UI always gives landscape. Outside it, phones get landscape and large screens are
        // left unspecified.
        activity.requestedOrientation = if (!isTvUi(activity) && isLargeScreen(activity)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Lock landscape on phones; allow free rotation on tablets.
     */
    fun lockLandscapeOnPhones(activity: Activity) {
        activity.requestedOrientation = if (isLargeScreen(activity)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            // SENSOR_LANDSCAPE allows either landscape side, unlike the fixed LANDSCAPE used by
            // the other locks.
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }
}
