/*
 * Presents an app Channel to the program guide library as a ProgramGuideChannel, reading each
 * property from the wrapped channel on every access instead of storing copies.
 */
package com.pridavo.oneplay.epg

import android.text.Spanned
import android.text.SpannedString
import com.dratarel.androidtvprogramguide.entity.ProgramGuideChannel
import com.pridavo.oneplay.models.Channel

/**
 * Adapter to make Channel implement ProgramGuideChannel interface.
 */
data class EPGChannelAdapter(
    val channel: Channel,
    val position: Int,
) : ProgramGuideChannel {
    override val id: String
        get() = channel.id
    
    override val name: Spanned?
        get() = channel.name?.let { SpannedString(it) }
    
    override val imageUrl: String?
        get() = channel.logo
    
    override val hasCatchup: Boolean
        get() = channel.hasCatchup
    
    /**
     * Position is zero-based, so index 0 shows as "1" and index 9 as "10".
     */
    override val channelNumber: String
        get() = (position + 1).toString()
}
