/*
 * Swapping the arguments to compareValues orders programs with the latest start time first.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.models.Program

class ProgramStartTimeDescendingComparator : Comparator<Program> {
    override fun compare(p1: Program, p2: Program): Int {
        return compareValues(p2.startTime, p1.startTime)
    }
}
