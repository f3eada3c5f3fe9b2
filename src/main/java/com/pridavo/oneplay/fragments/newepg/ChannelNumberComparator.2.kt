package com.pridavo.oneplay.fragments.newepg

import com.pridavo.oneplay.models.Channel

import kotlin.comparisons.compareValues

/**
 * Comparator for sorting channels by number
 */
internal class ChannelNumberComparator : Comparator<com.pridavo.oneplay.models.Channel> {
    override fun compare(a: Channel, b: Channel): Int {
        // compareValues orders channels with a null number before all numbered ones.
        return compareValues(a.number, b.number)
    }
}
