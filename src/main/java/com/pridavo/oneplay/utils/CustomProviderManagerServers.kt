/*
 * Lists the servers for an id and video type, passing the provider, id and type to the shared
 * repository.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.Video

suspend fun CustomProvider.getServers(id: String, videoType: Video.Type): List<Video.Server> =
    CustomProviderManager.customProviderRepository.getServers(this, id, videoType)
