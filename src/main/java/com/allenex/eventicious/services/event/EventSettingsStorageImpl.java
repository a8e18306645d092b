/*
 * Reads and writes an event's settings as JSON in a file that AppStorage chooses by event id and
 * locale. The blocking file work runs on the IO scheduler wrapped by SchedulerWrapper.
 */
package com.allenex.eventicious.services.event;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.rx.SchedulerWrapper;
import com.allenex.eventicious.services.AppStorage;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

final class EventSettingsStorageImpl implements EventContracts.EventSettingsStorage {

    private final Scheduler subscribeScheduler = new SchedulerWrapper(Schedulers.io());
    private final AppStorage storage;

    EventSettingsStorageImpl(final AppStorage storage) {
        this.storage = storage;
    }

    @Override
    public Single<EventSettings> loadSettings(final long eventId, final String locale) {
        // The file is read only when the Single is subscribed; a missing or unreadable file
        // surfaces as an IOException in onError.
        return Single.fromCallable(() -> readSettings(eventId, locale))
            .subscribeOn(subscribeScheduler);
    }

    private EventSettings readSettings(final long eventId, final String locale) throws IOException {
        final File settingsFile = storage.eventSettingsFile(eventId, locale);
        try (JsonReader reader = new JsonReader(new FileReader(settingsFile))) {
            return new Gson().fromJson(reader, EventSettings.class);
        }
    }

    @Override
    public Completable saveSettings(final long eventId, final String locale, final EventSettings settings) {

        return Completable.fromAction(() -> writeSettings(eventId, locale, settings))
            .subscribeOn(subscribeScheduler);
    }

    private void writeSettings(final long eventId, final String locale, final EventSettings settings) throws IOException {
        final File settingsFile = storage.eventSettingsFile(eventId, locale);
        // FileWriter truncates any existing file, so a save replaces the previous settings for
        // that event and locale. Try-with-resources closes and flushes the writer even when
        // serialization fails.
        try (Writer writer = new FileWriter(settingsFile)) {
            new Gson().toJson(settings, writer);
        }
    }
}
