package com.pridavo.oneplay.epg.repository

import java.util.concurrent.TimeUnit

/**
 * The one retention rule for the local guide: programmes are kept, queried and offered for
 * catch-up from seven days before now (the catch-up screens' "Last 7 Days").
 */
object EpgHistoryPolicy {
    private val HISTORY_MS = TimeUnit.DAYS.toMillis(7)

    fun retentionStart(now: Long = System.currentTimeMillis()): Long = now - HISTORY_MS
}
