package com.pridavo.oneplay.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Detects the device type (TV, Tablet, Mobile, FireOS).
 */
object DeviceTypeDetector {
    
    /**
     * Determines if the device is a mobile phone (neither a TV nor a tablet).
     */
    fun isMobile(context: Context): Boolean {
        // TVs are never mobile, and isTablet already returns false on a TV, so a phone is whatever
        // remains.
        return !isTv(context) && !isTablet(context)
    }
    
    /**
     * Determines if the device is an Android TV.
     */
    fun isTv(context: Context): Boolean {
        val packageManager = context.packageManager
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
               packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
    }
    
    /**
     * Determines if the device is a tablet (7 inches or larger).
     */
    fun isTablet(context: Context): Boolean {
        // TV is checked first so that a large TV screen is never classed as a tablet.
        if (isTv(context)) return false
        
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        
        // xdpi and ydpi are physical pixels per inch. For example, 1200x1920 at 213 dpi gives
        // about 5.6 by 9.0 inches, a diagonal of about 10.6 inches.
        val widthInches = displayMetrics.widthPixels / displayMetrics.xdpi
        val heightInches = displayMetrics.heightPixels / displayMetrics.ydpi
        val screenInches = Math.sqrt((widthInches * widthInches + heightInches * heightInches).toDouble())
        
        // The 7.0 threshold is inclusive.
        return screenInches >= 7.0
    }
    
    /**
     * Determines if the device is running FireOS (Amazon Fire Stick, Fire TV, etc.).
     */
    fun isFireOS(context: Context): Boolean {
        try {
            val packageManager = context.packageManager
            
            // Check for Amazon Fire TV system features
            if (packageManager.hasSystemFeature("amazon.hardware.fire_tv") ||
                packageManager.hasSystemFeature("amazon.software.fire_tv")) {
                return true
            }
            
            // Check for Amazon-specific packages
            try {
                // NameNotFoundException means the launcher is not installed and falls through to
                // false.
                packageManager.getPackageInfo("com.amazon.tv.launcher", PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                // Launcher package not found
            }
        } catch (e: Exception) {
            // Package manager lookup failed: check device manufacturer and model for Amazon
            val manufacturer = Build.BRAND?.lowercase() ?: ""
            // This runs only when a PackageManager call throws something other than
            // NameNotFoundException. Null Build fields become empty and match nothing.
            val manufacturerDevice = Build.MANUFACTURER?.lowercase() ?: ""
            val model = Build.MODEL?.lowercase() ?: ""
            
            // Amazon devices typically have these manufacturers
            if (manufacturer.contains("amazon") || manufacturerDevice.contains("amazon")) {
                return true
            }
            
            // Check for specific Amazon device model patterns
            if (model.contains("aft") || model.contains("kf") || model.contains("fire")) {
                // These are plain substring matches anywhere in the lowercased model.
                return true
            }
        }
        return false
    }
}
