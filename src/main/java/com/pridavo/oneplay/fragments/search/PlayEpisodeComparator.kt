/*
 * Orders episodes by ascending number, the same ordering used elsewhere for seasons.
 */
package com.pridavo.oneplay.fragments.search

import com.pridavo.oneplay.models.Episode

private class PlayEpisodeComparator : Comparator<Episode> {
    override fun compare(
            o1: Episode,
            o2: Episode
    ): Int = compareValues(o1.number, o2.number)
}
