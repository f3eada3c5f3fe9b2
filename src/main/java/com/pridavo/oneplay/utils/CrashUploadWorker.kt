package com.pridavo.oneplay.utils

object CrashUploadWorker {
    
    /**
     * Runs [upload] on a daemon background thread, ignoring any exception it throws.
     * If [waitMillis] is positive, waits up to that long for the upload to finish.
     */
    fun start(waitMillis: Long = 0, upload: () -> Unit) {
        val t = Thread({
            try {
                upload()
            } catch (_: Exception) {
            }
        }, "RemoteLogger-CrashUpload")
        // A daemon thread does not keep the process alive, so an unfinished upload can be cut off
        // at exit.
        t.isDaemon = true
        t.start()
        // With zero or a negative value there is no wait at all.
        if (waitMillis > 0) {
            try {
                t.join(waitMillis)
            } catch (ie: InterruptedException) {
                // The interrupt flag is restored for the caller's code.
                Thread.currentThread().interrupt()
            }
        }
    }
}
