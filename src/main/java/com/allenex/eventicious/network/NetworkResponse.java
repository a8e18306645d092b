package com.allenex.eventicious.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Response of a network request
 */
public final class NetworkResponse {
    private int statusCode;
    private String message;
    /**
     * Never null: starts empty, and setHeaders replaces a null map with a new empty one.
     */
    private Map<String, String> headers = new HashMap<>();
    private Download body;
    private long contentLength;

    /**
     * Package-private, so instances are built only within this package and filled through its
     * package-private setters.
     */
    NetworkResponse() {
    }

    /**
     * Gets the status code returned by the server
     *
     * @return the status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * A map of headers in the response
     *
     * @return The map of headers
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<>() : headers;
    }

    /**
     * The downloadable content of the response.
     *
     * @return downloadable content to be obtained or null.
     */
    public Download getBody() {
        return body;
    }

    void setBody(Download body) {
        this.body = body;
    }

    /**
     * True if the response status code is in the 2xx range, false otherwise.
     *
     * @return true if the response status code indicates success.
     */
    public boolean isSuccessful() {
            // Half-open range: 200 through 299 count as success, while 300 and above do not.
            return statusCode >= 200 && statusCode < 300;
    }

    public String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
