package com.pridavo.oneplay.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale

/**
 * Utility class for managing app locale/language settings.
 * Stores user's language preference and applies it to the app.
 */
object LocaleHelper {
    
    private const val PREFS_NAME = "com.pridavo.oneplay.preferences"
    private const val PREF_LANGUAGE = "app_language"
    private const val LANGUAGE_SYSTEM = "system"
    
    /**
     * Languages supported by the app.
     */
    enum class Language(val code: String, val displayName: String) {
        SYSTEM("system", "System Default"),
        ENGLISH("en", "English"),
        ALBANIAN("sq", "Shqip"),
        ARABIC("ar", "العربية"),
        AZERBAIJANI("az", "Azərbaycan"),
        BULGARIAN("bg", "Български"),
        CROATIAN("hr", "Hrvatski"),
        GERMAN("de", "Deutsch"),
        DUTCH("nl", "Nederlands"),
        GREEK("el", "Ελληνικά"),
        SPANISH("es", "Español"),
        FRENCH("fr", "Français"),
        ITALIAN("it", "Italiano"),
        POLISH("pl", "Polski"),
        PORTUGUESE("pt", "Português"),
        ROMANIAN("ro", "Română"),
        SERBIAN("sr", "Српски"),
        SWEDISH("sv", "Svenska"),
        TURKISH("tr", "Türkçe")
    }
    
    /**
     * Get the user's saved language preference.
     * @return Language code or "system" if not set
     */
    fun getLanguage(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key yields "system". The elvis covers the nullable return of getString.
        return prefs.getString(PREF_LANGUAGE, LANGUAGE_SYSTEM) ?: LANGUAGE_SYSTEM
    }
    
    /**
     * Save the user's language preference.
     * @param context Application or Activity context
     * @param languageCode Language code (e.g., "en", "de", "system")
     */
    fun setLanguage(context: Context, languageCode: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() writes asynchronously. The new language is used only when applyLanguage next
        // runs, e.g. when the activity's base context is built again.
        prefs.edit().putString(PREF_LANGUAGE, languageCode).apply()
    }
    
    /**
     * Apply the saved language preference to the context.
     * Call this in Activity.attachBaseContext() or App.attachBaseContext().
     * 
     * @param context Base context to wrap
     * @return Wrapped context with applied locale
     */
    fun applyLanguage(context: Context): Context {
        val languageCode = getLanguage(context)
        
        // If system default, use the device's locale
        if (languageCode == LANGUAGE_SYSTEM) {
            return updateResources(context, getSystemLocale(context))
        }
        
        // Apply the saved language
        val locale = Locale(languageCode)
        return updateResources(context, locale)
    }
    
    /**
     * Update resources with the specified locale.
     * For API 24+, creates a new configured context.
     * For older versions, updates the existing context configuration.
     */
    private fun updateResources(context: Context, locale: Locale): Context {
        // Changes the process-wide default locale, which also affects String.format and date
        // formatting outside this context.
        Locale.setDefault(locale)
        
        // Copy, so the context's own configuration object is not mutated on the API 24+ path.
        val config = Configuration(context.resources.configuration)
        // Force LTR layout direction regardless of locale
        config.setLayoutDirection(Locale.ENGLISH)
        
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setLocale also derives the layout direction from the locale, so this overrides the
            // earlier LTR call. It is forced again below.
            config.setLocale(locale)
            config.setLocales(LocaleList(locale))
            // Force LTR after setting locale
            config.setLayoutDirection(Locale.ENGLISH)
            // Returns a new context; callers must use the returned value or the locale is lost.
            context.createConfigurationContext(config)
        } else {
            @Suppress("DEPRECATION")
            config.locale = locale
            // Force LTR after setting locale
            config.setLayoutDirection(Locale.ENGLISH)
            // Pre-24 path mutates the shared Resources in place and returns the same context.
            @Suppress("DEPRECATION")
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
            context
        }
    }
    
    /**
     * Get the current locale being used by the app.
     * Useful for date/time formatting and other locale-sensitive operations.
     */
    fun getCurrentLocale(context: Context): Locale {
        val languageCode = getLanguage(context)
        return if (languageCode == LANGUAGE_SYSTEM) {
            getSystemLocale(context)
        } else {
            Locale(languageCode)
        }
    }
    
    /**
     * Get the system's default locale.
     */
    private fun getSystemLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The first entry of the configured locale list is the preferred one.
            context.resources.configuration.locales.get(0)
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }
    }
    
    /**
     * Get display name for the currently selected language.
     */
    fun getCurrentLanguageDisplayName(context: Context): String {
        val code = getLanguage(context)
        // Codes not in Language, including "system", are shown as "System Default".
        return Language.entries.find { it.code == code }?.displayName
            ?: Language.SYSTEM.displayName
    }
    
    /**
     * Check if the device is in RTL mode for the specified locale.
     */
    fun isRtl(context: Context): Boolean {
        val languageCode = getLanguage(context)
        return if (languageCode == LANGUAGE_SYSTEM) {
            // Check system locale
            getSystemLocale(context).language == "ar"
        } else {
            languageCode == "ar"
        }
    }
}
