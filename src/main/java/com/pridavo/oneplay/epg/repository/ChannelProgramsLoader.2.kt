package com.pridavo.oneplay.epg.repository

import android.util.Log
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import java.util.concurrent.CancellationException

internal class ChannelProgramsLoader(
    private val repository: EpgRepository,
    private val providerId: String,
    private val channel: Channel,
    private val queryStartTime: Long,
    private val queryEndTime: Long,
    private val fillGaps: Boolean,
    private val programsMap: MutableMap<String, List<Program>>
) {
    suspend fun load() {
        try {
            val programs = repository.getProgramsForChannelFromDatabase(
                providerId, channel.id, queryStartTime, queryEndTime, fillGaps
            )
            // Loaders for one batch run in parallel on Dispatchers.IO and all write to this shared
            // map, so every write holds its lock.
            synchronized(programsMap) {
                programsMap[channel.id] = programs
            }
        } catch (e: CancellationException) {
            // Rethrow cancellation so that it reaches the caller and is not swallowed by the
            // general catch below.
            throw e
        } catch (e: Exception) {
            Log.w("EpgRepository", "Error loading programs for channel ${channel.id}", e)
            synchronized(programsMap) {
                // A failed channel still gets an entry, so one bad channel never fails its batch.
                programsMap[channel.id] = emptyList()
            }
        }
    }
}
