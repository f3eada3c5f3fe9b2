package com.pridavo.oneplay.epg.repository

import com.pridavo.oneplay.models.Program
import java.util.Comparator

/**
 * Orders programs by start time, latest first.
 */
internal class ProgramStartDescComparator : Comparator<Program> {
    /**
     * Operands are swapped instead of negating the result; equal start times still compare as 0.
     */
    override fun compare(a: Program, b: Program) = b.startTime.time.compareTo(a.startTime.time)
}
