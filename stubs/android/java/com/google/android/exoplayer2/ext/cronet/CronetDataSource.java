/*
 * Stand-in for ExoPlayer's extension-cronet (com.google.android.exoplayer:extension-cronet), which no registry here
 * serves. Only the members CronetDataSourceHelper calls. Cronet's engine is native and does not start on the JVM, so the
 * requests are handed to ExoPlayer's DefaultHttpDataSource with the same user agent, timeouts and headers.
 */
package com.google.android.exoplayer2.ext.cronet;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import java.util.Map;
import java.util.concurrent.Executor;
import org.chromium.net.CronetEngine;

public final class CronetDataSource {

    private CronetDataSource() {
    }

    public static final class Factory implements DataSource.Factory {
        private final DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true);

        public Factory(CronetEngine cronetEngine, Executor executor) {
        }

        public Factory setUserAgent(String userAgent) {
            http.setUserAgent(userAgent);
            return this;
        }

        public Factory setConnectionTimeoutMs(int connectTimeoutMs) {
            http.setConnectTimeoutMs(connectTimeoutMs);
            return this;
        }

        public Factory setReadTimeoutMs(int readTimeoutMs) {
            http.setReadTimeoutMs(readTimeoutMs);
            return this;
        }

        public Factory setResetTimeoutOnRedirects(boolean resetTimeoutOnRedirects) {
            return this;
        }

        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            http.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }

        @Override
        public DataSource createDataSource() {
            return http.createDataSource();
        }
    }
}
