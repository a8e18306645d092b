/*
 * Persists an event's localized strings as JSON files in a given directory, one file per event id
 * and locale. Reads and writes are serialized through a lock shared by all instances.
 */
package com.allenex.eventicious.services.event;

import com.google.gson.Gson;
import com.allenex.eventicious.api.model.event.EventStrings;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

public final class EventStringsStore {

    /**
     * Static, so stores that point at the same directory cannot interleave a write with a read of
     * the same file.
     */
    private static final Object LOCK = new Object();

    private static final Gson gson = new Gson();

    private final File directory;

    public EventStringsStore(final File directory) {
        this.directory = directory;
    }

    public Completable saveStrings(final long eventId, final String locale, final EventStrings strings) {

        // No scheduler is applied, so the file work runs on whatever thread subscribes.
        return Completable.fromAction(() -> writeStrings(eventId, locale, strings));
    }

    private void writeStrings(final long eventId, final String locale, final EventStrings strings) throws IOException {
        synchronized (LOCK) {
            try (Writer writer = new FileWriter(fileFor(eventId, locale))) {
                writer.write(gson.toJson(strings));
            }
        }
    }

    public Single<EventStrings> loadStrings(final long eventId, final String locale) {

        return Single.fromCallable(() -> readStrings(eventId, locale));
    }

    private EventStrings readStrings(final long eventId, final String locale) throws IOException {
        synchronized (LOCK) {
            try (Reader reader = new FileReader(fileFor(eventId, locale))) {
                return gson.fromJson(reader, EventStrings.class);
            }
        }
    }

    private File fileFor(final long eventId, final String locale) {
        // Locale.US keeps the id in ASCII digits; event 42 with locale "en" maps to
        // EventStrings-42-en.
        return new File(directory, String.format(Locale.US, "EventStrings-%d-%s", eventId, locale));
    }
}
