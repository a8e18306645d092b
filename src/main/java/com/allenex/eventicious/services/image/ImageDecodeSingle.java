/*
 * A lazy Single that yields one decoded Bitmap per subscription, choosing between the asset loader
 * and the network at subscribe time. Local urls are opened through AssetLoader and decoded in an
 * Rx emitter whose cancellation closes the stream. Remote urls go through
 * CachingDownloader.newCall, so they get its cache policy, and the enqueued BitmapCallback decodes
 * the response body. Both paths end in decodeStream, which turns read errors and undecodable data
 * into exceptions instead of a null bitmap.
 */
package com.allenex.eventicious.services.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allenex.eventicious.api.ApiCallback;
import com.allenex.eventicious.services.assets.AssetLoader;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class ImageDecodeSingle extends Single<Bitmap> {

    private static final class BitmapCallback extends ApiCallback {

        private final BitmapFactory.Options options;

        BitmapCallback(final Call call, final SingleObserver<? super Bitmap> emitter, final BitmapFactory.Options options) {
            super(call, emitter);

            this.options = options;
        }

        @Override
        protected Object parseResponse(final Response response) {
            return decodeResponse(response);
        }

        protected Bitmap decodeResponse(final Response response) {
            // A missing body fails with this NullPointerException message instead of failing
            // inside byteStream.
            if (response.body() == null) {
                throw new NullPointerException("Response body cannot be null");
            }

            return decodeStream(response.body().byteStream(), options);
        }
    }

    private final String url;

    private final CachingDownloader downloader;
    private final AssetLoader source;
    private final BitmapFactory.Options options;

    private final LocalImageSource localSource;

    private ImageDecodeSingle(final String url,
                              final CachingDownloader downloader,
                              final AssetLoader source,
                              final BitmapFactory.Options options) {

        super();

        this.url = url;
        this.downloader = downloader;
        this.source = source;
        this.options = options;

        localSource = new LocalImageSource(source);
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super Bitmap> observer) {
        // Local images are decoded directly, remote ones are fetched through the downloader.
        if (localSource.isLocal(Uri.parse(url))) {
            Single.create((final SingleEmitter<Bitmap> emitter) -> decodeAndEmit(emitter)).subscribe(observer);
        } else {
            final Request request = new Request.Builder()
                    .url(url)
                    .build();

            final Call call = downloader.newCall(request);

            final BitmapCallback callback = new BitmapCallback(call, observer, options);
            // The callback becomes the observer's disposable before the call is enqueued, because
            // Rx requires onSubscribe before any onSuccess or onError.
            observer.onSubscribe(callback);

            call.enqueue(callback);
        }
    }

    private void decodeAndEmit(final SingleEmitter<? super Bitmap> emitter) {
        try {
            final InputStream stream = source.openStream(url);
            // Disposing the subscription closes the stream, which ends the read early.
            emitter.setCancellable(() -> closeStream(stream));

            final Bitmap bitmap = decodeStream(stream, options);

            if (!emitter.isDisposed()) {
                emitter.onSuccess(bitmap);
            }
        } catch (final java.io.InterruptedIOException e) {
            Thread.currentThread().interrupt();
            if (!emitter.isDisposed()) emitter.onError(e);
        } catch (final Throwable e) {
            emitter.onError(e);
        }
    }

    private static void closeStream(@Nullable final InputStream stream) throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    @NonNull
    @SneakyThrows
    private static Bitmap decodeStream(@NonNull final InputStream stream, final BitmapFactory.Options options) {

        // try-with-resources closes the wrapper, and through it the given stream, on every exit
        // path.
        try (final ErrorTrackingInputStream is = new ErrorTrackingInputStream(stream)) {
            final Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

            // The read failure is checked before the null test so the caller sees the real cause:
            // a connection dropped mid-body ends as IOException, while bytes that are not an image
            // end as IllegalArgumentException.
            final IOException ex = is.getLastError();
            if (ex != null) {
                throw ex;
            }

            if (bitmap == null) {
                throw new IllegalArgumentException("Bitmap may not be null");
            }

            return bitmap;
        }
    }

    /**
     * Nothing is opened or requested until subscription, and each subscription repeats the whole
     * fetch and decode.
     */
    public static Single<Bitmap> create(final String url,
                                        final CachingDownloader downloader,
                                        final AssetLoader source,
                                        final BitmapFactory.Options options) {

        return new ImageDecodeSingle(url, downloader, source, options);
    }
}
