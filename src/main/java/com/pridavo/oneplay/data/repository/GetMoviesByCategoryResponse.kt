/*
 * Fetches VOD items for a category; arguments are positional, so their order must follow the
 * service signature.
 */
package com.pridavo.oneplay.data.repository

internal suspend fun getMoviesByCategoryResponse(
    service: CustomProviderContentService,
    token: String,
    categoryId: String,
    perPage: Int,
    page: Int
): B2CApiResponse<List<B2CVodItem>> =
    service.getVodContent(
        token,
        categoryId,
        perPage,
        page,
        ""
    )
