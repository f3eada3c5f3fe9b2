/*
 * Fetches one page of series for a category, passing each argument to the service by name.
 */
package com.pridavo.oneplay.data.repository

internal suspend fun getTvShowsByCategoryPageResponse(
    service: CustomProviderContentService,
    token: String,
    categoryId: String,
    perPage: Int,
    page: Int
): B2CApiResponse<List<B2CSeries>> {
    return service.getSeriesContent(
        token = token,
        categoryId = categoryId,
        perPage = perPage,
        page = page
    )
}
