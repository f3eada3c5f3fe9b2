// Stand-in for the program-guide library's class of this name, written from how this project calls it.
package com.dratarel.androidtvprogramguide.entity

import org.threeten.bp.Instant

/**
 * One cell of a channel's row in the guide: a programme, or a gap the guide puts where a channel has no
 * programme (a gap has no program).
 */
data class ProgramGuideSchedule<T>(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val isClickable: Boolean,
    val displayTitle: String?,
    val program: T?,
) {
    val isGap: Boolean
        get() = program == null

    companion object {
        fun <T> createScheduleWithProgram(
            id: Long,
            startsAt: Instant,
            endsAt: Instant,
            isClickable: Boolean,
            displayTitle: String?,
            program: T,
        ): ProgramGuideSchedule<T> =
            ProgramGuideSchedule(id, startsAt.toEpochMilli(), endsAt.toEpochMilli(), isClickable, displayTitle, program)

        /** A click on a gap still reaches the fragment, with no programme: the channel itself is chosen. */
        internal fun <T> createGap(startsAtMillis: Long, endsAtMillis: Long): ProgramGuideSchedule<T> =
            ProgramGuideSchedule(-startsAtMillis, startsAtMillis, endsAtMillis, true, null, null)
    }
}
