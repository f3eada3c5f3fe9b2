/*
 * Fetches programs for many channels in groups of five, running one ChannelProgramsLoader per
 * channel concurrently on the IO dispatcher and handing each the same map, which load then
 * returns.
 */
package com.pridavo.oneplay.epg.repository

import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

internal class ChannelBatchLoader(
    private val channels: List<Channel>,
    private val repository: EpgRepository,
    private val providerId: String,
    private val queryStartTime: Long,
    private val queryEndTime: Long,
    private val fillGaps: Boolean
) {
    suspend fun load(scope: CoroutineScope): Map<String, List<Program>> {
        val programsMap = mutableMapOf<String, List<Program>>()

        // Twelve channels give batches of 5, 5 and 2.
        channels.chunked(5).forEach { batch ->
            val jobs = batch.map { channel ->
                scope.async(Dispatchers.IO) {
                    ChannelProgramsLoader(
                        repository, providerId, channel, queryStartTime, queryEndTime, fillGaps, programsMap
                    ).load()
                }
            }
            // Waiting here means at most five loaders run at once.
            jobs.awaitAll()

            // Pauses 50 ms after every batch, the last one included.
            delay(50)
        }

        return programsMap
    }
}
