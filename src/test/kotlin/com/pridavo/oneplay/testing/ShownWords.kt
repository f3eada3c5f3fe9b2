package com.pridavo.oneplay.testing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The option that a user finds by the word [word] under this view: the nearest view taking clicks around a text that
 * reads [word] and is laid out and shown; null while there is none.
 */
fun View.optionShowing(word: String): View? {
    fun leaves(view: View): List<View> = if (view is ViewGroup) (0 until view.childCount).flatMap { leaves(view.getChildAt(it)) } else listOf(view)
    var option: View = leaves(this).firstOrNull { it is TextView && it.text.toString() == word && it.isShown && it.width > 0 && it.height > 0 }
        ?: return null
    while (!option.hasOnClickListeners()) option = option.parent as? View ?: return null
    return option
}
