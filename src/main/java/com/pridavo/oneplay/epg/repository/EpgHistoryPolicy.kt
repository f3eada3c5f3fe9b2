package com.pridavo.oneplay.epg.repository
// throwaway compile-check stub (H3)
object EpgHistoryPolicy { fun retentionStart(now: Long = System.currentTimeMillis()): Long = now }
