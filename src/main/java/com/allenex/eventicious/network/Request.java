package com.allenex.eventicious.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request for NetworkManager: method, absolute URL, headers, an optional body and options.
 * The path is the same value as the URL; callers set either.
 */
public final class Request {

    public enum Method {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD
    }

    /**
     * Told of each chunk read from the response body: the bytes read so far and the body's
     * length, -1 when unknown. The call can be canceled from inside the report.
     */
    public interface ProgressListener {
        void onProgress(Cancelable call, long done, long total);
    }

    /**
     * Extras that travel with the request down to the interceptors.
     */
    public static final class RequestOptions {
        private ProgressListener progressListener;

        public ProgressListener getProgressListener() {
            return progressListener;
        }

        public void setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }
    }

    private Method method = Method.GET;
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private FormPart body;
    private RequestOptions options;

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return url;
    }

    public void setPath(String path) {
        this.url = path;
    }

    /**
     * The headers set so far, in the order they were added. A second value for a name replaces
     * the first.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public FormPart getBody() {
        return body;
    }

    public void setBody(FormPart body) {
        this.body = body;
    }

    public RequestOptions getOptions() {
        return options;
    }

    public void setOptions(RequestOptions options) {
        this.options = options;
    }
}
