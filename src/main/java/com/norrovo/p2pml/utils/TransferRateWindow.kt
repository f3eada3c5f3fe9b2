/*
 * Turns cumulative received and sent byte counters into average rates over about the last five
 * seconds.
 */
package com.norrovo.p2pml.utils

import kotlin.collections.ArrayDeque

internal class TransferRateWindow {
    private data class Point(
        val time: Long,
        val received: Long,
        val sent: Long,
    )
    private val points = ArrayDeque<Point>()
    fun sample(nowMs: Long, received: Long, sent: Long): Pair<Double, Double> {
        /**
         * A clock going back or a counter dropping means the counters were reset, so old samples
         * would give negative rates.
         */
        points.lastOrNull()?.let { if (nowMs < it.time || received < it.received || sent < it.sent) points.clear() }
        if (points.lastOrNull()?.time != nowMs) points += Point(nowMs, received, sent)
        /**
         * With samples at 0, 1000 and 3000 and now at 6000, the sample at 0 is dropped and the
         * rates span 5000 ms.
         */
        while (points.size > 2 && points[1].time <= nowMs - 5_000) points.removeFirst()
        while (points.size > 64) points.removeFirst()
        val oldest = points.first()
        val dt = nowMs - oldest.time
        // Bytes per millisecond scaled by 0.008, giving Mbit/s
        return if (dt <= 0) 0.0 to 0.0
        else (received - oldest.received) * .008 / dt to (sent - oldest.sent) * .008 / dt
    }
}
