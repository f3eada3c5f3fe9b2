package com.pridavo.oneplay.utils

import com.pridavo.oneplay.models.Movie
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The latest movie kept for one collection (a provider id), shared in memory by every store of
 * that name for the life of the process. Null until one is stored; no code in this tree stores one,
 * so the home screen then asks the provider.
 */
class LatestMovieDataStore(collectionName: String) {
    private companion object {
        val collections = ConcurrentHashMap<String, MutableStateFlow<Movie?>>()
    }

    val latestMovie: Flow<Movie?> =
        collections.getOrPut(collectionName) { MutableStateFlow(null) }.asStateFlow()
}
