package com.pridavo.oneplay.database

import androidx.room.TypeConverter
import com.pridavo.oneplay.database.entities.RecordingStatus
import com.pridavo.oneplay.database.entities.RecordingType
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.toCalendar
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Column conversions shared by the DAOs. Every DAO creates its own instance, so the class needs a
 * no-argument constructor and no state.
 */
class Converters {

    /**
     * Calendars are stored as local ISO-8601 text of fixed width, e.g. "2024-03-01T18:30:00.000",
     * so text order follows time order (the DAOs sort and take MAX on these columns). utils'
     * String.toCalendar() reads the same text.
     */
    @TypeConverter
    fun fromCalendar(value: Calendar?): String? = value?.let { SimpleDateFormat(STORED_PATTERN, Locale.ROOT).format(it.time) }

    /**
     * Reads the stored form and also the date forms providers send: "yyyy-MM-dd HH:mm:ss",
     * "yyyy-MM-dd", a bare year, or epoch seconds / milliseconds. Unreadable text gives null.
     */
    @TypeConverter
    fun toCalendar(value: String?): Calendar? {
        val text = value?.trim()
        if (text.isNullOrEmpty()) return null
        text.toLongOrNull()?.let { number ->
            if (text.length == 4) return parse(text, "yyyy")
            val millis = if (text.length <= 10) number * 1000 else number
            return Calendar.getInstance().apply { timeInMillis = millis }
        }
        return parse(text, STORED_PATTERN) ?: text.toCalendar()
    }

    /**
     * The categories column holds the ids as a JSON-style array, e.g. "[12,7]". Null stays NULL.
     */
    @TypeConverter
    fun fromCategoriesList(value: List<Int>?): String? = value?.joinToString(",", "[", "]")

    /**
     * Accepts "[12,7]", "[\"12\",\"7\"]" or "12,7"; NULL and unreadable entries give no ids.
     */
    @TypeConverter
    fun toCategoriesList(value: String?): List<Int> {
        if (value.isNullOrBlank()) return emptyList()
        return value.trim().removePrefix("[").removeSuffix("]").split(",")
            .mapNotNull { it.trim().trim('"').toIntOrNull() }
    }

    /**
     * Only the show's id is stored, which is what the episodes and seasons queries match and join
     * on (e.g. episodes.tvShow = tv_shows.id).
     */
    @TypeConverter
    fun fromTvShow(value: TvShow?): String? = value?.id

    @TypeConverter
    fun toTvShow(value: String?): TvShow? = value?.let { TvShow(id = it) }

    /**
     * Only the season's id is stored (e.g. episodes.season = seasons.id).
     */
    @TypeConverter
    fun fromSeason(value: Season?): String? = value?.id

    @TypeConverter
    fun toSeason(value: String?): Season? = value?.let { Season(id = it) }

    @TypeConverter
    fun fromRecordingStatus(value: RecordingStatus): String = value.name

    @TypeConverter
    fun toRecordingStatus(value: String): RecordingStatus = RecordingStatus.valueOf(value)

    @TypeConverter
    fun fromRecordingType(value: RecordingType): String = value.name

    @TypeConverter
    fun toRecordingType(value: String): RecordingType = RecordingType.valueOf(value)

    private fun parse(text: String, pattern: String): Calendar? = try {
        val format = SimpleDateFormat(pattern, Locale.ROOT).apply { isLenient = false }
        format.parse(text)?.let { date -> Calendar.getInstance().apply { time = date } }
    } catch (e: ParseException) {
        null
    }

    private companion object {
        const val STORED_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS"
    }
}
