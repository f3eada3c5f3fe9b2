/*
 * Resolves a server into a Video; only the server reaches the repository, not the provider.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.Video

suspend fun CustomProvider.getVideo(server: Video.Server): Video =
    CustomProviderManager.customProviderRepository.getVideo(server)
