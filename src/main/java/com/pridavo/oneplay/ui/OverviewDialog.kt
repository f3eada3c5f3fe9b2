/*
 * Shows a title and overview text in a centered dialog with a transparent background, 60% of the
 * screen wide, that a touch outside does not close. The init block sets the content view from the
 * binding before it configures the window, text and button, so the views exist when they are
 * changed. Focus is placed on the close button so D-pad users can dismiss with center or Enter.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager

import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.DialogOverviewTvBinding

class OverviewDialog(
    context: Context,
    private val title: String,
    private val overviewText: String
) : Dialog(context) {

    /**
     * The binding is inflated with no parent; init then attaches its root as the dialog content.
     */
    private val binding = DialogOverviewTvBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setupDialog()
        setupContent()
        setupCloseButton()
    }

    private fun setupDialog() {
        window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            
            // Set dialog width to 60% of screen width
            val layoutParams = WindowManager.LayoutParams()
            val displayMetrics = context.resources.displayMetrics
            // On a screen 1920 px wide the dialog is 1152 px wide.
            layoutParams.width = (displayMetrics.widthPixels * 0.6).toInt()
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            
            // A new LayoutParams object replaces the window's attributes with just this size and
            // gravity.
            window.attributes = layoutParams
            
            // Apply animation
            window.attributes.windowAnimations = R.style.OverviewDialogAnimation
        }
        
        // Keep the dialog open on touches outside it
        setCanceledOnTouchOutside(false)
        
        // Request focus on the close button
        binding.root.post {
            // Posted so this request runs after layout, a second focus request after the direct
            // one in setupCloseButton.
            binding.btnClose.requestFocus()
        }
    }

    private fun setupContent() {
        binding.tvDialogTitle.text = title
        binding.tvOverviewText.text = overviewText
    }

    private fun setupCloseButton() {
        binding.btnClose.setOnClickListener {
            dismiss()
        }
        
        // Make close button focusable and handle D-pad events
        binding.btnClose.isFocusable = true
        // Focusable in touch mode so the focus requests take effect even when the device is in
        // touch mode.
        binding.btnClose.isFocusableInTouchMode = true
        binding.btnClose.requestFocus()
        
        // Handle D-pad center and Enter presses
        binding.btnClose.setOnKeyListener { _, keyCode, event ->
            if (event.action == android.view.KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                    android.view.KeyEvent.KEYCODE_ENTER -> {
                        dismiss()
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }
    }
}
