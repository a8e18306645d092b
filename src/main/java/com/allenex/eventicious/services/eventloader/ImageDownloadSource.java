/*
 * Downloads one image URL as a Completable that completes once the whole response body has been
 * read, or at once when LocalImageSource treats the URL as local. The OkHttp call is enqueued with
 * a DownloadCallback, which drains the body and passes the Response on to CallbackObserver. That
 * observer drops the value and forwards completion or error to the subscriber.
 */
package com.allenex.eventicious.services.eventloader;

import android.net.Uri;

import com.allenex.eventicious.api.ApiCallback;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.image.LocalImageSource;
import com.allenex.eventicious.services.image.CachingDownloader;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

public final class ImageDownloadSource extends Completable {

    private final String url;
    private final CachingDownloader downloader;
    private final LocalImageSource imageSource;

    private ImageDownloadSource(String url,
                                CachingDownloader downloader,
                                AssetLoader assetLoader) {

        this.url = url;
        this.downloader = downloader;
        this.imageSource = new LocalImageSource(assetLoader);
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        // No need to download if image is local
        if (imageSource.isLocal(Uri.parse(url)))
            observer.onComplete();
        else {
            final Request request = new Request.Builder()
                    .url(url)
                    .build();

            final Call call = downloader.newCall(request);
            final SingleObserver<Response> resultObserver = new CallbackObserver<>(observer);

            final DownloadCallback callback = new DownloadCallback(call, resultObserver);

            // The callback is given to the observer as its Disposable before the call is enqueued,
            // so the subscriber holds it before any result can arrive.
            resultObserver.onSubscribe(callback);

            call.enqueue(callback);
        }
    }

    public static Completable create(String url,
                                     CachingDownloader downloader,
                                     AssetLoader assetLoader) {

        return new ImageDownloadSource(url, downloader, assetLoader);
    }

    private static final class DownloadCallback extends ApiCallback<Response> {

        DownloadCallback(Call call, SingleObserver<? super Response> resultObserver) {
            super(call, resultObserver);
        }

        /**
         * Reading the body into a blackhole consumes every byte without keeping it in memory; a
         * response without a body is returned as is, and an IOException while reading is thrown to
         * the caller.
         */
        @Override
        protected Response parseResponse(Response response) throws IOException {
            final ResponseBody body = response.body();

            if (body != null)
                Okio.buffer(body.source()).readAll(Okio.blackhole());

            return response;
        }
    }

    /**
     * Adapts a SingleObserver to a CompletableObserver: success becomes onComplete with the value
     * discarded, and errors and the Disposable are forwarded unchanged.
     */
    private static final class CallbackObserver<T> implements SingleObserver<T> {

        final CompletableObserver observer;

        CallbackObserver(CompletableObserver co) {
            observer = co;
        }

        @Override
        public void onSuccess(T value) {
            observer.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            observer.onError(e);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            observer.onSubscribe(disposable);
        }
    }
}
