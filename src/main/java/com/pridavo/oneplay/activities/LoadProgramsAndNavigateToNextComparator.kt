/*
 * Sorts programs newest first: the arguments are swapped before compareValues, so a later
 * startTime comes earlier.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.models.Program

import java.util.Comparator

import kotlin.comparisons.compareValues

private class LoadProgramsAndNavigateToNextComparator<T> : Comparator<Program> {
override fun compare(a: Program, b: Program): Int = compareValues(b.startTime, a.startTime)
}
