package com.pridavo.oneplay.epg.api

import com.pridavo.oneplay.epg.api.models.EpgResponse
import com.pridavo.oneplay.epg.api.models.LiveContentResponse
import com.pridavo.oneplay.epg.api.models.TrackerServersResponse
import com.pridavo.oneplay.epg.api.models.UserInfoResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Provider calls for the guide, live channel pages, P2P tracker discovery and account details.
 * Like CustomProviderContentService, every call passes the session token as the token query
 * parameter.
 */
interface B2CPlayerApiService {

    /**
     * The whole XMLTV guide as raw gzip bytes. Streamed, so the caller unzips and parses it
     * without holding the file in memory.
     */
    @Streaming
    @GET("play/b2c/v1/epg/xmltv")
    suspend fun getEpgXml(
        @Query("token") token: String
    ): ResponseBody

    /**
     * Dates are yyyy-MM-dd.
     */
    @GET("play/b2c/v1/epg/{stream_id}")
    suspend fun getEpgForChannelWithQueryAuth(
        @Path("stream_id") channelId: String,
        @Query("token") token: String,
        @Query("start") start: String,
        @Query("end") end: String
    ): Response<EpgResponse>

    @GET("play/b2c/v1/epg/short/{stream_id}")
    suspend fun getShortEpgForChannelWithQueryAuth(
        @Path("stream_id") channelId: String,
        @Query("token") token: String,
        @Query("start") start: String,
        @Query("end") end: String
    ): Response<EpgResponse>

    /**
     * A null category leaves the filter off.
     */
    @GET("play/b2c/v1/content/live")
    suspend fun getLiveContentWithQueryAuth(
        @Query("token") token: String,
        @Query("per_page") limit: Int,
        @Query("page") page: Int,
        @Query("category_id") category: String? = null
    ): Response<LiveContentResponse>

    @GET("play/b2c/v1/trackers")
    suspend fun getTrackerServersWithQueryAuth(
        @Query("token") token: String
    ): Response<TrackerServersResponse>

    @GET("play/b2c/v1/user/info")
    suspend fun getUserInfoWithQueryAuth(
        @Query("token") token: String
    ): Response<UserInfoResponse>
}
