/*
 * Supplies tiles of one image. init reads the whole image once into a BitmapRegionDecoder and
 * reports its size, after which decodeRegion cuts sampled RGB_565 bitmaps from it. init must
 * succeed before decodeRegion is called, because there is no decoder until then. isReady reports
 * that state, and recycle releases the decoder.
 */
package com.allenex.eventicious.services.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder;
import com.allenex.eventicious.App;
import com.allenex.eventicious.services.assets.AssetLoader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;

import okio.Okio;

/**
 * An {@link ImageRegionDecoder} that reads local images through the asset loader and downloads
 * all others. Region decoding is synchronized on a single lock.
 */
public final class UriRegionDecoder implements ImageRegionDecoder {

    private BitmapRegionDecoder regionDecoder;

    private final Object lock = new Object();

    @Override
    public Point init(final Context context,
                      final Uri uri) throws IOException {

        final App.AppComponent component = App.getApp(context).getAppComponent();

        final AssetLoader assetLoader = component.getMedia();
        final CachingDownloader downloader = component.getDataProvider();

        final LocalImageSource localSource = new LocalImageSource(assetLoader);

        // Remote images use the blocking load, so the download runs on the calling thread and
        // follows the downloader's cache policy.
        final InputStream stream =
                localSource.isLocal(uri)
                        ? Okio.buffer(localSource.openSource(uri)).inputStream()
                        : downloader.load(new Request.Builder().url(uri.toString()).build()).body().byteStream();

        try {
            // isShareable false makes the decoder keep its own copy of the data, which is why the
            // stream can be closed right after.
            regionDecoder = BitmapRegionDecoder.newInstance(stream, false);
        } finally {
            stream.close();
        }
        return new Point(regionDecoder.getWidth(), regionDecoder.getHeight());
    }

    @Override
    public Bitmap decodeRegion(final Rect sRect, final int sampleSize) {
        synchronized (lock) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sampleSize of 4 shrinks each side by four, so a 2048x2048 region yields a 512x512
            // bitmap, about 512 KiB at two bytes per pixel in RGB_565.
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            final Bitmap bitmap = regionDecoder.decodeRegion(sRect, options);
            if (bitmap == null) {
                throw new RuntimeException("Region decoder returned null bitmap - image format may not be supported");
            }
            return bitmap;
        }
    }

    @Override
    public boolean isReady() {
        // Returns false before init succeeds and after recycle.
        return regionDecoder != null && !regionDecoder.isRecycled();
    }

    @Override
    public void recycle() {
        if (regionDecoder != null) {
            regionDecoder.recycle();
        }
    }
}
