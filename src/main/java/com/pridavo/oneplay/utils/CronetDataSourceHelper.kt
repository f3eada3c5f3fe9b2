package com.pridavo.oneplay.utils

import android.content.Context
import android.util.Log
import com.google.android.exoplayer2.ext.cronet.CronetDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.chromium.net.CronetEngine

/**
 * Helper utility to create CronetDataSource.Factory for HTTP/3 (QUIC) support in ExoPlayer.
 *
 * Features:
 * - HTTP/3 (QUIC) support
 * - Generated User-Agent by default
 * - Fallback to DefaultHttpDataSource if Cronet is unavailable
 */
object CronetDataSourceHelper {
    private const val TAG = "CronetDataSourceHelper"
    
    @Volatile
    private var cronetEngine: CronetEngine? = null
    /**
     * One thread shared by every CronetDataSource built here; shutdown() does not stop it.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    
    /**
     * Gets or creates a singleton CronetEngine instance with HTTP/3 support.
     */
    @Synchronized
    fun getCronetEngine(context: Context): CronetEngine? {
        // Built at most once while it succeeds; a failed build leaves the field null, so every
        // later call tries the build again.
        if (cronetEngine == null) {
            try {
                // The application context keeps the singleton from holding a caller's Activity.
                // The disk cache cap is 50 * 1024 * 1024 = 52,428,800 bytes.
                val builder = CronetEngine.Builder(context.applicationContext)
                    // Enable QUIC protocol (HTTP/3)
                    .enableQuic(true)
                    // Enable HTTP/2 as fallback
                    .enableHttp2(true)
                    // Enable Brotli compression
                    .enableBrotli(true)
                    // Set storage path for disk cache
                    .setStoragePath(context.cacheDir.absolutePath)
                    // Enable disk cache (max 50MB)
                    .enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK, 50 * 1024 * 1024L)
                
                cronetEngine = builder.build()
                Log.i(TAG, "Cronet engine initialized successfully with QUIC/HTTP3 support")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to initialize Cronet engine", e)
                cronetEngine = null
            }
        }
        return cronetEngine
    }
    
    /**
     * Creates a DataSource.Factory that uses CronetDataSource for HTTP/3 support.
     * Falls back to DefaultHttpDataSource if Cronet is unavailable.
     *
     * @param context Application context
     * @param userAgent User-Agent string to use for requests
     * @param headers Additional HTTP headers to add to requests
     * @param connectTimeoutMs Connection timeout in milliseconds (default: 8000ms)
     * @param readTimeoutMs Read timeout in milliseconds (default: 8000ms)
     * @return DataSource.Factory configured with appropriate settings
     */
    fun createDataSourceFactory(
        context: Context,
        userAgent: String = UserAgentManager.getOrGenerateUserAgent(),
        headers: Map<String, String>? = null,
        connectTimeoutMs: Int = 8000,
        readTimeoutMs: Int = 8000
    ): DataSource.Factory {
        val engine = getCronetEngine(context)
        
        return if (engine != null) {
            Log.d(TAG, "Creating CronetDataSource.Factory with HTTP/3 (QUIC) support")
            
            // Each factory keeps the engine it was given, so factories made before shutdown()
            // still point at the engine that was shut down.
            val factory = CronetDataSource.Factory(engine, executor)
                .setUserAgent(userAgent)
                .setConnectionTimeoutMs(connectTimeoutMs)
                .setReadTimeoutMs(readTimeoutMs)
                .setResetTimeoutOnRedirects(true)
            
            // Build default headers map
            val completeHeaders = mutableMapOf(
                "Accept" to "*/*",
                "Accept-Language" to "en-US,en;q=0.9",
                "Connection" to "keep-alive"
            )
            
            // Add custom headers if provided
            if (!headers.isNullOrEmpty()) {
                // Caller headers go in after the defaults, so an identical key replaces a default.
                // Keys match case-sensitively, so "accept" sits beside "Accept" as a second entry.
                completeHeaders.putAll(headers)
            }
            
            // Apply complete headers
            factory.setDefaultRequestProperties(completeHeaders)
            
            factory
        } else {
            Log.w(TAG, "Cronet unavailable, falling back to DefaultHttpDataSource")
            // Gets the same user agent, headers and timeouts as the Cronet path.
            createFallbackDataSourceFactory(userAgent, headers, connectTimeoutMs, readTimeoutMs)
        }
    }
    
    /**
     * Creates a fallback DefaultHttpDataSource.Factory when Cronet is unavailable.
     */
    private fun createFallbackDataSourceFactory(
        userAgent: String,
        headers: Map<String, String>?,
        connectTimeoutMs: Int,
        readTimeoutMs: Int
    ): DefaultHttpDataSource.Factory {
        Log.d(TAG, "Creating fallback DefaultHttpDataSource.Factory")
        
        val factory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setConnectTimeoutMs(connectTimeoutMs)
            .setReadTimeoutMs(readTimeoutMs)
            .setAllowCrossProtocolRedirects(true)
        
        // Build default headers map
        val completeHeaders = mutableMapOf(
            "Accept" to "*/*",
            "Accept-Language" to "en-US,en;q=0.9",
            "Connection" to "keep-alive"
        )
        
        if (!headers.isNullOrEmpty()) {
            completeHeaders.putAll(headers)
        }
        
        factory.setDefaultRequestProperties(completeHeaders)
        
        return factory
    }
    
    /**
     * Checks if QUIC (HTTP/3) is available for the given context.
     */
    fun isQuicAvailable(context: Context): Boolean {
        // Builds the engine as a side effect. True means a Cronet engine exists, not that a given
        // server speaks QUIC.
        return getCronetEngine(context) != null
    }
    
    /**
     * Shuts down the Cronet engine and releases resources.
     */
    @Synchronized
    fun shutdown() {
        // If the engine's shutdown throws, the field stays set and later calls keep getting that
        // engine. After a successful shutdown, the next call builds a fresh engine.
        try {
            cronetEngine?.shutdown()
            cronetEngine = null
            Log.i(TAG, "Cronet engine shutdown successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error shutting down Cronet engine", e)
        }
    }
}
