/*
 * Immutable holder of one int, built only through its Builder, which has no setter and so always
 * supplies 999.
 */
package com.allenex.eventicious.db;

final class Revision {
    static final class Builder {
        private int min = 999;

        Builder() {
        }

        Revision build() {
            return new Revision(min);
        }
    }

    private final int value;

    private Revision(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
