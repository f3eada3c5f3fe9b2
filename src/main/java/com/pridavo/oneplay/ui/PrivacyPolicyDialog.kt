/*
 * Shows the bundled privacy policy text in a fixed-width dialog whose only exit is the Close
 * button. The init block inflates the layout, sets up the window, fills in the text and wires the
 * button, in that order; show() then lets the window take focus and moves focus to Close.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import com.pridavo.oneplay.databinding.DialogPrivacyPolicyBinding

class PrivacyPolicyDialog(context: Context) : Dialog(context) {

    private val binding = DialogPrivacyPolicyBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        
        setupDialog()
        loadPrivacyContent()
        setupButtons()
    }

    private fun setupDialog() {
        // Taps outside and cancel requests are ignored, so dismiss() from the Close button is the
        // way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        
        window?.apply {
            setLayout(
                1600,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The window starts unable to take focus; show() clears this flag once the window is
            // on screen.
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
    }

    private fun loadPrivacyContent() {
        try {
            // Any failure to open or read the asset lands in the catch, which shows a fixed error
            // line instead.
            val inputStream = context.assets.open("privacy_policy.txt")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val text = String(buffer, Charsets.UTF_8)
            binding.tvPrivacyContent.text = text
        } catch (e: Exception) {
            binding.tvPrivacyContent.text = "Error loading privacy policy content."
        }
    }

    private fun setupButtons() {
        binding.btnClose.setOnClickListener {
            dismiss()
        }
        // Set initial focus to Close button
        binding.btnClose.requestFocus()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // BACK is consumed, and every other key keeps the default Dialog handling.
            KeyEvent.KEYCODE_BACK -> {
                // Prevent back button from closing dialog
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun show() {
        super.show()
        // Ensure initial focus is on Close button and focus is properly grabbed
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        // Posting defers the request to the button's message queue, so it runs after the flag
        // above is cleared.
        binding.btnClose.post {
            binding.btnClose.requestFocus()
        }
    }
}
