/*
 * Stores, per player object, the redirect URL resolved in the latest session opened by begin, each
 * session tagged with a shared increasing generation. capture writes only when the caller's epoch
 * matches, so late results from an earlier session are dropped; WeakHashMap keys drop entries once
 * a player is garbage-collected.
 */
package com.pridavo.oneplay.player

import java.util.WeakHashMap

/**
 * Keeps the resolved redirect URL per player, scoped to the generation started by [begin].
 */
internal object PlaybackRedirectRegistry {
    private data class Session(
        val generation: Long,
        var url: String? = null
    )

    private val sessions = WeakHashMap<Any, Session>()
    private var generation = 0L

    @Synchronized
    fun begin(player: Any): Long {
        generation += 1
        sessions[player] = Session(generation)
        return generation
    }

    @Synchronized
    fun capture(player: Any, epoch: Long, url: String): Boolean {
        val session = sessions[player]?.takeIf { it.generation == epoch } ?: return false
        session.url = url
        return true
    }

    @Synchronized
    fun resolvedUrl(player: Any): String? = sessions[player]?.url
}
