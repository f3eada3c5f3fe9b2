/*
 * Delegates to the database's guide session cache for the current programs of the given channels
 * at the given time, scoped to the active provider's id.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.EpgProgram

internal suspend fun loadEpgPrograms(
    db: AppDatabase,
    activeProvider: CustomProvider,
    channelIds: List<String>,
    currentTime: Long,
): List<EpgProgram> =
    db.guideSessionCache.currentPrograms(
        activeProvider.id,
        channelIds,
        currentTime,
    )
