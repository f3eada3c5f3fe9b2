/*
 * Fetches live categories by handing the token straight to the service.
 */
package com.pridavo.oneplay.data.repository

internal suspend fun getLiveCategoriesResponse(
    service: CustomProviderContentService,
    token: String
): B2CApiResponse<List<B2CCategory>> = service.getLiveCategories(token)
