package com.pridavo.oneplay.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Density-independent pixels to pixels. */
fun Int.dp(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()

/** Formats the date with a SimpleDateFormat pattern, e.g. "yyyy". */
fun Calendar.format(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(time)

@JvmName("formatCalendar")
fun format(calendar: Calendar, pattern: String): String = calendar.format(pattern)

/**
 * Reads a stored date: epoch milliseconds, or an ISO-style date with or without a time. Null when
 * the text is none of these.
 */
fun String.toCalendar(): Calendar? {
    val text = trim()
    text.toLongOrNull()?.let { millis -> return Calendar.getInstance().apply { timeInMillis = millis } }
    for (pattern in listOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")) {
        try {
            val date = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(text) ?: continue
            return Calendar.getInstance().apply { time = date }
        } catch (_: ParseException) {
        }
    }
    return null
}

/** The Activity behind a (possibly wrapped) context, or null if there is none. */
fun Context.toActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

@JvmName("activityOf")
fun toActivity(context: Context): Activity? = context.toActivity()

/**
 * The fragment on screen: the current destination of the activity's NavHostFragment, or else the
 * last fragment added to the activity.
 */
fun Activity.getCurrentFragment(): Fragment? {
    val fragments = (this as? FragmentActivity)?.supportFragmentManager?.fragments ?: return null
    val navHost = fragments.firstOrNull { it is NavHostFragment } ?: return fragments.lastOrNull()
    return navHost.childFragmentManager.primaryNavigationFragment
        ?: navHost.childFragmentManager.fragments.lastOrNull()
}

/** Fragment-scoped ViewModel built by [factory] instead of by reflection. */
inline fun <reified VM : ViewModel> Fragment.viewModelsFactory(crossinline factory: () -> VM): Lazy<VM> =
    viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = factory() as T
        }
    }
