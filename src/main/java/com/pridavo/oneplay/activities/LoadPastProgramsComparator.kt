/*
 * Orders programs by start time descending, newest first, by swapping the arguments given to
 * compareValues.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.models.Program

import java.util.Comparator

import kotlin.comparisons.compareValues

private class LoadPastProgramsComparator<T> : Comparator<Program> {
override fun compare(a: Program, b: Program): Int = compareValues(b.startTime, a.startTime)
}
