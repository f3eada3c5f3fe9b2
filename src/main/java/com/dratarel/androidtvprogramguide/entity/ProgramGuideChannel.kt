package com.dratarel.androidtvprogramguide.entity

import android.text.Spanned

interface ProgramGuideChannel {
    val id: String
    val name: Spanned?
    val imageUrl: String?
    /**
     * Defaults to null, so implementers may skip overriding it.
     */
    val channelNumber: String?
        get() = null
    /** Whether the channel's past programmes can be played again. */
    val hasCatchup: Boolean
        get() = false
}
