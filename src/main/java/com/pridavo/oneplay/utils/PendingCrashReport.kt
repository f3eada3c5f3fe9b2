/*
 * Holds one pending crash report in a file, removed only after a send callback reports success;
 * save, read and acknowledge lock on the same instance.
 */
package com.pridavo.oneplay.utils

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class PendingCrashReport(
    private val file: File,
) {
    @Synchronized
    @Throws(IOException::class)
    fun save(report: String) {
        file.writeText(report)
    }

    @Synchronized
    @Throws(FileNotFoundException::class)
    fun read(): String? = if (file.exists()) {
        file.readText()
    } else {
        null
    }

    @Throws(FileNotFoundException::class)
    fun deliver(send: (String) -> Boolean) {
        val report = read() ?: return
        if (send(report)) {
            acknowledge(report)
        }
    }

    @Synchronized
    @Throws(FileNotFoundException::class)
    fun acknowledge(report: String) {
        // deliver holds no lock, so a report saved meanwhile differs and is kept.
        if (read() == report) {
            file.delete()
        }
    }
}
