package com.allenex.eventicious.services;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Provides access to settings files for specified event and locale and to the database file.
 */
public final class AppStorage {

    private final Context context;

    /**
     * Creates an instance of the storage for the specified context.
     *
     * @param context an application context.
     */
    public AppStorage(final Context context) {
        this.context = context;
    }

    /**
     * Gets a file for event settings for specified locale.
     *
     * @param locale a locale to tie the settings to.
     * @param id     an ID of an event.
     * @return a requested file.
     */
    public File eventSettingsFile(final long id, final String locale) {
        // One directory per event, e.g. id 42 gives "event-settings-42", holding one settings file
        // per locale.
        final File eventDir = new File(context.getFilesDir(), String.format(Locale.US, "event-settings-%s", id));

        // A plain file at the directory's path is removed so that the directory can be created.
        if (eventDir.exists() && eventDir.isFile()) {
            eventDir.delete();
        }

        if (!eventDir.exists()) {
            eventDir.mkdirs();
        }

        // E.g. locale "en" gives "EventSettings-en.json".
        return new File(eventDir, String.format(Locale.US, "EventSettings-%s.json", locale));
    }

    /**
     * Gets a file for an app database.
     *
     * @return a requested file.
     */
    public File databaseFile() {
        final File dbFile = context.getDatabasePath("eventicious-db");

        // Only the parent directory is created, so the file can be written later; the database
        // file itself is not created here.
        if (!dbFile.exists()) {
            final File dbDir = dbFile.getParentFile();

            if (dbDir != null) {
                dbDir.mkdirs();
            }
        }

        return dbFile;
    }
}
