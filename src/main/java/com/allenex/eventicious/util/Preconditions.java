package com.allenex.eventicious.util;

/**
 * Fail-fast checks of what a screen needs bound before it starts. The message comes first.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws NullPointerException with the message when value is null.
     */
    public static <T> T checkNotNull(final String message, final T value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * @throws IllegalStateException with the message when value is null.
     */
    public static <T> T checkState(final String message, final T value) {
        if (value == null) {
            throw new IllegalStateException(message);
        }
        return value;
    }
}
