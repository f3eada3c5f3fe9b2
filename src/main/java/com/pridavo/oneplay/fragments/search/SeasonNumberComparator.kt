/*
 * Orders seasons by ascending number for a comparator-driven sort.
 */
package com.pridavo.oneplay.fragments.search

import com.pridavo.oneplay.models.Season

internal class SeasonNumberComparator : Comparator<Season> {
    override fun compare(
            o1: Season,
            o2: Season
    ): Int = compareValues(o1.number, o2.number)
}
