package com.pridavo.oneplay.epg.repository

import com.pridavo.oneplay.models.Program
import java.util.Comparator

/**
 * Orders programs by start time, earliest first.
 */
internal class ProgramStartAscComparator : Comparator<Program> {
    /**
     * Compares the millisecond values, so programs with equal start times compare as 0.
     */
    override fun compare(a: Program, b: Program) = a.startTime.time.compareTo(b.startTime.time)
}
