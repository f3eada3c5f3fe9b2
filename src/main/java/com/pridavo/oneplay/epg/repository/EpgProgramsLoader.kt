/*
 * Reads the stored EPG programs for one provider and EPG channel within the given bounds, taking
 * only the first value the DAO's flow emits instead of observing later updates.
 */
package com.pridavo.oneplay.epg.repository

import com.pridavo.oneplay.database.entities.EpgProgram
import kotlinx.coroutines.flow.first

internal class EpgProgramsLoader(
    private val repository: EpgRepository,
    private val providerId: String,
    private val epgChannelId: String,
    private val effectiveStartTime: Long,
    private val effectiveEndTime: Long,
) {
    suspend operator fun invoke(): List<EpgProgram> = repository.epgProgramDao!!
        .getProgramsForChannel(providerId, epgChannelId, effectiveStartTime, effectiveEndTime)
        .first()
}
