/*
 * Orders episodes by ascending number through compareValues; equal numbers compare as zero, so a
 * stable sort keeps their order.
 */
package com.pridavo.oneplay.fragments.tv_shows

import com.pridavo.oneplay.models.Episode

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class PlayEpisodeNumberComparator : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int =
        compareValues(a.number, b.number)
}
