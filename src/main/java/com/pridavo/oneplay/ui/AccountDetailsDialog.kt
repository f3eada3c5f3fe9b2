/*
 * Shows a dialog that fetches the user's account info off the main thread and fills a set of text
 * views with it. When the fetch yields nothing or throws, it falls back to cached info. onCreate
 * inflates the layout, binds the views, sizes the window and starts the first load. onStop cancels
 * the running load, and onStart reloads only if that job was cancelled. loadAccountDetails
 * switches between the progress bar, content and error views, then passes the data to
 * displayAccountDetails or a message to showError.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.epg.api.models.UserInfoResponse
import com.pridavo.oneplay.utils.UserInfoManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountDetailsDialog(
    context: Context,
    private val onDismiss: (() -> Unit)? = null
) : Dialog(context) {

    // UI Elements
    private lateinit var tvUsername: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvExpirationDate: TextView
    private lateinit var tvTimeRemaining: TextView
    private lateinit var tvActiveConnections: TextView
    private lateinit var tvMaxConnections: TextView
    private lateinit var tvCreatedAt: TextView
    private lateinit var tvOutputFormats: TextView
    private lateinit var btnClose: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var tvError: TextView
    private lateinit var contentLayout: View
    /**
     * Holds the current load coroutine so the lifecycle callbacks can cancel or restart it; it is
     * null until onCreate starts the first load.
     */
    private var loadJob: Job? = null

    override fun onStart() {
        super.onStart()
        // onCreate runs before the first onStart and has already launched the load, so this
        // reloads only after onStop cancelled an earlier job; a job that finished normally is not
        // cancelled and triggers no reload.
        if (loadJob?.isCancelled == true) {
            loadAccountDetails()
        }
    }

    override fun onStop() {
        // Cancelling here stops the coroutine from writing into the views while the dialog is
        // hidden.
        loadJob?.cancel()
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_account_details, null)
        setContentView(view)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width is 80% of the screen, so a 1080 px wide display gives an 864 px dialog; the height
        // wraps the content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.8).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        setupViews(view)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // Fires for every dismissal path, including the close button, back press and touches
        // outside the dialog, since cancelling a dialog dismisses it.
        setOnDismissListener {
            onDismiss?.invoke()
        }

        loadAccountDetails()
    }

    private fun setupViews(view: View) {
        tvUsername = view.findViewById(R.id.tv_account_username)
        tvStatus = view.findViewById(R.id.tv_account_status)
        tvExpirationDate = view.findViewById(R.id.tv_account_expiration_date)
        tvTimeRemaining = view.findViewById(R.id.tv_account_time_remaining)
        tvActiveConnections = view.findViewById(R.id.tv_account_active_connections)
        tvMaxConnections = view.findViewById(R.id.tv_account_max_connections)
        tvCreatedAt = view.findViewById(R.id.tv_account_created_at)
        tvOutputFormats = view.findViewById(R.id.tv_account_output_formats)
        btnClose = view.findViewById(R.id.btn_account_close)
        progressBar = view.findViewById(R.id.progress_account_loading)
        tvError = view.findViewById(R.id.tv_account_error)
        contentLayout = view.findViewById(R.id.layout_account_content)

        btnClose.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Resets all three views to the loading state first, so a reload after onStart never shows
     * stale content or an old error under the spinner.
     */
    private fun loadAccountDetails() {
        progressBar.visibility = View.VISIBLE
        contentLayout.visibility = View.GONE
        tvError.visibility = View.GONE

        // This scope is not tied to the dialog, so the loadJob reference is the only way the load
        // gets cancelled.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    UserInfoManager.fetchUserInfo()
                }

                // A failed Result becomes null here and takes the same cached-data fallback as a
                // missing result.
                val userInfo = result.getOrNull()
                if (userInfo != null) {
                    displayAccountDetails(userInfo)
                } else {
                    // Try to show cached data as fallback
                    val cachedInfo = UserInfoManager.getCachedUserInfo(context)
                    if (cachedInfo != null) {
                        displayAccountDetails(cachedInfo)
                        // The error view is reused as a notice beside the content, so the user
                        // sees both the cached details and the warning that they are cached.
                        tvError.text = context.getString(R.string.account_cached_data)
                        tvError.visibility = View.VISIBLE
                    } else {
                        showError(context.getString(R.string.account_error_connection))
                    }
                }
            } catch (e: Exception) {
                // Rethrowing cancellation keeps onStop's cancel from being handled as a failure,
                // which would otherwise show cached data or an error.
                if (e is CancellationException) throw e
                // Try to show cached data as fallback
                val cachedInfo = UserInfoManager.getCachedUserInfo(context)
                if (cachedInfo != null) {
                    displayAccountDetails(cachedInfo)
                    tvError.text = context.getString(R.string.account_cached_data)
                    tvError.visibility = View.VISIBLE
                } else {
                    showError(context.getString(R.string.account_error_failed, "Please try again"))
                }
            } finally {
                // This runs after success, after either fallback and after cancellation, so the
                // spinner is always hidden when the coroutine ends.
                progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Makes the content visible but leaves the error view as it is; the cached fallback sets the
     * error view afterwards.
     */
    private fun displayAccountDetails(userInfo: UserInfoResponse) {
        contentLayout.visibility = View.VISIBLE

        // Username
        tvUsername.text = context.getString(R.string.account_username, userInfo.userInfo.username)

        // Status with color coding
        tvStatus.text = context.getString(R.string.account_status, userInfo.userInfo.status)
        // The status is lowercased before the comparison, so "Active" and "ACTIVE" both show
        // green, and every other status shows red.
        val statusColor = when (userInfo.userInfo.status.lowercase()) {
            "active" -> Color.parseColor("#4CAF50")  // Green
            else -> Color.parseColor("#F44336")  // Red
        }
        tvStatus.setTextColor(statusColor)

        // Expiration Date
        val expirationDate = UserInfoManager.formatExpirationDate(userInfo.userInfo.expireAt)
        tvExpirationDate.text = context.getString(R.string.account_expires, expirationDate)

        // Time Remaining with color coding
        val expirationStatus = UserInfoManager.checkExpirationStatus(userInfo)
        val timeRemaining = UserInfoManager.getTimeRemainingString(expirationStatus)
        tvTimeRemaining.text = context.getString(R.string.account_time_remaining, timeRemaining)

        // Color time remaining based on urgency
        val timeRemainingColor = when {
            // Branches are checked in order. An unknown status is gray whatever the hours.
            // Otherwise -1 hours gives red, 20 gives orange, 30 fails the 24-hour test but passes
            // the 72-hour one and gives yellow, and 100 gives green.
            !expirationStatus.isKnown -> Color.GRAY
            expirationStatus.hoursRemaining < 0 -> Color.parseColor("#F44336")  // Red - expired
            expirationStatus.hoursRemaining <= 24 -> Color.parseColor("#FF9800")  // Orange - critical
            expirationStatus.hoursRemaining <= 72 -> Color.parseColor("#FFC107")  // Yellow - warning
            else -> Color.parseColor("#4CAF50")  // Green - OK
        }
        tvTimeRemaining.setTextColor(timeRemainingColor)

        // Active Connections
        tvActiveConnections.text = context.getString(
            R.string.account_active_connections,
            userInfo.userInfo.activeConnections
        )

        // Max Connections
        tvMaxConnections.text = context.getString(
            R.string.account_max_connections,
            userInfo.userInfo.maxConnections
        )

        // Created At
        val createdAt = UserInfoManager.formatExpirationDate(userInfo.userInfo.createdAt)
        // The creation time goes through the same formatter as the expiration date.
        tvCreatedAt.text = context.getString(R.string.account_created, createdAt)

        // Allowed Output Formats
        val formats = (userInfo.userInfo.allowedOutputFormats ?: emptyList()).joinToString(", ")
            .ifEmpty { "Not provided" }
        // A null or empty list becomes "Not provided", and a list of "m3u8" and "ts" becomes
        // "m3u8, ts".
        tvOutputFormats.text = context.getString(R.string.account_allowed_formats, formats)

        // Set focus to close button
        btnClose.requestFocus()
    }

    private fun showError(message: String) {
        contentLayout.visibility = View.GONE
        tvError.visibility = View.VISIBLE
        // Only hides the content; the progress bar is hidden by the finally block of the load that
        // called this.
        tvError.text = message

        // Set focus to close button
        btnClose.requestFocus()
    }
}
