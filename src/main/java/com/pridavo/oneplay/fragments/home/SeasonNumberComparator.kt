/*
 * Orders seasons by ascending number using compareValues, so seasons with equal numbers compare as
 * zero.
 */
package com.pridavo.oneplay.fragments.home

// Sort seasons by number
private class SeasonNumberComparator : Comparator<com.pridavo.oneplay.models.Season> {
    override fun compare(o1: com.pridavo.oneplay.models.Season, o2: com.pridavo.oneplay.models.Season): Int {
        return compareValues(o1.number, o2.number)
    }
}
