/*
 * Immutable progress result that ZipResourceLoader emits while a download runs; instances are made
 * through of and compared by value.
 */
package com.allenex.eventicious.ui.web.resource;

import java.util.Objects;

/**
 * Progress value implementation.
 */

final class ProgressValueImpl implements ResourceLoader.ProgressValue {

    private final float progress;

    private ProgressValueImpl(final float progress) {
        this.progress = progress;
    }

    @Override
    public float getKey() {
        return progress;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ProgressValueImpl that = (ProgressValueImpl)o;

        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, which matches the
        // boxed Float hash from Objects.hash.
        return Float.compare(that.progress, progress) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(progress);
    }

    /**
     * Returns the wider ResourceResult type so the value fits straight into the loader streams.
     */
    static ResourceLoader.ResourceResult of(final float progress) {
        return new ProgressValueImpl(progress);
    }
}
