/*
 * Combines a stored channel entity with its current, next and full program list, so that one
 * object can serve as an adapter item, expose the channel's fields directly and format schedule
 * text. Time strings, progress and live status are recomputed on every read from the program
 * timestamps and the device clock, so their values change over time while the object stays the
 * same. The conversion methods map the data to UI channel and program models, and equality and
 * hashing also take in the item type, which is set after construction.
 */
package com.pridavo.oneplay.models

import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.database.entities.Channel as ChannelEntity
import java.util.Date

/**
 * Data class representing a live channel with current And next program
 */
data class LiveChannelWithProgram(
    val channel: ChannelEntity,
    val currentProgram: EpgProgram? = null,
    val nextProgram: EpgProgram? = null,
    val programs: List<EpgProgram> = emptyList()
) : AppAdapter.Item {
    
    /**
     * Must be assigned before it is read, because reading it unset throws; equals and hashCode
     * check that it is set before touching it.
     */
    override lateinit var itemType: AppAdapter.Type
    
    // Convenience properties
    val id: Long get() = channel.id
    val channelId: String get() = channel.channelId
    val name: String get() = channel.name
    val logo: String? get() = channel.logo
    val streamUrl: String get() = channel.streamUrl
    val epgChannelId: String? get() = channel.epgChannelId
    val categoryId: String? get() = channel.categoryId
    val categoryName: String? get() = channel.categoryName
    val isFavorite: Boolean get() = channel.isFavorite
    val isAdult: Boolean get() = channel.isAdult
    val sortOrder: Int get() = channel.sortOrder
    val providerId: String get() = channel.providerId
    
    // Current program info
    fun hasCurrentProgram(): Boolean = currentProgram != null
    val currentProgramTitle: String get() = currentProgram?.title ?: "No program information"
    val currentProgramDescription: String get() = currentProgram?.description ?: "Program information will appear here when available."
    /**
     * Returns null unless both start and end exist; hours and minutes come from the device's
     * default time zone, so a program from 19:05 to 20:30 gives "19:05 - 20:30".
     */
    val currentProgramTimeString: String? get() {
        val start = currentProgram?.startTime ?: return null
        val end = currentProgram?.endTime ?: return null
        val startCal = java.util.Calendar.getInstance().apply { timeInMillis = start }
        val endCal = java.util.Calendar.getInstance().apply { timeInMillis = end }
        return String.format(
            "%02d:%02d - %02d:%02d",
            startCal.get(java.util.Calendar.HOUR_OF_DAY),
            startCal.get(java.util.Calendar.MINUTE),
            endCal.get(java.util.Calendar.HOUR_OF_DAY),
            endCal.get(java.util.Calendar.MINUTE)
        )
    }
    
    // Next program info
    val nextProgramTitle: String? get() = nextProgram?.title
    /**
     * Only the start time is shown, so a next program without an end time still gets a string.
     */
    val nextProgramTimeString: String? get() {
        val start = nextProgram?.startTime ?: return null
        val startCal = java.util.Calendar.getInstance().apply { timeInMillis = start }
        return String.format(
            "%02d:%02d",
            startCal.get(java.util.Calendar.HOUR_OF_DAY),
            startCal.get(java.util.Calendar.MINUTE)
        )
    }
    
    // Progress (0.0 to 1.0)
    val currentProgramProgress: Float get() {
        // Missing times or a clock outside the program window give 0; for example, start 1000, end
        // 3000 and now 2500 give 1500 / 2000 = 0.75.
        val start = currentProgram?.startTime ?: return 0f
        val end = currentProgram?.endTime ?: return 0f
        val now = System.currentTimeMillis()
        if (now < start || now > end) return 0f
        val total = end - start
        val elapsed = now - start
        // A program whose end equals its start would divide by zero, so it gives 0 instead.
        return if (total > 0) elapsed.toFloat() / total.toFloat() else 0f
    }
    
    // Live status; without program times the channel counts as live
    val isLive: Boolean get() {
        val now = System.currentTimeMillis()
        val start = currentProgram?.startTime ?: return true
        val end = currentProgram?.endTime ?: return true
        // Both ends are inclusive, so the program counts as live at exactly its start and its end
        // millisecond.
        return now in start..end
    }
    
    /**
     * Convert to a UI Channel
     */
    fun toChannel(): Channel {
        // The UI id is the string channelId rather than the numeric id, and the sort order becomes
        // the channel number.
        return Channel(
            id = channelId,
            name = name,
            logo = logo,
            streamUrl = streamUrl,
            category = categoryName,
            isFavorite = isFavorite,
            number = sortOrder,
            epgChannelId = epgChannelId,
            isAdult = isAdult
        )
    }
    
    /**
     * Convert programs to UI Program objects
     */
    fun toPrograms(): List<Program> {
        return programs.map { epgProgram ->
            val startDate = Date(epgProgram.startTime)
            val endDate = Date(epgProgram.endTime)
            Program(
                "${epgProgram.providerId}_${epgProgram.channelId}_${startDate.time}",
                channelId,
                epgProgram.title,
                epgProgram.description,
                startDate,
                endDate,
                epgProgram.icon,
                epgProgram.category,
                false,
                null
            )
        }
    }

    // Item type takes part in equality only when set on both sides
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as LiveChannelWithProgram
        if (channel != other.channel) return false
        if (currentProgram != other.currentProgram) return false
        if (nextProgram != other.nextProgram) return false
        if (programs != other.programs) return false
        // Unlike the data-class default, two separate instances with identical data are unequal
        // unless both have the same item type set.
        return ::itemType.isInitialized && other::itemType.isInitialized && itemType == other.itemType
    }

    override fun hashCode(): Int {
        var result = channel.hashCode()
        result = 31 * result + (currentProgram?.hashCode() ?: 0)
        result = 31 * result + (nextProgram?.hashCode() ?: 0)
        result = 31 * result + programs.hashCode()
        // An unset type hashes as 0, so hashing never throws, and objects that are equal still get
        // equal hashes.
        result = 31 * result + (if (::itemType.isInitialized) itemType.hashCode() else 0)
        return result
    }
}
