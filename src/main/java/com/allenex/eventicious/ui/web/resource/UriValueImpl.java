/*
 * Immutable result carrying the final Uri a loader resolved; instances are created through of and
 * compared by Uri equality.
 */
package com.allenex.eventicious.ui.web.resource;

import android.net.Uri;

import java.util.Objects;

/**
 * Uri value implementation.
 */

final class UriValueImpl implements ResourceLoader.UriValue {

    private final Uri uri;

    private UriValueImpl(final Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getKey() {
        return uri;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UriValueImpl that = (UriValueImpl)o;

        // Objects.equals is null-safe, so two values that both hold a null Uri are equal and hash
        // alike.
        return Objects.equals(uri, that.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri);
    }

    /**
     * Typed as ResourceResult so loaders can emit it in the same stream as progress values.
     */
    static ResourceLoader.ResourceResult of(final Uri uri) {
        return new UriValueImpl(uri);
    }
}
