/*
 * Builds one OkHttpClient with fixed timeouts and a disk cache in the picasso-cache folder of the
 * app cache dir. Image requests go through that client either as Picasso's Downloader or as raw
 * OkHttp calls. Both load and newCall rewrite each request with the same cache-control limits and
 * log its url before sending, so the two paths share one cache and one cache policy. The cache
 * size is fixed once, at construction, from the volume's size.
 */
package com.allenex.eventicious.services.image;

import android.content.Context;
import android.os.StatFs;

import com.allenex.eventicious.api.HttpClients;
import com.allenex.eventicious.logging.Logger;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttp3Downloader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class CachingDownloader implements Downloader, StorableExecutor {

    private final OkHttp3Downloader downloader;

    private final OkHttpClient client;

    public CachingDownloader(final Context context, final boolean verifyCertificates) {
        super();

        final File dir = cacheDirectory(context);

        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cache(new Cache(dir, cacheSize(dir)))
                ;

        if (!verifyCertificates) {
            HttpClients.trustAllCertificates(builder);
        }

        client = builder.build();

        // The Picasso downloader wraps this same client, so load and newCall read and fill the
        // same disk cache.
        downloader = new OkHttp3Downloader(client);
    }

    @Override
    public Response load(final Request request) throws IOException {
        final Request remote = withCacheControl(request);

        Logger.log("Picasso", "Fetching image %s", remote.url());

        return downloader.load(remote);
    }

    @Override
    public void shutdown() {
        downloader.shutdown();
    }

    @Override
    public Call newCall(final Request request) {
        final Request remote = withCacheControl(request);

        Logger.log("Picasso", "Fetching image %s", remote.url());

        return client.newCall(remote);
    }

    /**
     * Replaces any cache-control on the incoming request, letting the cache answer with responses
     * up to 30 days old and stale ones up to 365 days past expiry.
     */
    private Request withCacheControl(final Request request) {
        return request
                .newBuilder()
                .cacheControl(
                        new CacheControl.Builder()
                                .maxAge(30, TimeUnit.DAYS)
                                .maxStale(365, TimeUnit.DAYS)
                                .build())
                .build();
    }

    private static File cacheDirectory(final Context context) {
        final Context appContext = context.getApplicationContext();

        final File cache = appContext.getCacheDir();
        final File picassoCache = new File(cache, "picasso-cache");

        if (!picassoCache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            picassoCache.mkdirs();
        }

        return picassoCache;
    }

    private static long cacheSize(final File directory) {
        long size = 10 * 1024 * 1024;

        // If StatFs rejects the path, size keeps its 10 MB starting value.
        try {
            final StatFs statFs = new StatFs(directory.getAbsolutePath());

            // Block count times block size is the whole volume, not its free space; 32 GiB gives
            // about 655 MiB, cut to 200 MB below, while 256 MiB gives about 5 MiB, raised to 10
            // MB.
            final long available = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // Target 2% of the total space.
            size = available / 50;
        } catch (final IllegalArgumentException ignored) {
        }

        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, 200 * 1024 * 1024), 10 * 1024 * 1024);
    }
}
