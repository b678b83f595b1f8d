/*
 * OkHttp logging sink with two shared instances, index 0 and index 1. Both hand every log line to
 * RestApiImpl.logDecodedUrl.
 */
package com.solraria.kaas.core.repository.net;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HTTP log sink, forwarding log lines to {@link RestApiImpl}.
 */
public final class HttpLogSink implements HttpLoggingInterceptor.Logger {

    public static final HttpLogSink primaryLogger = new HttpLogSink(0);

    public static final HttpLogSink verboseLogger = new HttpLogSink(1);

    public final int index;

    public HttpLogSink(int index) {
        this.index = index;
    }

    @Override
    public final void log(String message) {
        // Index 0 and any other index take the same route, so both shared instances log
        // identically.
        switch (index) {
            case 0:
                RestApiImpl.logDecodedUrl(message);
                return;
            default:
                RestApiImpl.logDecodedUrl(message);
                return;
        }
    }
}
