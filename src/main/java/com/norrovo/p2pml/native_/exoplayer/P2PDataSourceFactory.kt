/*
 * Gives the player a new P2PDataSource for each request. Every instance receives the same loader
 * provider and shared HTTP factory, so each one creates its own HTTP delegate on open.
 */
package com.norrovo.p2pml.native_.exoplayer

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.norrovo.p2pml.native_.NativeP2PMediaLoader

/**
 * DataSource Factory that creates P2PDataSource instances
 */
class P2PDataSourceFactory(
    private val p2pLoaderProvider: () -> NativeP2PMediaLoader,
    private val httpDataSourceFactory: DefaultHttpDataSource.Factory
) : DataSource.Factory {
    
    override fun createDataSource(): DataSource {
        return P2PDataSource(p2pLoaderProvider, httpDataSourceFactory)
    }
}
