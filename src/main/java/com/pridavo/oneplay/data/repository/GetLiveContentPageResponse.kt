/*
 * Fetches one page of live streams for a category, passing each argument to the service by name
 * and unchanged.
 */
package com.pridavo.oneplay.data.repository

internal suspend fun getLiveContentPageResponse(
    service: CustomProviderContentService,
    token: String,
    categoryId: String,
    perPage: Int,
    page: Int
): B2CApiResponse<List<B2CLiveStream>> =
    service.getLiveContent(
        token = token,
        categoryId = categoryId,
        perPage = perPage,
        page = page
    )
