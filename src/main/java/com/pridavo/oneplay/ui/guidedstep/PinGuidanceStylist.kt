package com.pridavo.oneplay.ui.guidedstep

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.leanback.widget.GuidanceStylist

import com.pridavo.oneplay.R

/**
 * Custom guidance stylist for PIN guidance that centers content vertically
 * and uses the pin_guidance.xml layout.
 */
class PinGuidanceStylist : GuidanceStylist() {

    /**
     * The base onCreateView inflates this layout instead of the default guidance layout.
     */
    override fun onProvideLayoutId(): Int {
        return R.layout.pin_guidance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, guidance: Guidance): View {
        val view = super.onCreateView(inflater, container, guidance)

        // Override the vertical positioning to center content after layout
        view.post {
            // Same vertical centering as CenteredGuidanceStylist. It applies only when the parent
            // gives FrameLayout params, after the view is attached.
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
