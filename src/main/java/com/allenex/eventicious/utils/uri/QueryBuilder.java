/*
 * Builds a URL string from a scheme, an authority, encoded path segments and encoded query pairs.
 * Each setter returns the builder, so calls chain. Scheme and authority are replaced by each call,
 * while path segments and query pairs pile up in call order. toString joins the parts, and host
 * and param are other names for authority and appendQueryParameter.
 */
package com.allenex.eventicious.utils.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds an absolute URL: scheme, authority (host and optional port), path segments and query
 * parameters, each encoded. path and appendPath both append: "a/b" adds the segments a and b.
 */
public final class QueryBuilder {
    private String scheme = "https";
    private String authority = "";
    private final StringBuilder path = new StringBuilder();
    private final StringBuilder query = new StringBuilder();

    public QueryBuilder scheme(final String scheme) {
        this.scheme = scheme;
        return this;
    }

    public QueryBuilder authority(final String authority) {
        this.authority = authority;
        return this;
    }

    public QueryBuilder host(final String host) {
        return authority(host);
    }

    public QueryBuilder path(final String path) {
        return appendPath(path);
    }

    public QueryBuilder appendPath(final String segments) {
        // Splitting on "/" and skipping empty pieces means "/a//b/" adds only the segments a and
        // b, and an empty or slash-only string adds nothing.
        for (final String segment : segments.split("/")) {
            if (!segment.isEmpty()) {
                // URLEncoder turns a space into "+", which a path reads as a plus sign, so it is
                // rewritten: "my file" becomes "/my%20file".
                path.append('/').append(encode(segment).replace("+", "%20"));
            }
        }
        return this;
    }

    public QueryBuilder appendQueryParameter(final String key, final String value) {
        // The first pair opens the query with '?', and every later pair is joined with '&'.
        query.append(query.length() == 0 ? '?' : '&')
             .append(encode(key))
             .append('=')
             .append(encode(value));
        return this;
    }

    public QueryBuilder param(final String key, final String value) {
        return appendQueryParameter(key, value);
    }

    @Override
    public String toString() {
        return scheme + "://" + authority + (path.length() == 0 ? "/" : path) + query;
    }

    private static String encode(final String value) {
        try {
            // A null key or value is encoded as empty, so ("a", null) adds "a=".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            throw new AssertionError(e);
        }
    }
}
