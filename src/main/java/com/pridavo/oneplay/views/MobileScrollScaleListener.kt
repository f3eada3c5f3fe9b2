/*
 * Ignores pinch scaling: returning false from onScale makes the detector keep accumulating the
 * scale factor instead of restarting it.
 */
package com.pridavo.oneplay.views

import android.view.ScaleGestureDetector

class MobileScrollScaleListener internal constructor() : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        return false
    }
}
