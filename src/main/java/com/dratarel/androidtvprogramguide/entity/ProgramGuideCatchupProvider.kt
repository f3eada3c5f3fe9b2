package com.dratarel.androidtvprogramguide.entity

/**
 * Encapsulates the catch-up source URL provided for a channel
 */
interface ProgramGuideCatchupProvider {
    /**
     * The catch up url.
     */
    fun getCatchupUrl(): String

    /**
     * Whether this channel has catch up support.
     */
    fun hasCatchup(): Boolean
}
