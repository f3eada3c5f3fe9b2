package com.pridavo.oneplay.utils

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * On-screen keyboard for D-pad forms, where focus alone must not pop the keyboard: fields keep
 * showSoftInputOnFocus off and open it only on a click.
 */
object TvKeyboard {
    fun open(field: EditText) {
        field.showSoftInputOnFocus = true
        field.requestFocus()
        field.setSelection(field.text.length)
        field.context.getSystemService(InputMethodManager::class.java)
            ?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
    }

    fun close(view: View) {
        view.context.getSystemService(InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
