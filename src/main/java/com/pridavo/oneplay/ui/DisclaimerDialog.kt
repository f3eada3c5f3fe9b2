package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.pridavo.oneplay.databinding.DialogDisclaimerBinding
import com.pridavo.oneplay.utils.DeviceTypeDetector

import kotlin.system.exitProcess

/**
 * DisclaimerDialog - Terms of Service agreement dialog
 *
 * User must agree before using the app.
 * - Agree: Dismiss dialog and allow app access
 * - Exit: Close the application
 */
class DisclaimerDialog(
    context: Context,
    private val onAccepted: () -> Unit
) : Dialog(context) {

    private val binding: DialogDisclaimerBinding
    /**
     * Null when the context is not a LifecycleOwner. In that case no observer is attached and the
     * dialog is not closed along with its host.
     */
    private val hostLifecycle: Lifecycle? = (context as? LifecycleOwner)?.lifecycle
    private val hostObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            // Dismissing when the host is destroyed keeps the dialog window from outliving its
            // activity.
            dismiss()
        }
    }

    init {
        binding = DialogDisclaimerBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        setupDialog()
        setupClickableLinks()
        setupButtons()
    }

    private fun setupDialog() {
        // Neither back nor an outside touch closes it; only Agree or Exit do.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        window?.apply {
            setBackgroundDrawableResource(android.R.color.black)
            setDimAmount(1.0f) // Full black overlay

            // Responsive dialog width - 560dp base, scaled with density
            val displayMetrics = context.resources.displayMetrics
            val baseWidthPx = (560 * displayMetrics.density).toInt()
            val maxWidth = displayMetrics.widthPixels
            // 560dp capped at screen width. At density 2.0 that is 1120px, cut to 1080 on a
            // 1080px-wide screen.
            val width = baseWidthPx.coerceAtMost(maxWidth)
            setLayout(
                width,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // Make window non-focusable initially to prevent focus issues
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    private fun setupClickableLinks() {
        // Terms of Use link
        binding.tvTermsLink.setOnClickListener {
            val isMobile = DeviceTypeDetector.isMobile(context)
            if (isMobile) {
                TermsOfUseMobileDialog(context).show()
            } else {
                TermsOfUseDialog(context).show()
            }
        }

        // Privacy Policy link
        binding.tvPrivacyLink.setOnClickListener {
            val isMobile = DeviceTypeDetector.isMobile(context)
            if (isMobile) {
                PrivacyPolicyMobileDialog(context).show()
            } else {
                PrivacyPolicyDialog(context).show()
            }
        }

        // TV-specific: Make links focusable and add focus change listeners
        val isMobile = DeviceTypeDetector.isMobile(context)
        if (!isMobile) {
            // Set focusable for TV
            binding.tvTermsLink.apply {
                // Touch-mode focusability lets these views keep d-pad focus even after a touch
                // puts the window in touch mode.
                isFocusable = true
                isFocusableInTouchMode = true
            }
            binding.tvPrivacyLink.apply {
                isFocusable = true
                isFocusableInTouchMode = true
            }
            binding.btnAgree.apply {
                isFocusable = true
                isFocusableInTouchMode = true
            }
            binding.btnExit.apply {
                isFocusable = true
                isFocusableInTouchMode = true
            }

            // Add focus change listeners for text color change when focused
            binding.tvTermsLink.setOnFocusChangeListener { view, hasFocus ->
                (view as TextView).setTextColor(if (hasFocus) Color.WHITE else Color.parseColor("#8ED0FF"))
            }
            binding.tvPrivacyLink.setOnFocusChangeListener { view, hasFocus ->
                (view as TextView).setTextColor(if (hasFocus) Color.WHITE else Color.parseColor("#8ED0FF"))
            }
        }
    }

    private fun setupButtons() {
        // Agree button
        binding.btnAgree.setOnClickListener {
            onAccepted()
            dismiss()
        }

        // Exit button
        binding.btnExit.setOnClickListener {
            // exitProcess ends the process at once, so nothing after it runs and onAccepted is
            // never called on this path.
            dismiss()
            // Close the app
            exitProcess(0)
        }

        // On TV, set initial focus to Agree button for d-pad navigation
        val isMobile = DeviceTypeDetector.isMobile(context)
        if (!isMobile) {
            // Runs during construction, while the window is still not focusable. show() repeats
            // the request once the window can take focus.
            binding.btnAgree.requestFocus()
        }
    }

    // Block back button
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Always consumed, so the dialog stays up until a button is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true // Consume event, don't dismiss
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStop() {
        // Dialog.onStop runs on dismiss, so the host keeps no reference to a closed dialog. show()
        // adds the observer back.
        hostLifecycle?.removeObserver(hostObserver)
        super.onStop()
    }

    override fun show() {
        hostLifecycle?.addObserver(hostObserver)
        super.show()

        // Fix focus issues: clear FLAG_NOT_FOCUSABLE and request focus
        val isMobile = DeviceTypeDetector.isMobile(context)
        if (!isMobile) {
            window?.apply {
                // Cleared only after super.show(), once the window is attached, so keys and focus
                // can reach the dialog.
                clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }

            // Delay focus request to ensure view is ready
            binding.btnAgree.post {
                // The dialog may be dismissed before the posted action runs, for example when the
                // host is destroyed.
                if (isShowing) {
                    binding.btnAgree.requestFocus()
                }
            }
        }
    }
}
