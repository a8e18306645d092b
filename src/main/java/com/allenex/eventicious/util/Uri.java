package com.allenex.eventicious.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The parts of a URL that the API client compares, read without the Android framework.
 */
public final class Uri {
    private final URI uri;

    private Uri(final URI uri) {
        this.uri = uri;
    }

    /**
     * A value that is no URL gives a Uri whose parts are all null.
     */
    public static Uri parse(final String value) {
        try {
            return new Uri(value == null ? null : new URI(value));
        } catch (URISyntaxException e) {
            return new Uri(null);
        }
    }

    public String getScheme() {
        return uri == null ? null : uri.getScheme();
    }

    /**
     * The host without the port, as in "api.events.example".
     */
    public String getHost() {
        return uri == null ? null : uri.getHost();
    }

    public String getPath() {
        return uri == null ? null : uri.getPath();
    }
}
