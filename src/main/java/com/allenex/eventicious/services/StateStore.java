package com.allenex.eventicious.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * A place to store key-value pairs, both common ones and ones of each event.
 */
public final class StateStore {

    /**
     * Common keys live in "eventicious-state"; each event has its own preferences file, so event
     * keys never clash with common keys or with another event's keys.
     */
    private final SharedPreferences prefs;

    private final Context context;

    /**
     * Creates an instance of state storage.
     *
     * @param context a context to use for state storing.
     */
    public StateStore(final Context context) {
        prefs = context.getSharedPreferences("eventicious-state", Context.MODE_PRIVATE);

        this.context = context;
    }

    /**
     * Retrieves a value from the storage.

     * @param key a key to return value for.
     * @param defValue a value to return if no value is associated with specified key.
     * @return a value associated with the key or the default value.
     */
    public String getString(final String key, final String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Stores a value in the storage.
     *
     * @param key a key to store value for.
     * @param value a value to store.
     */
    public void putString(final String key, final String value) {
        // apply writes to disk asynchronously, but getters see the new value at once.
        edit()
                .putString(key, value)
                .apply();
    }

    public Set<String> getStringSet(final String key) {
        // An absent key yields an empty set, never null.
        return prefs.getStringSet(key, Collections.emptySet());
    }

    public void putStringSet2(final String key, final Set<String> value) {
        edit()
                .putStringSet(key, value)
                .apply();
    }

    public long getLong(final String key, final long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(final String key, final long value) {
        edit()
                .putLong(key, value)
                .apply();
    }

    public void remove(final String key) {
        edit()
                .remove(key)
                .apply();
    }

    /**
     * Removes the key only from this event's preferences; a common key with the same name is left
     * untouched.
     */
    public void removeEventKey(final long eventId, final String key) {
        eventEditor(eventId)
                .remove(key)
                .apply();
    }

    /**
     * Gets a preferences editor associated with the storage.
     *
     * @return a preferences editor.
     */
    private SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public String getEventString(final long eventId, final String key, final String defValue) {
        return eventPrefs(eventId).getString(key, defValue);
    }

    public void putEventString(final long eventId, final String key, final String value) {
        eventEditor(eventId)
                .putString(key, value)
                .apply();
    }

    public long getEventLong(final long eventId, final String key, final long defValue) {
        return eventPrefs(eventId).getLong(key, defValue);
    }

    public void putEventLong(final long eventId, final String key, final long value) {
        eventEditor(eventId)
                .putLong(key, value)
                .apply();
    }

    public boolean getBoolean2(final String key, final boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean2(final String key, final boolean value) {
        edit()
                .putBoolean(key, value)
                .apply();
    }

    public boolean getEventBoolean(final long eventId, final String key, final boolean defValue) {
        return eventPrefs(eventId).getBoolean(key, defValue);
    }

    public void putEventBoolean(final long eventId, final String key, final boolean value) {
        eventEditor(eventId).putBoolean(key, value).apply();
    }

    /**
     * Gets a reference to preferences associated with the specified event.
     *
     * @param eventId an event to get preferences for.
     * @return an event preferences.
     */
    private SharedPreferences eventPrefs(final long eventId) {
        // E.g. event 42 uses the file "event-42-state"; Locale.US keeps the digits ASCII whatever
        // the device locale.
        final String fileName = String.format(Locale.US, "event-%d-state", eventId);

        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Gets a preferences editor for the specified event.
     *
     * @param eventId an event to get editor for.
     * @return an event editor.
     */
    private SharedPreferences.Editor eventEditor(final long eventId) {
        return eventPrefs(eventId).edit();
    }
}
