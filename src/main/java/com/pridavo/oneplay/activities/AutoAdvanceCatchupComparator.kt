package com.pridavo.oneplay.activities

import com.pridavo.oneplay.models.Program

// Orders programs by start time, newest first; missing start times sort last.
class AutoAdvanceCatchupComparator<T> : Comparator<Program> {
    /**
     * Both arguments must be non-null; a null program throws NullPointerException.
     */
    override fun compare(o1: Program?, o2: Program?): Int {
        return compareValues(o2!!.startTime, o1!!.startTime)
    }
}
