/*
 * Builds the shared Glide request for channel logos, so each logo loads at 80 by 80, is cached on
 * disk and in memory, and uses one placeholder both while loading and on failure.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pridavo.oneplay.R

object ChannelIcons {
    fun request(context: Context, url: String?): RequestBuilder<Drawable> {
        // The application context ties requests to the app's lifecycle rather than to any single
        // activity.
        return Glide.with(context.applicationContext)
            .load(url)
            .override(80, 80)
            .fitCenter()      // Center and fit within bounds, maintaining aspect ratio
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
            .placeholder(R.drawable.ic_channel_placeholder)
            .error(R.drawable.ic_channel_placeholder)
    }
}
