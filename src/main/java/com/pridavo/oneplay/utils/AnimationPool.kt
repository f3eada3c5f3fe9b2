/*
 * Supplies zoom-in and zoom-out view animations, each with fillAfter set so the view keeps its
 * final zoomed state after the animation ends. The two getters load each animation once and hand
 * back that same instance on later calls through a concurrent map, while the focus helper loads a
 * new animation on every call.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.pridavo.oneplay.R
import java.util.concurrent.ConcurrentHashMap

object AnimationPool {
    /**
     * Keys are fixed names; for each key the context passed on the first call decides how the
     * animation is loaded, and later contexts are ignored.
     */
    private val animationCache = ConcurrentHashMap<String, Animation>()
    
    fun getZoomInAnimation(context: Context): Animation {
        return animationCache.getOrPut("zoom_in") {
            AnimationUtils.loadAnimation(context, R.anim.zoom_in).apply {
                fillAfter = true
            }
        }
    }
    
    fun getZoomOutAnimation(context: Context): Animation {
        return animationCache.getOrPut("zoom_out") {
            AnimationUtils.loadAnimation(context, R.anim.zoom_out).apply {
                fillAfter = true
            }
        }
    }
    
    /**
     * Each focus change starts a freshly loaded zoom animation on this view.
     */
    fun applyFocusAnimation(view: View, hasFocus: Boolean) {
        val animation = AnimationUtils.loadAnimation(
            view.context,
            if (hasFocus) R.anim.zoom_in else R.anim.zoom_out
        ).apply {
            fillAfter = true
        }
        view.startAnimation(animation)
    }
}
