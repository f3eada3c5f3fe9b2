package com.norrovo.p2pml.native_.cache

import android.util.Log
import com.norrovo.p2pml.native_.models.CachedSegment
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Native segment cache manager with LRU eviction.
 *
 * Responsibilities:
 * - Store segments in native memory
 * - Implement LRU eviction when cache is full
 * - Thread-safe access guarded by a mutex
 * - URL normalization: ignores the host and query parameters
 *
 * Cache key format: Uses last 2 path segments (e.g., "channel/segment.ts")
 * so that the same segment served from different hosts or with different
 * query parameters maps to the same entry.
 */
class SegmentCacheManager(
	private val maxCacheSizeMB: Int = 50
) {
	private var currentSizeBytes = 0
	/**
	 * Default 50 MB is 52,428,800 bytes. Int arithmetic overflows at 2048 MB or more.
	 */
	private val maxCacheBytes = maxCacheSizeMB * 1024 * 1024

	private val mutex = Mutex()

	// LRU cache using LinkedHashMap with access-order
	private val cache = object : LinkedHashMap<String, CachedSegment>(16, 0.75f, true) {
		// The size check runs before putSegment adds the new segment's bytes to currentSizeBytes,
		// so the size-based eviction is done by the loop in putSegment.
		override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedSegment>?): Boolean {
			// This is called after put/putIfAbsent, check if we exceed max size
			return currentSizeBytes > maxCacheBytes
		}
	}

	companion object {
		private const val TAG = "SegmentCacheManager"

		/**
		 * Normalize URL for cache key by ignoring the host and query parameters.
		 *
		 * Example:
		 *   Input:  <scheme>://<host>/source000/segment003.ts?token=xxx
		 *   Output: source000/segment003.ts
		 */
		private fun normalizeUrl(url: String): String {
			return try {
				// Remove query parameters
				val urlWithoutQuery = url.substringBefore('?')

				// Extract path (everything after the host)
				// Example: <scheme>://<host>/source000/segment003.ts -> source000/segment003.ts
				val path = urlWithoutQuery.substringAfter("://").substringAfter('/')
				// Without "://" or "/", the substring calls return their input, so "a.ts" maps to
				// "a.ts". A trailing slash makes the last part empty.
				val segments = path.split('/')

				// Return last 2 segments (channel + segment name)
				// Example: ["source000", "segment003.ts"] -> "source000/segment003.ts"
				if (segments.size >= 2) {
					"${segments[segments.size - 2]}/${segments.last()}"
				} else {
					// Fallback: just the filename
					segments.last()
				}
			} catch (e: Exception) {
				Log.w(TAG, "Failed to normalize URL: $url, using as-is")
				url
			}
		}

		/**
		 * Check if URL is an HLS manifest file that should not be cached
		 */
		private fun isManifestFile(url: String): Boolean {
			// Matches anywhere in the URL, including the query.
			return url.contains(".m3u8", ignoreCase = true)
		}
	}

	/**
	 * Get segment from cache
	 * @param url Segment URL (will be normalized)
	 * @return Segment data if cached, null otherwise
	 */
	suspend fun getSegment(url: String): ByteArray? {
		// Don't cache/retrieve m3u8 manifest files
		if (isManifestFile(url)) {
			return null
		}

		val normalizedUrl = normalizeUrl(url)
		return mutex.withLock {
			// With access order, a lookup moves the entry to the end, so even reads change the map
			// and need the lock.
			val cached = cache[normalizedUrl]

			if (cached != null) {
				Log.i(TAG, "✅ Cache HIT: ${url.substringAfterLast("/")} -> $normalizedUrl (${cached.size} bytes)")
			} else {
				Log.d(TAG, "Cache MISS: $normalizedUrl")
			}

			cached?.data
		}
	}

	/**
	 * Store segment in cache
	 * @param url Segment URL (will be normalized)
	 * @param data Segment data
	 */
	suspend fun putSegment(url: String, data: ByteArray) {
		// Don't cache m3u8 manifest files
		if (isManifestFile(url)) {
			Log.d(TAG, "Skipping cache for manifest: $url")
			return
		}

		val normalizedUrl = normalizeUrl(url)
		mutex.withLock {
			// Check if already exists (update size)
			val existing = cache.remove(normalizedUrl)
			if (existing != null) {
				currentSizeBytes -= existing.size
			}

			// Add new entry
			val segment = CachedSegment(normalizedUrl, data)
			cache[normalizedUrl] = segment
			currentSizeBytes += segment.size

			Log.i(TAG, "💾 Cached: ${url.substringAfterLast("/")} -> $normalizedUrl (${segment.size} bytes) - Total: ${currentSizeBytes / 1024}KB / ${maxCacheBytes / 1024}KB")

			// Evict eldest entries if needed
			while (currentSizeBytes > maxCacheBytes && cache.isNotEmpty()) {
				val eldest = cache.entries.first()
				cache.remove(eldest.key)
				currentSizeBytes -= eldest.value.size
				Log.d(TAG, "Evicted: ${eldest.key} (${eldest.value.size} bytes)")
			}

		}
	}

	/**
	 * Check if segment exists in cache
	 * @param url Segment URL (will be normalized)
	 */
	suspend fun hasSegment(url: String): Boolean {
		return mutex.withLock {
			val normalizedUrl = normalizeUrl(url)
			// containsKey does not count as an access, so the LRU order is left unchanged.
			cache.containsKey(normalizedUrl)
		}
	}

	/**
	 * Clear all cached segments
	 */
	suspend fun clear(): Int {
		return mutex.withLock {
			cache.clear()
			currentSizeBytes = 0
			Log.d(TAG, "Cache cleared")
		}
	}

	/**
	 * Get cache statistics
	 */
	suspend fun getStats(): CacheStats {
		return mutex.withLock {
			CacheStats(
				entryCount = cache.size,
				totalSizeBytes = currentSizeBytes,
				maxSizeBytes = maxCacheBytes
			)
		}
	}

	/**
	 * Remove specific segment from cache
	 * @param url Segment URL (will be normalized)
	 */
	suspend fun removeSegment(url: String): Int? {
		return mutex.withLock {
			val normalizedUrl = normalizeUrl(url)
			val removed = cache.remove(normalizedUrl)
			if (removed != null) {
				currentSizeBytes -= removed.size
				Log.d(TAG, "Removed: $normalizedUrl (${removed.size} bytes)")
			} else {
				null
			}
		}
	}
}
