package com.pridavo.oneplay.testing

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Runs the paused main looper with its clock moving on in [stepMs] steps (so delayed posts, debounces and
 * ExoPlayer's clock-driven work run) while the program's background threads work; fails after [timeoutMs].
 */
fun advanceMainUntil(timeoutMs: Long = 60_000, stepMs: Long = 50, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "Condition not met within $timeoutMs ms" }
        Thread.sleep(20)
    }
}
