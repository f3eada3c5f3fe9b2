/*
 * Sorts elements ascending by Program start time, so every compared element must be a Program.
 */
package com.pridavo.oneplay.views

import com.pridavo.oneplay.models.Program

import kotlin.comparisons.compareValues

class SetProgramsComparator<T> : Comparator<T> {
    override fun compare(m1: T, m2: T): Int =
        compareValues((m1 as Program).startTime, (m2 as Program).startTime)
}
