/*
 * Adapts a Channel to the guide library's channel type, showing "Unknown" when the name is null.
 */
package com.pridavo.oneplay.fragments.newepg

import android.text.Spanned
import android.text.SpannedString

import com.dratarel.androidtvprogramguide.entity.ProgramGuideChannel
import com.pridavo.oneplay.models.Channel

/**
 * Implementation of ProgramGuideChannel for the EPG library
 */
internal class EpgInnerProgramGuideChannel(channel: Channel, index: Int) : ProgramGuideChannel {
    override val id: String = channel.id

    override val name: Spanned = SpannedString(channel.name ?: "Unknown")

    override val imageUrl = channel.logo
    /**
     * The caller picks the number; loadMoreChannels passes a 1-based overall position.
     */
    override val channelNumber = index.toString()
}
