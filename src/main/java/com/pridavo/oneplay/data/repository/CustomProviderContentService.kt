/*
 * Declares Retrofit GET calls for the program guide, on-demand films, series, live channels, radio
 * and viewing statistics. Every call passes the session token as a token query parameter rather
 * than a header, so each caller must supply it. The list endpoints share one wrapper response type
 * and page-based paging.
 */
package com.pridavo.oneplay.data.repository

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CustomProviderContentService {

    // ==================== EPG ====================

    @GET("play/b2c/v1/epg/{stream_id}")
    suspend fun getEPGFull(
        @Path("stream_id") streamId: String,
        @Query("token") token: String
    ): B2CEPGResponse

    // ==================== VOD ====================

    @GET("play/b2c/v1/categories/vod")
    suspend fun getVodCategories(
        @Query("token") token: String
    ): B2CApiResponse<List<B2CCategory>>

    /**
     * Paging starts at page 1 by default, and perPage defaults to 50 items. A null categoryId,
     * orderBy or search is left out of the URL by Retrofit.
     */
    @GET("play/b2c/v1/content/vod")
    suspend fun getVodContent(
        @Query("token") token: String,
        @Query("category_id") categoryId: String? = null,
        @Query("per_page") perPage: Int? = 50,
        @Query("page") page: Int = 1,
        @Query("order_by") orderBy: String? = null,
        @Query("search") search: String? = null
    ): B2CApiResponse<List<B2CVodItem>>

    /**
     * Credits are looked up by the TMDB id, not by the catalog id that the details calls use.
     */
    @GET("play/b2c/v1/tmdb/{tmdb_id}/credits")
    suspend fun getTmdbCredits(
        @Path("tmdb_id") tmdbId: String,
        @Query("token") token: String
    ): B2CTmdbCreditsResponse

    @GET("play/b2c/v1/content/vod/{id}")
    suspend fun getVodDetails(
        @Path("id") id: String,
        @Query("token") token: String
    ): B2CVodDetails

    // ==================== Series ====================

    @GET("play/b2c/v1/categories/series")
    suspend fun getSeriesCategories(
        @Query("token") token: String
    ): B2CApiResponse<List<B2CCategory>>

    /**
     * Mirrors the film list call, with the same filters and the same 50-item default page size.
     */
    @GET("play/b2c/v1/content/series")
    suspend fun getSeriesContent(
        @Query("token") token: String,
        @Query("category_id") categoryId: String? = null,
        @Query("per_page") perPage: Int? = 50,
        @Query("page") page: Int = 1,
        @Query("order_by") orderBy: String? = null,
        @Query("search") search: String? = null
    ): B2CApiResponse<List<B2CSeries>>

    @GET("play/b2c/v1/content/series/{id}")
    suspend fun getSeriesDetails(
        @Path("id") id: String,
        @Query("token") token: String
    ): B2CSeriesDetails

    // ==================== Live / Radio ====================

    @GET("play/b2c/v1/categories/live")
    suspend fun getLiveCategories(
        @Query("token") token: String
    ): B2CApiResponse<List<B2CCategory>>

    /**
     * Unlike the film and series lists, perPage defaults to null here. So no per_page parameter is
     * sent unless the caller gives one, and the server decides the page size.
     */
    @GET("play/b2c/v1/content/live")
    suspend fun getLiveContent(
        @Query("token") token: String,
        @Query("category_id") categoryId: String? = null,
        @Query("per_page") perPage: Int? = null,
        @Query("page") page: Int = 1,
        @Query("order_by") orderBy: String? = null,
        @Query("search") search: String? = null
    ): B2CApiResponse<List<B2CLiveStream>>

    /**
     * Radio requires an explicit page and always sends per_page, which defaults to 100.
     */
    @GET("play/b2c/v1/content/radio")
    suspend fun getRadioContent(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 100
    ): B2CApiResponse<List<B2CLiveStream>>

    // ==================== Statistics ====================

    @GET("play/b2c/v1/statistics/streams/most_watched")
    suspend fun getMostWatchedStreams(
        @Query("token") token: String,
        @Query("per_page") perPage: Int? = 12,
        @Query("page") page: Int = 1
    ): B2CMostWatchedResponse
}
