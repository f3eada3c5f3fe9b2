/*
 * Orders episodes by ascending number for a comparator-driven sort.
 */
package com.pridavo.oneplay.fragments.search

import com.pridavo.oneplay.models.Episode

internal class NextEpisodeComparator : Comparator<Episode> {
        override fun compare(
                o1: Episode,
                o2: Episode
        ): Int = compareValues(o1.number, o2.number)
    }
