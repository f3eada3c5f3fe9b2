/*
 * Shows a title and message in a centered dialog with a transparent background, half the screen
 * width wide, using a custom window animation. All setup runs in the init block, so the dialog is
 * ready at construction and needs only show(). The close button takes focus and dismisses on a
 * click or on a D-pad center or Enter key press.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.DialogErrorTvBinding

/**
 * Custom error dialog using the overview dialog animation
 * with focus handling for remote navigation
 */
class ErrorDialog(
    context: Context,
    private val title: String = "Error",
    private val message: String
) : Dialog(context) {
    
    /**
     * Inflated with no parent, so the root's own layout params are dropped and the window params
     * set below decide the size.
     */
    private val binding: DialogErrorTvBinding = DialogErrorTvBinding.inflate(LayoutInflater.from(context))
    
    init {
        setContentView(binding.root)
        setupDialog()
        setupContent()
        setupCloseButton()
    }
    
    private fun setupDialog() {
        // Set window properties
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            
            // Set dialog size
            val params = WindowManager.LayoutParams().apply {
                // Example: a 1920 px wide display gives a 960 px dialog.
                width = (context.resources.displayMetrics.widthPixels * 0.5).toInt() // 50% of screen width
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            attributes = params
            
            // Set smooth animation for dialog
            attributes.windowAnimations = R.style.OverviewDialogAnimation
        }
        
        setCanceledOnTouchOutside(false)
        
        // Focus the close button for remote navigation
        binding.root.post {
            binding.btnClose.requestFocus()
        }
    }
    
    private fun setupContent() {
        binding.tvDialogTitle.text = title
        binding.tvErrorMessage.text = message
    }
    
    private fun setupCloseButton() {
        binding.btnClose.setOnClickListener {
            dismiss()
        }
        
        // Make close button focusable for remote navigation
        binding.btnClose.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            
            // Handle DPAD center and enter keys
            setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER -> {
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
}
