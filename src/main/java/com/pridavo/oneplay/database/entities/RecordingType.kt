package com.pridavo.oneplay.database.entities

/**
 * PROGRAM records one guide programme; TIMED records for a chosen number of minutes from now.
 */
enum class RecordingType {
    PROGRAM,
    TIMED
}
