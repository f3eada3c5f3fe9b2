/*
 * Fetches series categories by handing the token straight to the service.
 */
package com.pridavo.oneplay.data.repository

internal suspend fun getSeriesCategoriesResponse(
    service: CustomProviderContentService,
    token: String
): B2CApiResponse<List<B2CCategory>> = service.getSeriesCategories(token)
