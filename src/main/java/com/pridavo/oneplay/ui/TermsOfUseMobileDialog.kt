/*
 * Shows the terms of use layout as a full-width dialog with a transparent window background and a
 * single Close button that dismisses it.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import com.pridavo.oneplay.databinding.DialogTermsOfUseMobileBinding

class TermsOfUseMobileDialog(context: Context) : Dialog(context) {
    private val binding = DialogTermsOfUseMobileBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setupDialog()
        setupButtons()
    }

    private fun setupDialog() {
        window?.apply {
            // Full width, height wraps content
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // Removes the default window background so only the layout's own drawing is visible.
            setBackgroundDrawableResource(android.R.color.transparent)
            // The attributes are read, changed and then assigned back so that the window applies
            // the new margin.
            val params = attributes
            params.verticalMargin = 0.05f // 5% vertical margin
            attributes = params
        }
    }

    private fun setupButtons() {
        binding.btnClose.setOnClickListener {
            dismiss()
        }
    }
}
