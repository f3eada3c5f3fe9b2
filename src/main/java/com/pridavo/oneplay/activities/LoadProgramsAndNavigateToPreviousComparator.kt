/*
 * Newest-first program ordering, the same as the next-navigation comparator: compareValues(b, a)
 * reverses natural startTime order.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.models.Program

import java.util.Comparator

import kotlin.comparisons.compareValues

private class LoadProgramsAndNavigateToPreviousComparator<T> : Comparator<Program> {
override fun compare(a: Program, b: Program): Int = compareValues(b.startTime, a.startTime)
}
