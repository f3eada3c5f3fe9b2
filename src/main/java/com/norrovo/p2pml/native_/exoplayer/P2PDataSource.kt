/*
 * Opens a new HTTP data source from the supplied factory on each open, then passes reads, URI and
 * response headers to it until close. The delegate exists only between open and close, so read
 * must be called after open.
 */
package com.norrovo.p2pml.native_.exoplayer

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.norrovo.p2pml.native_.NativeP2PMediaLoader

/**
 * DataSource that serves media requests through an HTTP data source
 */
class P2PDataSource(
    private val p2pLoaderProvider: () -> NativeP2PMediaLoader,
    private val httpDataSourceFactory: DefaultHttpDataSource.Factory
) : DataSource {
    
    private var httpDataSource: DefaultHttpDataSource? = null
    private var uri: Uri? = null
    
    override fun open(dataSpec: DataSpec): Long {
        uri = dataSpec.uri
        
        httpDataSource = httpDataSourceFactory.createDataSource()
        return httpDataSource!!.open(dataSpec)
    }
    
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // Throws NullPointerException if called before open or after close, because the delegate
        // is held only between them.
        return httpDataSource!!.read(buffer, offset, readLength)
    }
    
    override fun getUri(): Uri? {
        // Returns the delegate's URI when it reports one, otherwise the URI recorded by open. Both
        // are null before open and after close.
        return httpDataSource?.uri ?: uri
    }
    
    override fun getResponseHeaders(): Map<String, List<String>> {
        return httpDataSource?.responseHeaders ?: emptyMap()
    }
    
    override fun addTransferListener(transferListener: TransferListener) {
        // No-op
    }
    
    override fun close() {
        httpDataSource?.close()
        httpDataSource = null
        uri = null
    }
}
