package com.pridavo.oneplay.epg.repository

import com.pridavo.oneplay.models.Program
import kotlin.comparisons.compareValues

/**
 * Orders programs by their start time.
 */
class ProgramStartTimeComparator : Comparator<Program> {
    /**
     * Equal start times compare as 0, so a stable sort keeps their input order.
     */
    override fun compare(a: Program, b: Program) = compareValues(a.startTime, b.startTime)
}
