/*
 * Searches live streams by query, one page at a time, with the page size fixed at 100.
 */
package com.pridavo.oneplay.data.repository

internal suspend fun searchLiveDeferred(
    service: CustomProviderContentService,
    token: String,
    page: Int,
    query: String
): B2CApiResponse<List<B2CLiveStream>> =
    service.getLiveContent(
        token = token,
        perPage = 100,
        page = page,
        search = query
    )
