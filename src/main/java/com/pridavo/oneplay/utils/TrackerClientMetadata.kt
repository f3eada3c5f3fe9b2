package com.pridavo.oneplay.utils

import android.net.Uri

/**
 * Tells the P2P tracker which client announces: the values ride as query parameters on the tracker
 * URL the WebSocket connects to.
 */
object TrackerClientMetadata {
    fun append(url: String, deviceModel: String, appVersion: String, appVersionCode: Int): String =
        Uri.parse(url).buildUpon()
            .appendQueryParameter("device_model", deviceModel)
            .appendQueryParameter("app_version", appVersion)
            .appendQueryParameter("app_version_code", appVersionCode.toString())
            .build()
            .toString()
}
