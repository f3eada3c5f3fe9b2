/*
 * Fetches one page of VOD items for a category from the service.
 */
package com.pridavo.oneplay.data.repository

internal suspend fun getMoviesByCategoryPageResponse(
    service: CustomProviderContentService,
    token: String,
    categoryId: String,
    perPage: Int,
    page: Int
): B2CApiResponse<List<B2CVodItem>> {
    // Arguments are positional, so their order must match the service signature.
    return service.getVodContent(
        token,
        categoryId,
        perPage,
        page,
        ""
    )
}
