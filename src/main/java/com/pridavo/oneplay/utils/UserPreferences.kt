package com.pridavo.oneplay.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import com.pridavo.oneplay.R

/**
 * The user's app settings, kept in SharedPreferences. setup must run before any other member is
 * read, or the lateinit property throws.
 */
object UserPreferences {
    private const val PREFS_NAME = "com.pridavo.oneplay.preferences"
    private const val KEY_LAYOUT_MODE = "layout_mode"
    private const val KEY_STARTUP_PAGE = "startup_page"
    private const val KEY_P2P_ENABLED = "p2p_enabled"
    private const val KEY_MOVIES_PLAYER_TYPE = "movies_player_type"
    private const val KEY_TV_SHOWS_PLAYER_TYPE = "tv_shows_player_type"
    private const val KEY_STREAM_FORMAT = "stream_format"
    private const val KEY_MOVIES_SORT_ORDER = "movies_sort_order"
    private const val KEY_TV_SHOWS_SORT_ORDER = "tv_shows_sort_order"
    private const val KEY_EPG_REFRESH_INTERVAL_HOURS = "epg_refresh_interval_hours"
    private const val KEY_AUTO_UPDATE_CHECK = "auto_update_check"
    private const val KEY_ADULT_CONTENT_PIN = "adult_content_pin"
    private const val KEY_RECORDING_FOLDER = "recording_folder"
    private const val KEY_PLAYER_RESIZE = "player_resize"
    private const val KEY_FULLSCREEN_ASPECT_RATIO_MODE = "fullscreen_player_aspect_ratio_mode"
    private const val DEFAULT_EPG_REFRESH_INTERVAL_HOURS = 12

    /** Stream URL path endings this class converts between. */
    private val STREAM_EXTENSION = Regex("""\.(m3u8|ts)$""", RegexOption.IGNORE_CASE)

    private lateinit var prefs: SharedPreferences

    enum class LayoutMode(val value: String) { TV("tv"), MOBILE("mobile"), AUTO("auto") }

    enum class StartupPage { HOME, LIVE, MOVIES, TV_SHOWS }

    enum class PlayerType(val value: String) { VLC("vlc"), EXOPLAYER("exoplayer") }

    /** value is the file extension a live stream URL gets in this format. */
    enum class StreamFormat(val value: String) { HLS("m3u8"), MPEG_TS("ts") }

    /** value is the sortBy the DAO queries take: "DATE" sorts newest first, anything else by title. */
    enum class SortOrder(val value: String) { DEFAULT("DEFAULT"), TITLE_ASC("TITLE_ASC"), DATE_ADDED("DATE") }

    enum class PlayerResize(@StringRes val stringRes: Int) {
        Fit(R.string.player_aspect_ratio_fit),
        Fill(R.string.player_aspect_ratio_fill),
        Zoom(R.string.player_aspect_ratio_zoom),
    }

    fun setup(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** Null until the user picks a layout in onboarding or settings. */
    var layoutMode: LayoutMode?
        @JvmName("layoutModeValue") get() = prefs.getString(KEY_LAYOUT_MODE, null)
            ?.let { stored -> LayoutMode.entries.firstOrNull { it.value == stored } }
        @JvmName("storeLayoutMode") set(mode) = prefs.edit().putString(KEY_LAYOUT_MODE, mode?.value).apply()

    fun getLayoutMode(): LayoutMode? = layoutMode

    fun setLayoutMode(mode: LayoutMode?) {
        layoutMode = mode
    }

    var startupPage: StartupPage
        @JvmName("startupPageValue") get() = enumValue(KEY_STARTUP_PAGE, StartupPage.HOME)
        set(page) = prefs.edit().putString(KEY_STARTUP_PAGE, page.name).apply()

    fun getStartupPage(): StartupPage = startupPage

    var p2pEnabled: Boolean
        get() = prefs.getBoolean(KEY_P2P_ENABLED, true)
        set(enabled) = prefs.edit().putBoolean(KEY_P2P_ENABLED, enabled).apply()

    var moviesPlayerType: PlayerType
        get() = enumValue(KEY_MOVIES_PLAYER_TYPE, PlayerType.EXOPLAYER)
        set(type) = prefs.edit().putString(KEY_MOVIES_PLAYER_TYPE, type.name).apply()

    var tvShowsPlayerType: PlayerType
        get() = enumValue(KEY_TV_SHOWS_PLAYER_TYPE, PlayerType.EXOPLAYER)
        set(type) = prefs.edit().putString(KEY_TV_SHOWS_PLAYER_TYPE, type.name).apply()

    var streamFormat: StreamFormat
        get() = enumValue(KEY_STREAM_FORMAT, StreamFormat.HLS)
        set(format) = prefs.edit().putString(KEY_STREAM_FORMAT, format.name).apply()

    var moviesSortOrder: SortOrder
        get() = enumValue(KEY_MOVIES_SORT_ORDER, SortOrder.DEFAULT)
        set(order) = prefs.edit().putString(KEY_MOVIES_SORT_ORDER, order.name).apply()

    var tvShowsSortOrder: SortOrder
        get() = enumValue(KEY_TV_SHOWS_SORT_ORDER, SortOrder.DEFAULT)
        set(order) = prefs.edit().putString(KEY_TV_SHOWS_SORT_ORDER, order.name).apply()

    var epgRefreshIntervalHours: Int
        @JvmName("epgRefreshIntervalHoursValue") get() =
            prefs.getInt(KEY_EPG_REFRESH_INTERVAL_HOURS, DEFAULT_EPG_REFRESH_INTERVAL_HOURS)
        set(hours) = prefs.edit().putInt(KEY_EPG_REFRESH_INTERVAL_HOURS, hours).apply()

    fun getEpgRefreshIntervalHours(): Int = epgRefreshIntervalHours

    fun getEpgRefreshIntervalMs(): Long = epgRefreshIntervalHours * 60 * 60 * 1000L

    var autoUpdateCheck: Boolean
        @JvmName("autoUpdateCheckValue") get() = prefs.getBoolean(KEY_AUTO_UPDATE_CHECK, true)
        set(enabled) = prefs.edit().putBoolean(KEY_AUTO_UPDATE_CHECK, enabled).apply()

    fun getAutoUpdateCheck(): Boolean = autoUpdateCheck

    /** "salt:hash" written by PinManager; null when no PIN is set. */
    var adultContentPin: String?
        get() = prefs.getString(KEY_ADULT_CONTENT_PIN, null)
        set(pin) = prefs.edit().putString(KEY_ADULT_CONTENT_PIN, pin).apply()

    /** Null means the recorder uses its default folder under filesDir. */
    fun getRecordingFolder(): String? = prefs.getString(KEY_RECORDING_FOLDER, null)

    var playerResize: PlayerResize
        get() = enumValue(KEY_PLAYER_RESIZE, PlayerResize.Fit)
        set(resize) = prefs.edit().putString(KEY_PLAYER_RESIZE, resize.name).apply()

    /** 0-4: Fit, Fill, Zoom, Fixed Width, Fixed Height, as the fullscreen player cycles them. */
    var fullscreenPlayerAspectRatioMode: Int
        @JvmName("fullscreenPlayerAspectRatioModeValue") get() = prefs.getInt(KEY_FULLSCREEN_ASPECT_RATIO_MODE, 0)
        set(mode) = prefs.edit().putInt(KEY_FULLSCREEN_ASPECT_RATIO_MODE, mode).apply()

    fun getFullscreenPlayerAspectRatioMode(): Int = fullscreenPlayerAspectRatioMode

    /** The URL in the user's chosen stream format (.m3u8 or .ts). */
    fun applyPreferredStreamFormat(url: String): String = withStreamExtension(url, streamFormat.value)

    /** P2P shares HLS segments only, so the URL always becomes .m3u8. */
    fun applyP2PStreamFormat(url: String): String = withStreamExtension(url, StreamFormat.HLS.value)

    fun isMpegTsUrl(url: String): Boolean = urlPath(url).endsWith(".ts", ignoreCase = true)

    /** Swaps a .m3u8/.ts ending of the URL's path; query and fragment stay as they are. */
    private fun withStreamExtension(url: String, extension: String): String {
        val path = urlPath(url)
        return STREAM_EXTENSION.replace(path, ".$extension") + url.substring(path.length)
    }

    private fun urlPath(url: String): String = url.substringBefore('?').substringBefore('#')

    /** An unknown stored name falls back to the default. */
    private inline fun <reified T : Enum<T>> enumValue(key: String, default: T): T =
        prefs.getString(key, null)?.let { stored -> enumValues<T>().firstOrNull { it.name == stored } } ?: default
}
