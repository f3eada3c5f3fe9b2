package com.pridavo.oneplay.database.entities

/**
 * Stored as its name, so the status literals in RecordingDao's SQL must match these spellings.
 */
enum class RecordingStatus {
    SCHEDULED,
    RECORDING,
    FINALIZING,
    COMPLETED,
    FAILED,
    CANCELLED
}
