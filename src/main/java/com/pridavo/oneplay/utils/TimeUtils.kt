package com.pridavo.oneplay.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Utilidades compartidas para cálculos y formateo de tiempo en la timeline EPG.
 */
object TimeUtils {

    const val HOUR_MINUTES = 60
    const val TIME_SLOT_MINUTES = 60
    /**
     * With 0.15 minutes per pixel, one 60-minute slot is 400 px.
     */
    const val MINUTES_PER_PIXEL = 0.15f

    /**
     * These instances are shared. SimpleDateFormat is not thread-safe, so call the formatters from
     * one thread.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val hourFormat = SimpleDateFormat("HH:00", Locale.getDefault())

    /**
     * Calcula la posición en píxeles para un tiempo dado, relativa al inicio de la timeline.
     */
    fun timeToPixel(time: Date, startTime: Date): Float {
        // Integer division drops seconds before scaling. For example, 90 s becomes 1 min, which is
        // about 6.67 px.
        val minutes = (time.time - startTime.time) / (1000 * 60)
        return minutes / MINUTES_PER_PIXEL
    }

    /**
     * Convierte una posición en píxeles a un tiempo, relativo al inicio de la timeline.
     */
    fun pixelToTime(pixel: Float, startTime: Date): Date {
        // toLong truncates. For example, 100 px times 0.15 gives 15 minutes.
        val minutes = (pixel * MINUTES_PER_PIXEL).toLong()
        return Date(startTime.time + minutes * 60 * 1000)
    }

    /**
     * Calcula el siguiente límite de slot de tiempo para una posición de píxel.
     */
    fun getNextTimeSlot(pixel: Float): Float {
        val timeSlotPixels = TIME_SLOT_MINUTES / MINUTES_PER_PIXEL
        // A pixel already on a boundary is returned unchanged. For example, 450 gives 800 and 400
        // stays 400.
        return kotlin.math.ceil(pixel / timeSlotPixels) * timeSlotPixels
    }

    /**
     * Calcula el anterior límite de slot de tiempo para una posición de píxel.
     */
    fun getPreviousTimeSlot(pixel: Float): Float {
        val timeSlotPixels = TIME_SLOT_MINUTES / MINUTES_PER_PIXEL
        // For example, 450 gives 400 and -50 gives -400.
        return kotlin.math.floor(pixel / timeSlotPixels) * timeSlotPixels
    }

    /**
     * Formatea una fecha para mostrar su hora (HH:mm).
     */
    fun formatTime(time: Date): String = timeFormat.format(time)

    /**
     * Formatea una fecha para mostrar su hora (HH:00).
     */
    fun formatHour(time: Date): String = hourFormat.format(time)

    /**
     * Obtiene un Date con la hora actual redondeada hacia abajo (minutos, segundos y milisegundos a cero).
     */
    fun getRoundedStartTime(): Date {
        val calendar = Calendar.getInstance()
        // Only sub-hour fields are zeroed, in the default time zone.
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * Genera una lista de Dates para slots de tiempo iniciando por startTime.
     */
    fun generateTimeSlots(startTime: Date, endTime: Date): List<Date> {
        val timeSlots = mutableListOf<Date>()
        val calendar = Calendar.getInstance()
        calendar.time = startTime

        // End is exclusive. An unaligned startTime is kept as the first slot.
        while (calendar.time.before(endTime)) {
            timeSlots.add(calendar.time)
            calendar.add(Calendar.MINUTE, TIME_SLOT_MINUTES)
        }

        return timeSlots
    }

    /**
     * Genera una lista de Dates marcando las intersecciones horarias (marcadores de hora).
     */
    fun generateHourMarkers(startTime: Date, endTime: Date): List<Date> {
        val hourMarkers = mutableListOf<Date>()
        val calendar = Calendar.getInstance()
        calendar.time = startTime
        // Unlike generateTimeSlots, the first marker is startTime's whole hour, which can fall
        // before startTime.
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        while (calendar.time.before(endTime)) {
            hourMarkers.add(calendar.time)
            calendar.add(Calendar.HOUR_OF_DAY, 1)
        }

        return hourMarkers
    }

    /**
     * Verifica si dos rangos de tiempo se superponen.
     */
    fun timeRangesOverlap(start1: Date, end1: Date, start2: Date, end2: Date): Boolean {
        // Comparisons are strict, so ranges that only touch (end1 == start2) do not overlap.
        return start1.time < end2.time && end1.time > start2.time
    }

    /**
     * Calcula el índice del slot de tiempo basado en una posición en píxeles.
     */
    fun getCurrentTimeSlotIndex(currentPixel: Float): Int {
        val timeSlotPixels = TIME_SLOT_MINUTES / MINUTES_PER_PIXEL
        // toInt truncates toward zero, so any pixel from -399 to 399 gives index 0.
        return (currentPixel / timeSlotPixels).toInt()
    }

    /**
     * Calcula la posición en píxeles para un índice de slot dado.
     */
    fun getTimeSlotScrollOffset(slotIndex: Int): Float {
        val timeSlotPixels = TIME_SLOT_MINUTES / MINUTES_PER_PIXEL
        return slotIndex * timeSlotPixels
    }

    /**
     * Conversión lineal de minutos a píxeles.
     */
    fun minutesToPixels(minutes: Long): Float = minutes / MINUTES_PER_PIXEL

    /**
     * Ajusta una posición en píxeles al inicio del slot más cercano (hacia abajo).
     */
    fun snapToTimeSlot(pixel: Float): Float {
        val timeSlotPixels = TIME_SLOT_MINUTES / MINUTES_PER_PIXEL
        // Truncation here differs from getPreviousTimeSlot on negatives. For example, -450 snaps
        // to -400 here but gives -800 there.
        val slotIndex = (pixel / timeSlotPixels).toInt()
        return slotIndex * timeSlotPixels
    }
}
