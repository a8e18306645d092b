/*
 * Identifies one load by event id and locale and serves as the key of the in-flight load map.
 * Equality and hash use only eventId and locale, and id and code always copy them.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import java.util.Objects;

final class EventKey {
    final long eventId;
    final String locale;
    /**
     * The savers read the event id and the requested locale under these names.
     */
    final long id;
    final String code;

    EventKey(final long eventId, @NonNull final String locale) {
        this.eventId = eventId;
        this.locale = locale;
        this.id = eventId;
        this.code = locale;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final EventKey key = (EventKey) o;
        return eventId == key.eventId &&
                Objects.equals(locale, key.locale);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, locale);
    }
}
