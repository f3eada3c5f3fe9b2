package com.pridavo.oneplay.epg.api.models

import com.google.gson.annotations.SerializedName

/**
 * Account and server details from the provider's user-info call. expireAt and createdAt are kept
 * as raw text (epoch seconds or ISO dates); an empty expireAt means no expiry.
 */
data class UserInfoResponse(
    @SerializedName("user_info") val userInfo: UserInfo,
    @SerializedName("server_info") val serverInfo: ServerInfo
) {
    data class UserInfo(
        @SerializedName("username") val username: String,
        @SerializedName("status") val status: String,
        @SerializedName("expire_at") val expireAt: String?,
        @SerializedName("active_connections") val activeConnections: Int,
        @SerializedName("max_connections") val maxConnections: Int,
        @SerializedName("created_at") val createdAt: String?,
        @SerializedName("allowed_output_formats") val allowedOutputFormats: List<String>?
    )
}
