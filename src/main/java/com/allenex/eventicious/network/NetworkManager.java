package com.allenex.eventicious.network;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

/**
 * Sends a Request through OkHttp and hands back a NetworkResponse whose body is read later, once.
 * A successful body stays open until it is read or saved; a HEAD reply, an empty one or an error
 * reply is closed at once.
 */
public final class NetworkManager {
    private final OkHttpClient client;

    public NetworkManager(final OkHttpClient client) {
        this.client = client;
    }

    public NetworkResponse execute(final Request request) throws IOException {
        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .tag(request.getOptions());

        for (final Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }

        final String method = request.getMethod().name();
        RequestBody body = request.getBody() == null ? null : ((FormPartImpl) request.getBody()).requestBody();
        if (body == null && HttpMethod.requiresRequestBody(method)) {
            body = RequestBody.create(null, new byte[0]);
        }
        builder.method(method, body);

        final Call call = client.newCall(builder.build());
        final Response response = call.execute();

        final NetworkResponse result = new NetworkResponse();
        result.setStatusCode(response.code());
        result.setMessage(response.message());
        result.setHeaders(toMap(response.headers()));

        final ResponseBody responseBody = response.body();
        if (responseBody == null || request.getMethod() == Request.Method.HEAD) {
            response.close();
            result.setBody(new ResponseDownload(null, fileName(response)));
        } else if (!response.isSuccessful()) {
            // An error reply is short and callers look at its status only: read it now so the
            // connection goes back to the pool.
            final ResponseBody buffered = ResponseBody.create(responseBody.contentType(), responseBody.bytes());
            response.close();
            result.setBody(new ResponseDownload(buffered, fileName(response)));
        } else {
            result.setContentLength(responseBody.contentLength());
            result.setBody(new ResponseDownload(responseBody, fileName(response)));
        }
        return result;
    }

    /**
     * Names are looked up without regard to case; repeated headers are joined with ", " as HTTP
     * allows.
     */
    private static Map<String, String> toMap(final Headers headers) {
        final Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (final String name : headers.names()) {
            final List<String> values = headers.values(name);
            final StringBuilder joined = new StringBuilder();
            for (final String value : values) {
                if (joined.length() > 0) {
                    joined.append(", ");
                }
                joined.append(value);
            }
            map.put(name, joined.toString());
        }
        return map;
    }

    private static String fileName(final Response response) {
        final List<String> segments = response.request().url().pathSegments();
        final String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return last.isEmpty() ? "download" : last;
    }

    /**
     * The body of one response, read once: as a stream, or saved into a directory under the last
     * segment of the request's path.
     */
    private static final class ResponseDownload implements Download {
        private final ResponseBody body;
        private final String fileName;

        ResponseDownload(final ResponseBody body, final String fileName) {
            this.body = body;
            this.fileName = fileName;
        }

        @Override
        public File download(final String directory) throws IOException {
            final File file = new File(directory, fileName);
            try (InputStream input = openStream(); OutputStream output = new FileOutputStream(file)) {
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            return file;
        }

        @Override
        public String getFileName() {
            return fileName;
        }

        @Override
        public InputStream openStream() {
            return body == null ? new ByteArrayInputStream(new byte[0]) : body.byteStream();
        }
    }
}
