package com.pridavo.oneplay.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.pridavo.oneplay.R
import java.io.IOException

/**
 * Manages application branding and white-label customization using the white-labeled build values.
 */
object BrandingManager {

    private const val APP_DISPLAY_NAME = "Nova Viewer"
    
    /**
     * Gets the branded application name, or "1-Play" when none is set
     */
    fun getAppName(): String {
        // An empty name yields the literal "1-Play" here, while the Context overload uses
        // R.string.app_name, so the two can differ.
        return if (APP_DISPLAY_NAME.isNotEmpty()) {
            APP_DISPLAY_NAME
        } else {
            "1-Play"
        }
    }
    
    /**
     * Gets the branded application name or falls back to the string resource
     */
    fun getAppName(context: Context): String {
        return if (APP_DISPLAY_NAME.isNotEmpty()) {
            APP_DISPLAY_NAME
        } else {
            context.getString(R.string.app_name)
        }
    }
    
    /**
     * Sets the provider logo from the bundled client asset, falling back to the launcher icon.
     */
    fun setProviderLogo(context: Context, imageView: ImageView) {
        imageView.setImageDrawable(
            clientLogo(context, "client_provider_logo.png")
                ?: ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
        )
    }
    
    /**
     * Sets the large provider logo from the bundled client asset, falling back to the launcher foreground icon.
     */
    fun setProviderLogoLarge(context: Context, imageView: ImageView) {
        // Unlike the other logo setters, the large logo falls back to the launcher foreground
        // icon.
        imageView.setImageDrawable(
            clientLogo(context, "client_provider_logo_large.png")
                ?: ContextCompat.getDrawable(context, R.mipmap.ic_launcher_foreground)
        )
    }
    
    /**
     * Sets the provider default logo from the bundled client asset, falling back to the launcher icon.
     */
    fun setProviderDefaultLogo(context: Context, imageView: ImageView) {
        imageView.setImageDrawable(
            clientLogo(context, "client_provider_default_logo.png")
                ?: ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
        )
    }

    /**
     * Gets the provider logo drawable from the bundled client asset.
     */
    fun getProviderLogoDrawable(context: Context): Drawable? {
        return clientLogo(context, "client_provider_logo.png")
            ?: ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
    }

    /**
     * Gets the splash screen logo drawable from the bundled client asset.
     */
    fun getSplashScreenLogoDrawable(context: Context): Drawable? {
        // The splash falls back to the banner foreground, not the launcher icon.
        return clientLogo(context, "client_splash.png")
            ?: ContextCompat.getDrawable(context, R.mipmap.ic_banner_foreground)
    }

    /**
     * Returns null both when the asset is missing, which throws IOException, and when
     * createFromStream cannot decode it. The callers' ?: then picks a launcher resource. use
     * closes the stream in both cases.
     */
    private fun clientLogo(context: Context, clientAsset: String): Drawable? {
        return try {
            context.assets.open(clientAsset).use { inputStream ->
                Drawable.createFromStream(inputStream, null)
            }
        } catch (e: IOException) {
            null
        }
    }
    
    /**
     * Loads an image from assets into the image view, calling fallback if it can't be loaded
     */
    private fun loadImageFromAssets(context: Context, assetPath: String, imageView: ImageView, fallback: () -> Unit) {
        // The fallback runs both when the asset cannot be opened and when it opens but does not
        // decode.
        try {
            val inputStream = context.assets.open(assetPath)
            val drawable = Drawable.createFromStream(inputStream, null)
            if (drawable != null) {
                imageView.setImageDrawable(drawable)
            } else {
                fallback()
            }
        } catch (e: IOException) {
            fallback()
        }
    }
    
    /**
     * Checks if custom branding is available
     */
    fun hasCustomSplashLogo(): Boolean = true
    
    fun hasCustomLauncherIcon(): Boolean = true
    
    fun hasCustomBannerIcon(): Boolean = true
    
    /**
     * Gets debug information about branding configuration
     */
    fun getBrandingDebugInfo(): String {
        return """
            App Name: ${getAppName()}
            Provider Logo: 
            Provider Logo Large: 
            Provider Default Logo: 
            App Launcher Icon: 
            App Launcher Icon Round: 
            App Launcher Icon Foreground: 
            App Banner Icon: 
            App Banner Icon Foreground: 
            Splash Screen Logo: 
        """.trimIndent()
    }
}
