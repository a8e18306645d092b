package com.allenex.eventicious.services;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.config.ApplicationType;
import com.allenex.eventicious.config.SupportedLocales;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.assets.AssetLoader;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Copies bundled data of the branded app to the local storage.
 */
public final class DatabaseBootstrap {

    private final AppStorage storage;

    private final AssetLoader assets;

    private final StateStore state;

    /**
     * Creates an instance of the bootstrap.
     *
     * @param storage an application storage.
     * @param assets  assets loader.
     * @param state   a place to store current event settings.
     */
    public DatabaseBootstrap(final AppStorage storage,
                             final AssetLoader assets,
                             final StateStore state) {
        this.storage = storage;
        this.assets = assets;
        this.state = state;
    }

    /**
     * Copies a bundled database to a local storage.
     * <p>
     * It also stores info about current event.
     */
    public void copyOnStartup() {
        // Only branded builds copy a bundled database and event settings; other application types
        // skip both.
        if (AppConfig.APPLICATION_TYPE == ApplicationType.BRANDED) {
            // The two copies are independent: a failure in one is logged and the other still runs.
            copyDatabase();
            copyEventSettings();
        }
    }

    /**
     * Copy a database to the local storage.
     */
    private void copyDatabase() {
        try {
            final File dbFile = storage.databaseFile();

            // An existing database file is never overwritten, so the bundled copy is written only
            // when no file is present.
            if (!dbFile.exists()) {
                try (final Source dbAsset = Okio.source(assets.openDatabase());
                     final BufferedSink dbFileBuffer = Okio.buffer(Okio.sink(dbFile))) {
                    dbFileBuffer.writeAll(dbAsset);
                } catch (final IOException e) {
                    dbFile.delete();
                    throw e;
                }
            }
        } catch (final IOException e) {
            Logger.error("Bootstrap", "Unable to copy database", e);
        }
    }

    /**
     * Saves the current event ID and copies its bundled settings for each locale.
     */
    private void copyEventSettings() {
        try {
            final String eventIdStr = assets.getEventProperties().getProperty("eventId");

            // The eventId property must hold a decimal long, e.g. "42".
            final long eventId = Long.valueOf(eventIdStr);

            // Stored before the settings files are copied, so the current event is set even if a
            // copy fails.
            state.putLong("current_event", eventId);

            for (final String locale : SupportedLocales.LOCALES) {
                final File settingsFile = storage.eventSettingsFile(eventId, locale);

                // Each locale's file is copied only if missing; an I/O failure stops the remaining
                // locales, because the catch lies outside the loop.
                if (!settingsFile.exists()) {
                    try (final Source settingsAsset = Okio.source(assets.openEventSettings(locale));
                         final BufferedSink settingsFileBuffer = Okio.buffer(Okio.sink(settingsFile))) {
                        settingsFileBuffer.writeAll(settingsAsset);
                    } catch (final IOException e) {
                        settingsFile.delete();
                        throw e;
                    }
                }
            }
        } catch (final IOException e) {
            Logger.error("Bootstrap", "Unable to copy event settings", e);
        }
    }
}
