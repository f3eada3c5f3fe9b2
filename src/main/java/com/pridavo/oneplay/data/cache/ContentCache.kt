package com.pridavo.oneplay.data.cache

import android.util.LruCache
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.models.LiveChannelWithProgram
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.TvShow
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Cache centralisé des chaînes, films et séries par provider.
 * Utilise StateFlow pour observation réactive.
 */
object ContentCache {
    
    // Cache des chaînes par provider avec StateFlow pour réactivité
    private val channelsByProvider = ConcurrentHashMap<String, StateFlow<List<Channel>>>()
    
    // Cache des films par provider
    private val moviesByProvider = ConcurrentHashMap<String, StateFlow<List<Movie>>>()
    
    // Cache des séries par provider
    private val tvShowsByProvider = ConcurrentHashMap<String, StateFlow<List<TvShow>>>()
    
    // Index par catégorie
    private val channelsByCategory = ConcurrentHashMap<String, List<Channel>>()
    private val moviesByCategory = ConcurrentHashMap<String, List<Movie>>()
    private val tvShowsByCategory = ConcurrentHashMap<String, List<TvShow>>()
    
    // Cache EPG en LRU (capacité : EPG_CACHE_SIZE_MB * 1024 * 1024 entrées)
    private const val EPG_CACHE_SIZE_MB = 50
    /**
     * sizeOf is not overridden, so each list counts as one entry and the limit is 52,428,800
     * lists, not bytes.
     */
    private val epgProgramCache = LruCache<String, List<LiveChannelWithProgram>>(EPG_CACHE_SIZE_MB * 1024 * 1024)
    
    // Timestamps de cache
    private val cacheTimestamps = ConcurrentHashMap<String, Long>()
    private const val CACHE_VALIDITY_MS = 5 * 60 * 1000L // 5 minutes
    
    // Tailles des caches par type
    private const val CHANNEL_CACHE_SIZE = 5000
    private const val MOVIE_CACHE_SIZE = 10000
    private const val TV_SHOW_CACHE_SIZE = 10000
    
    /**
     * Charge les chaînes et pré-calcule les catégories
     */
suspend fun preloadChannels(providerId: String, channels: List<Channel>) {
    // The list and timestamp are published before the category index is rebuilt. Until that
    // finishes, category lookups still return the previous provider entries or null.
    val flow = MutableStateFlow(channels)
    channelsByProvider[providerId] = flow.asStateFlow()
    cacheTimestamps["channels_$providerId"] = System.currentTimeMillis()
    
    // Pré-compute les catégories en arrière-plan
    withContext(Dispatchers.Default) {
        precomputeChannelCategories(providerId, channels)
    }
}
    
    /**
     * Charge les films et pré-calcule les catégories
     */
suspend fun preloadMovies(providerId: String, movies: List<Movie>) {
    val flow = MutableStateFlow(movies)
    moviesByProvider[providerId] = flow.asStateFlow()
    cacheTimestamps["movies_$providerId"] = System.currentTimeMillis()
    
    withContext(Dispatchers.Default) {
        precomputeMovieCategories(providerId, movies)
    }
}
    
    /**
     * Charge les séries et pré-calcule les catégories
     */
    fun preloadTvShows(providerId: String, tvShows: List<TvShow>) {
        tvShowsByProvider[providerId] = MutableStateFlow(tvShows).asStateFlow()
        cacheTimestamps["tvshows_$providerId"] = System.currentTimeMillis()
        
        // This runs on the caller's thread, not on Dispatchers.Default.
        precomputeTvShowCategories(providerId, tvShows)
    }
    
    /**
     * Récupère les chaînes en cache (retourne null si expiré)
     */
    fun getCachedChannels(providerId: String): StateFlow<List<Channel>>? {
        // An expired entry is not removed here. It stays in the map until the next preload or
        // clear.
        return if (isCacheValid("channels_$providerId")) {
            channelsByProvider[providerId]
        } else null
    }
    
    /**
     * Récupère les chaînes par catégorie depuis le cache
     */
    fun getCachedChannelsByCategory(providerId: String, categoryId: String): List<Channel>? {
        // An empty categoryId gives the key "providerId_", which returns the full list stored for
        // "all channels".
        val key = "${providerId}_${categoryId}"
        return if (isCacheValid("channels_$providerId")) {
            channelsByCategory[key]
        } else null
    }
    
    /**
     * Récupère les films en cache
     */
    fun getCachedMovies(providerId: String): StateFlow<List<Movie>>? {
        return if (isCacheValid("movies_$providerId")) {
            moviesByProvider[providerId]
        } else null
    }
    
    /**
     * Récupère les films par catégorie depuis le cache
     */
    fun getCachedMoviesByCategory(providerId: String, categoryId: String): List<Movie>? {
        val key = "${providerId}_${categoryId}"
        return if (isCacheValid("movies_$providerId")) {
            moviesByCategory[key]
        } else null
    }
    
    /**
     * Récupère les séries en cache
     */
    fun getCachedTvShows(providerId: String): StateFlow<List<TvShow>>? {
        return if (isCacheValid("tvshows_$providerId")) {
            tvShowsByProvider[providerId]
        } else null
    }
    
    /**
     * Récupère les séries par catégorie depuis le cache
     */
    fun getCachedTvShowsByCategory(providerId: String, categoryId: String): List<TvShow>? {
        val key = "${providerId}_${categoryId}"
        return if (isCacheValid("tvshows_$providerId")) {
            tvShowsByCategory[key]
        } else null
    }
    
    /**
     * Cache les programmes EPG
     */
    fun cacheEpgPrograms(providerId: String, channelIds: List<String>, programs: List<LiveChannelWithProgram>) {
        // The key keeps the order of channelIds, so ["a","b"] and ["b","a"] are separate entries.
        // An empty list gives "providerId_".
        val key = "${providerId}_${channelIds.joinToString(",")}"
        epgProgramCache.put(key, programs)
    }
    
    /**
     * Récupère les programmes EPG en cache
     */
    fun getCachedEpgPrograms(providerId: String, channelIds: List<String>): List<LiveChannelWithProgram>? {
        val key = "${providerId}_${channelIds.joinToString(",")}"
        return epgProgramCache.get(key)
    }
    
    /**
     * Pré-calcule l'index des chaînes par catégorie
     */
    private suspend fun precomputeChannelCategories(providerId: String, channels: List<Channel>) {
        val categoryMap = mutableMapOf<String, MutableList<Channel>>()
        
        // Traitement par chunks de 500, avec yield entre chaque chunk
        channels.chunked(500).forEach { chunk ->
            chunk.forEach { channel ->
                channel.categories?.forEach { category ->
                    val key = "${providerId}_$category"
                    categoryMap.getOrPut(key) { mutableListOf() }.add(channel)
                }
            }
            // With 1,200 channels there are 3 chunks, so this suspends 3 times. Each pause lets
            // other coroutines run and can honour cancellation.
            yield() // Laisse s'exécuter les autres coroutines
        }
        
        // distinct drops a channel listed twice under the same category. Channels with null
        // categories appear only in the "all channels" index.
        channelsByCategory["${providerId}_"]?.forEach { old ->
            old.categories?.forEach { category ->
                val oldKey = "${providerId}_$category"
                if (oldKey !in categoryMap) channelsByCategory.remove(oldKey)
            }
        }
        categoryMap.forEach { (key, list) ->
            channelsByCategory[key] = list.distinct()
        }
        
        // Index pour "Toutes les chaînes"
        channelsByCategory["${providerId}_"] = channels
    }
    
    /**
     * Pré-calcule l'index des films par catégorie
     */
    private suspend fun precomputeMovieCategories(providerId: String, movies: List<Movie>) {
        val categoryMap = mutableMapOf<String, MutableList<Movie>>()
        
        movies.chunked(500).forEach { chunk ->
            chunk.forEach { movie ->
                movie.categories?.forEach { category ->
                    val key = "${providerId}_$category"
                    categoryMap.getOrPut(key) { mutableListOf() }.add(movie)
                }
            }
            yield()
        }
        
        categoryMap.forEach { (key, list) ->
            moviesByCategory[key] = list.distinct()
        }
        
        // The full list is stored as given, without distinct, under the empty-category key.
        moviesByCategory["${providerId}_"] = movies
    }
    
    /**
     * Pré-calcule l'index des séries par catégorie
     */
    private fun precomputeTvShowCategories(providerId: String, tvShows: List<TvShow>) {
        // Shows are grouped by their whole category list first. For shows A [x, y] and B [y], key
        // "p_y" merges both groups into [A, B].
        tvShows.groupBy { it.categories ?: emptyList() }
            .flatMap { (categories, shows) ->
                categories.map { "${providerId}_$it" to shows }
            }
            .groupBy({ it.first }, { it.second })
            .forEach { (key, showLists) ->
                tvShowsByCategory[key] = showLists.flatten().distinct()
            }
        
        tvShowsByCategory["${providerId}_"] = tvShows
    }
    
    /**
     * Vérifie si le cache est encore valide
     */
    private fun isCacheValid(key: String): Boolean {
        val timestamp = cacheTimestamps[key] ?: return false
        // A missing key counts as expired. An entry exactly 300,000 ms old is already expired,
        // because the comparison is strict.
        return System.currentTimeMillis() - timestamp < CACHE_VALIDITY_MS
    }
    
    /**
     * Vide tout le cache
     */
    fun clearAll() {
        channelsByProvider.clear()
        moviesByProvider.clear()
        tvShowsByProvider.clear()
        channelsByCategory.clear()
        moviesByCategory.clear()
        tvShowsByCategory.clear()
        // The EPG entries are dropped for every provider. clearProvider leaves them in place.
        epgProgramCache.evictAll()
        cacheTimestamps.clear()
    }
    
    /**
     * Vide le cache pour un provider spécifique
     */
    fun clearProvider(providerId: String) {
        channelsByProvider.remove(providerId)
        moviesByProvider.remove(providerId)
        tvShowsByProvider.remove(providerId)
        
        // Nettoie les index
        val keysToRemove = mutableListOf<String>()
        channelsByCategory.keys.filterTo(keysToRemove) { it.startsWith("${providerId}_") }
        moviesByCategory.keys.filterTo(keysToRemove) { it.startsWith("${providerId}_") }
        tvShowsByCategory.keys.filterTo(keysToRemove) { it.startsWith("${providerId}_") }
        
        // Every collected key is removed from all three maps. Removing an absent key does nothing.
        keysToRemove.forEach {
            channelsByCategory.remove(it)
            moviesByCategory.remove(it)
            tvShowsByCategory.remove(it)
        }
        
        // Dropping the timestamps makes every getter return null for this provider, even if a map
        // still holds data.
        cacheTimestamps.remove("channels_$providerId")
        cacheTimestamps.remove("movies_$providerId")
        cacheTimestamps.remove("tvshows_$providerId")
    }
}
