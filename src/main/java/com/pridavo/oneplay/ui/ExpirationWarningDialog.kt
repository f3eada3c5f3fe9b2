/*
 * Builds a title-less, transparent dialog 80% of the screen width that warns a subscription is
 * expiring, filling its text from an ExpirationStatus and a username. The layout is inflated in
 * onCreate, so the views exist only once the dialog is created on first show. Urgency derived from
 * hoursRemaining picks the title, while UserInfoManager formats the remaining time and the expiry
 * date. Back press, an outside touch and the dismiss button all close it, and each path runs the
 * optional onDismiss callback through the dismiss listener.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.UserInfoManager

class ExpirationWarningDialog(
    context: Context,
    private val expirationStatus: UserInfoManager.ExpirationStatus,
    private val username: String,
    private val onDismiss: (() -> Unit)? = null
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Remove title bar
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        
        // Inflate the layout
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_expiration_warning, null)
        setContentView(view)
        
        // Configure window properties
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        // Set dialog width to 80% of screen width
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.8).toInt(),
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        
        setupViews(view)
        
        // Allow dismissing by back press or touching outside
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        
        // Registered as a dismiss listener rather than on the button, so every way of closing,
        // including cancel, reaches onDismiss.
        setOnDismissListener {
            onDismiss?.invoke()
        }
    }

    private fun setupViews(view: View) {
        val titleTextView = view.findViewById<TextView>(R.id.tv_expiration_title)
        val messageTextView = view.findViewById<TextView>(R.id.tv_expiration_message)
        val usernameTextView = view.findViewById<TextView>(R.id.tv_expiration_username)
        val expirationTextView = view.findViewById<TextView>(R.id.tv_expiration_time_remaining)
        val dateTextView = view.findViewById<TextView>(R.id.tv_expiration_date)
        val dismissButton = view.findViewById<Button>(R.id.btn_expiration_dismiss)

        // Determine urgency level based on time remaining
        val urgencyLevel = when {
            expirationStatus.hoursRemaining <= 24 -> "URGENT"
            expirationStatus.hoursRemaining <= 48 -> "WARNING"
            else -> "NOTICE"
        }

        // Set title based on urgency
        val title = when (urgencyLevel) {
            "URGENT" -> "⚠️ Subscription Expiring Soon!"
            "WARNING" -> "⚠️ Subscription Expiring"
            else -> "ℹ️ Subscription Notice"
        }
        titleTextView.text = title

        // Set main message
        val timeRemaining = UserInfoManager.getTimeRemainingString(expirationStatus)
        messageTextView.text = "Your subscription will expire in $timeRemaining. Please renew your subscription to continue enjoying uninterrupted service."

        // Set username
        usernameTextView.text = "Account: $username"

        // Set time remaining
        expirationTextView.text = "Time Remaining: $timeRemaining"

        // Set expiration date
        val formattedDate = UserInfoManager.formatExpirationDate(expirationStatus.expirationDate)
        dateTextView.text = "Expires: $formattedDate"

        // Set dismiss button click listener
        dismissButton.setOnClickListener {
            dismiss()
        }

        // Focus on dismiss button for remote navigation
        dismissButton.requestFocus()
    }
}
