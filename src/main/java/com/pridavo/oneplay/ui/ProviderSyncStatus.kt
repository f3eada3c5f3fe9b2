package com.pridavo.oneplay.ui

import android.content.Context
import com.pridavo.oneplay.R
import com.pridavo.oneplay.viewmodels.AddProviderViewModel
import java.text.NumberFormat

/**
 * Turns a sync progress snapshot into display text: a localized label for the current stage, then
 * one count line per data type.
 */
object ProviderSyncStatus {
    fun description(context: Context, progress: AddProviderViewModel.SyncProgress): String {
        return "${stageLabel(context, progress)}\n\n${counts(context, progress.fetchedCounts)}"
    }

    fun stageLabel(context: Context, progress: AddProviderViewModel.SyncProgress): String {
        // Any dataType not listed here falls back to the generic in-progress label.
        val stageRes = when (progress.dataType) {
            "Categories" -> R.string.sync_stage_categories
            "Live TV" -> R.string.sync_stage_channels
            "Movies" -> R.string.sync_stage_movies
            "TV Shows" -> R.string.sync_stage_shows
            "EPG" -> R.string.sync_stage_guide
            "Saving" -> R.string.sync_stage_saving
            else -> R.string.sync_in_progress
        }
        return context.getString(stageRes)
    }

    fun counts(context: Context, fetchedCounts: Map<String, Int>): String {
        val formatter = NumberFormat.getIntegerInstance()
        // Lines always come out in this order, whatever the map's order is, and Categories and
        // Saving get no count line.
        val requestedOrder = listOf(
            "Live TV" to R.string.sync_count_channels,
            "Movies" to R.string.sync_count_movies,
            "TV Shows" to R.string.sync_count_shows,
            "EPG" to R.string.sync_count_guide
        )
        return requestedOrder.joinToString("\n") { (dataType, labelRes) ->
            val count = fetchedCounts[dataType]?.let(formatter::format) ?: "—"
            context.getString(labelRes, count)
        }
    }
}
