package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.pridavo.oneplay.databinding.DialogDisclaimerMobileBinding

import kotlin.system.exitProcess

/**
 * Mobile version of DisclaimerDialog - displayed when app is launched on mobile
 * Shows app terms of service with clickable links to full policy documents
 */
class DisclaimerMobileDialog(
    context: Context,
    private val onAccepted: () -> Unit
) : Dialog(context) {

    private val binding: DialogDisclaimerMobileBinding

    init {
        binding = DialogDisclaimerMobileBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        setupDialog()
        setupClickableLinks()
        setupButtons()
    }

    private fun setupDialog() {
        // Only Agree or Exit close it; back and outside touches are ignored.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        window?.apply {
            // Full width
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // A transparent window background means only the layout's own background shows around
            // the content.
            setBackgroundDrawableResource(android.R.color.transparent)

            // Margin from edges
            val params = attributes
            // A fraction of screen height: 0.05 on a 2000px-high screen is 100px.
            params.verticalMargin = 0.05f
            // Assigning attributes back is what applies the change to the window.
            attributes = params
        }
    }

    private fun setupClickableLinks() {
        // Terms of Use link
        binding.tvTermsLink.setOnClickListener {
            TermsOfUseMobileDialog(context).show()
        }

        // Privacy Policy link
        binding.tvPrivacyLink.setOnClickListener {
            PrivacyPolicyMobileDialog(context).show()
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
            // exitProcess ends the process at once; onAccepted is never called on this path.
            dismiss()
            // Close the app
            exitProcess(0)
        }
    }

    override fun show() {
        super.show()
    }
}
