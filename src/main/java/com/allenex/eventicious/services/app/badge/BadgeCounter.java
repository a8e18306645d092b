package com.allenex.eventicious.services.app.badge;

/**
 * The badge of a menu item or of the toolbar icon: empty, or a count of unseen items.
 */
public abstract class BadgeCounter {

    private static final BadgeCounter EMPTY = new BadgeCounter() {

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public String toString() {
            return "Empty";
        }
    };

    BadgeCounter() {
    }

    /**
     * A count of 0 or less gives the empty badge.
     */
    public static BadgeCounter of(final int count) {
        return count > 0 ? new BadgeCount(count) : EMPTY;
    }

    public abstract boolean isEmpty();

    /**
     * A badge with a number of unseen items, always above 0.
     */
    public static final class BadgeCount extends BadgeCounter {

        private final int value;

        BadgeCount(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean equals(final Object o) {
            return o instanceof BadgeCount && ((BadgeCount) o).value == value;
        }

        @Override
        public int hashCode() {
            return value;
        }

        @Override
        public String toString() {
            return "Count(" + value + ")";
        }
    }
}
