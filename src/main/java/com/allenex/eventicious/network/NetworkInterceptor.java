package com.allenex.eventicious.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The API client's network interceptor: it sits next to the wire, below the cache, and has the
 * bodies of requests that carry a progress listener report their download progress.
 */
public final class NetworkInterceptor implements Interceptor {
    private final ProgressInterceptor progress = new ProgressInterceptor();

    @Override
    public Response intercept(final Chain chain) throws IOException {
        return progress.intercept(chain);
    }
}
