/*
 * Orders episodes by ascending number, comparing them with compareValues.
 */
package com.pridavo.oneplay.fragments.home

import com.pridavo.oneplay.models.Episode

class EpisodeNumberComparator : Comparator<Episode> {
    override fun compare(o1: Episode, o2: Episode): Int = compareValues(o1.number, o2.number)
}
