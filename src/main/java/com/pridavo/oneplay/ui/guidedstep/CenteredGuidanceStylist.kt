package com.pridavo.oneplay.ui.guidedstep

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.leanback.widget.GuidanceStylist

/**
 * A custom GuidanceStylist that centers content vertically.
 */
class CenteredGuidanceStylist : GuidanceStylist() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, guidance: Guidance): View {
        val view = super.onCreateView(inflater, container, guidance)

        // Override the vertical positioning to center content after layout
        view.post {
            // Runs after the view is attached, once layoutParams come from the parent. Only a
            // FrameLayout parent gets centered; any other parent keeps the default layout.
            val layoutParams = view.layoutParams
            if (layoutParams is FrameLayout.LayoutParams) {
                // Change gravity to center vertically
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER_VERTICAL
                view.layoutParams = layoutParams
            }
        }

        return view
    }
}
