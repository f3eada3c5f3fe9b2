// Stand-in for the program-guide library's class of this name, written from how this project calls it.
package com.dratarel.androidtvprogramguide

import com.dratarel.androidtvprogramguide.entity.ProgramGuideChannel
import com.dratarel.androidtvprogramguide.entity.ProgramGuideSchedule
import kotlin.math.max

/**
 * What the guide shows: the channels, each channel's schedules in time order with the holes between
 * programmes filled by gaps, and the time window the rows display.
 */
class ProgramGuideManager<T> internal constructor() {
    private val channels = mutableListOf<ProgramGuideChannel>()
    private val schedules = mutableMapOf<String, List<ProgramGuideSchedule<T>>>()

    /** The earliest and latest time the guide covers; gaps fill each row between them. */
    internal var fromUtcMillis = 0L
    internal var toUtcMillis = 0L

    /** Start of the window the rows show; the window is [WINDOW_MILLIS] long. */
    internal var startUtcMillis = 0L
        private set
    internal var onWindowChanged: (() -> Unit)? = null

    fun getChannelCount(): Int = channels.size

    internal fun getChannel(index: Int): ProgramGuideChannel? = channels.getOrNull(index)

    internal fun indexOfChannel(channelId: String): Int = channels.indexOfFirst { it.id == channelId }

    internal fun getSchedules(channelId: String): List<ProgramGuideSchedule<T>> = schedules[channelId].orEmpty()

    internal fun setData(newChannels: List<ProgramGuideChannel>, newSchedules: Map<String, List<ProgramGuideSchedule<T>>>) {
        channels.clear()
        channels.addAll(newChannels)
        schedules.clear()
        newChannels.forEach { schedules[it.id] = fillGaps(newSchedules[it.id].orEmpty()) }
    }

    /** Replaces the schedule with the same id; returns its channel id, or null when no channel holds it. */
    internal fun updateSchedule(schedule: ProgramGuideSchedule<T>): String? {
        val channelId = schedules.entries.firstOrNull { (_, list) -> list.any { !it.isGap && it.id == schedule.id } }?.key
            ?: return null
        schedules[channelId] = fillGaps(
            schedules.getValue(channelId).filter { !it.isGap }.map { if (it.id == schedule.id) schedule else it }
        )
        return channelId
    }

    /** Moves the window to start at [timeMillis], kept inside the covered time. */
    @JvmName("jumpTo")
    internal fun jumpTo(timeMillis: Long) {
        startUtcMillis = timeMillis.coerceIn(fromUtcMillis, max(fromUtcMillis, toUtcMillis - WINDOW_MILLIS))
        onWindowChanged?.invoke()
    }

    /** Overlapping programmes are cut so that a row's cells never overlap. */
    private fun fillGaps(list: List<ProgramGuideSchedule<T>>): List<ProgramGuideSchedule<T>> {
        val result = mutableListOf<ProgramGuideSchedule<T>>()
        var cursor = fromUtcMillis
        for (schedule in list.sortedBy { it.startsAtMillis }) {
            if (schedule.endsAtMillis <= cursor) continue
            if (schedule.startsAtMillis > cursor) result += ProgramGuideSchedule.createGap<T>(cursor, schedule.startsAtMillis)
            result += if (schedule.startsAtMillis < cursor) schedule.copy(startsAtMillis = cursor) else schedule
            cursor = schedule.endsAtMillis
        }
        if (cursor < toUtcMillis) result += ProgramGuideSchedule.createGap<T>(cursor, toUtcMillis)
        return result
    }

    companion object {
        internal const val WINDOW_MILLIS = 2 * 60 * 60 * 1000L
    }
}
