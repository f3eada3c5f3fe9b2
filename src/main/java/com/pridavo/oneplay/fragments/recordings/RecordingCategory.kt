package com.pridavo.oneplay.fragments.recordings

/**
 * One entry of the recordings sidebar: "all", or "date:<full date>" with its short label.
 */
data class RecordingCategory(val id: String, val name: String)
