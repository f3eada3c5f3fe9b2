/*
 * Maps any runtime id seen so far to the id that is current now for the same segment. update
 * replaces one stream's routes as a whole. known keeps ids in recency order up to historyLimit,
 * and resolve looks an id up through known and then current.
 */
package com.norrovo.p2pml.parser

internal class SegmentUrlRegistry(
    private val historyLimit: Int = 4096
) {
    private data class Key(
        val stream: String,
        val sequence: Long,
        val discontinuity: Int,
        val resource: String,
        val range: String
    )

    data class Route(
        val sequence: Long,
        val discontinuity: Int,
        val runtimeId: String
    )

    private val known = linkedMapOf<String, Key>()
    private val current = linkedMapOf<Key, String>()

    fun update(stream: String, routes: List<Route>) {
        /**
         * Segments left out of the new list stop resolving, and resolve then returns the id it was
         * given.
         */
        current.keys.removeAll { it.stream == stream }

        routes.forEach { route ->
            val base = route.runtimeId.substringBefore('|')
            val key = Key(
                stream = stream,
                sequence = route.sequence,
                discontinuity = route.discontinuity,
                resource = base.substringBefore('?'),
                range = route.runtimeId.substringAfter('|', "")
            )

            current[key] = route.runtimeId
            // Removing the id first moves it to the newest end, because put on an existing key
            // keeps its old position.
            known.remove(route.runtimeId)
            known[route.runtimeId] = key
        }

        // Drop the oldest runtime ids once the history grows past its limit
        while (known.size > historyLimit) {
            // Eviction only shortens known, so current entries for the stream are kept.
            val first = known.keys.first()
            known.remove(first)
        }
    }

    fun resolve(runtimeId: String): String =
        known[runtimeId]
            ?.let(current::get)
            ?: runtimeId

    fun clear() {
        known.clear()
        current.clear()
    }
}
