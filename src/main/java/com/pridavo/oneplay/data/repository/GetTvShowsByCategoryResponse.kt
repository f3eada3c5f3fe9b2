/*
 * Fetches series for a category; named arguments keep each value bound correctly whatever the
 * service's parameter order.
 */
package com.pridavo.oneplay.data.repository

internal suspend fun getTvShowsByCategoryResponse(
    service: CustomProviderContentService,
    token: String,
    categoryId: String,
    perPage: Int,
    page: Int
): B2CApiResponse<List<B2CSeries>> =
    service.getSeriesContent(
        token = token,
        categoryId = categoryId,
        perPage = perPage,
        page = page
    )
