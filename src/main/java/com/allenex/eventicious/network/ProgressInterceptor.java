/*
 * Wraps the response body of each request tagged with Request.RequestOptions so that every read
 * reports the running byte count, the expected length and a handle that can cancel the call to the
 * options' progress listener. Responses to untagged requests pass through unchanged. The listener
 * is held weakly and is dropped at the end of the stream. The counting source is built lazily and
 * cached, so one counter spans the whole body.
 */
package com.allenex.eventicious.network;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public final class ProgressInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        Response response = chain.proceed(request);

        // The tag is checked only after proceed, so the request goes out unchanged and only the
        // body handed back to the caller is replaced.
        Object tag = request.tag();
        if (tag instanceof Request.RequestOptions) {
            ResponseBody responseBody = new ProgressResponseBody(chain.call(), response.body(),
                    ((Request.RequestOptions) tag).getProgressListener());
            return response.newBuilder().body(responseBody).build();
        } else {
            return response;
        }
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final CallCanceller canceller;
        /**
         * Weak reference, so this body does not keep the listener alive; once the listener is
         * collected, progress reports stop without error.
         */
        private final WeakReference<Request.ProgressListener> listenerRef;
        private BufferedSource bufferedSource;

        ProgressResponseBody(Call call, ResponseBody body,
                             Request.ProgressListener listener) {
            this.canceller = new CallCanceller(call);
            this.body = body;
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Creating the wrapped source once and caching it keeps one counter for the body, so a
            // second call to source() does not restart the count at zero.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        // Counts the bytes read and reports them to the listener until the end of the stream.
        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                private long bytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // -1 marks the end of the stream; clearing the reference here stops any later
                    // report and releases the listener.
                    if (bytesRead == -1) {
                        listenerRef.clear();
                    } else {
                        this.bytesRead += bytesRead;
                        Request.ProgressListener listener = listenerRef.get();
                        if (listener != null) {
                            // The running total is reported, so reads of 8192 and then 4000 bytes
                            // give 8192 and then 12192; the total comes from the wrapped body and
                            // is -1 when OkHttp does not know the length.
                            listener.onProgress(canceller, this.bytesRead, body.contentLength());
                        }
                    }
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Gives the listener a way to abort a download mid-stream by cancelling the underlying OkHttp
     * call.
     */
    private static class CallCanceller implements Cancelable {
        private final Call call;

        private CallCanceller(Call call) {
            this.call = call;
        }

        @Override
        public void cancel() {
            call.cancel();
        }
    }
}
