package com.pridavo.oneplay.ui.guidedstep

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.leanback.R
import androidx.leanback.widget.GuidanceStylist

/**
 * Custom guidance stylist for loading actions
 * Replaces the icon ImageView with a loading spinner or error icon
 * Also centers content vertically like CenteredGuidanceStylist
 */
class LoadingGuidanceStylist : GuidanceStylist() {
    /**
     * These refer to the most recently created view. Calls made before onCreateView change
     * nothing.
     */
    private var iconImageView: ImageView? = null
    private var loadingSpinner: ProgressBar? = null
    private var context: Context? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, guidance: Guidance): View {
        val view = super.onCreateView(inflater, container, guidance)
        // Kept so showError can load its drawable.
        context = inflater.context

        // Center content vertically like CenteredGuidanceStylist
        view.post {
            val layoutParams = view.layoutParams
            if (layoutParams is FrameLayout.LayoutParams) {
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER_VERTICAL
                view.layoutParams = layoutParams
            }
        }

        // Find the icon ImageView
        iconImageView = view.findViewById(R.id.guidance_icon)

        // Create loading spinner to replace the icon temporarily
        iconImageView?.let { icon ->
            val parent = icon.parent as? ViewGroup
            parent?.let {
                loadingSpinner = ProgressBar(inflater.context).apply {
                    // A fixed 300 x 300 pixels, not dp. It stays hidden until showLoading.
                    layoutParams = ViewGroup.LayoutParams(300, 300)
                    visibility = View.GONE
                    isIndeterminate = true
                }
                // Added as the last child of the icon's parent, next to the icon rather than in
                // its place.
                it.addView(loadingSpinner)
            }
        }

        return view
    }

    /**
     * Show loading spinner instead of icon
     */
    fun showLoading() {
        iconImageView?.visibility = View.GONE
        loadingSpinner?.visibility = View.VISIBLE
    }

    /**
     * Hide loading spinner and restore icon
     */
    fun hideLoading() {
        loadingSpinner?.visibility = View.GONE
        iconImageView?.visibility = View.VISIBLE
    }

    /**
     * Show error icon in place of loading spinner
     */
    fun showError() {
        loadingSpinner?.visibility = View.GONE
        // Without a context, only the visibility changes.
        context?.let { ctx ->
            iconImageView?.setImageDrawable(
                ContextCompat.getDrawable(ctx, com.pridavo.oneplay.R.drawable.ic_error)
            )
            // A fixed 200 x 200 pixels. hideLoading afterwards keeps the error drawable and this
            // size.
            iconImageView?.layoutParams?.width = 200
            iconImageView?.layoutParams?.height = 200
            iconImageView?.requestLayout()
        }
        iconImageView?.visibility = View.VISIBLE
    }

    /**
     * Hide both spinner and icon
     */
    fun hideAll() {
        loadingSpinner?.visibility = View.GONE
        iconImageView?.visibility = View.GONE
    }
}
