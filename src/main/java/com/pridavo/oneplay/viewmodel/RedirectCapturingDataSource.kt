/*
 * Wraps an HTTP data source and passes every DataSource call through to it except open, which
 * hands the resolved URI to the factory's callback, guarded by a flag kept on the shared factory.
 */
package com.pridavo.oneplay.viewmodel

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

internal class RedirectCapturingDataSource(
    private val httpDS: DefaultHttpDataSource,
    private val factory: FullscreenPlayerViewModel.RedirectCapturingDataSourceFactory,
) : DataSource by httpDS {
    // After open() the URI reflects any followed redirects; report it once per factory.
    override fun open(dataSpec: DataSpec): Long {
        val len = httpDS.open(dataSpec)
        if (!factory.captured) {
            // A null URI leaves the flag unset, so a later open can still report instead.
            httpDS.uri?.toString()?.let {
                factory.captured = true
                factory.onRedirectCaptured(it)
            }
        }
        return len
    }
}
