package com.pridavo.oneplay.activities

import com.pridavo.oneplay.models.Program

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
* Comparator for sorting programs by start time (oldest first)
*/
private class ProgramStartTimeComparator<T> : Comparator<Program> {
/**
 * A null start time counts as 0 epoch millis, so it sorts first.
 */
override fun compare(a: Program, b: Program): Int = compareValues(a.startTime?.time ?: 0L, b.startTime?.time ?: 0L)
}
