package com.pridavo.oneplay.fragments.newepg

import com.pridavo.oneplay.models.Channel

/**
 * Orders channels by their channel number.
 */
internal class ChannelNumberComparator : Comparator<Channel> {
    /**
     * A null number sorts before every non-null one.
     */
    override fun compare(o1: Channel, o2: Channel): Int {
        return compareValues(o1.number, o2.number)
    }
}
