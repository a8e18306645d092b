/*
 * Stores a sign-in token per event through StateStore and lets callers watch it: setCurrentUser
 * writes or removes the token and then pushes the event id on a relay, and observeCurrentUser
 * filters that relay to its own event and maps each id back to the stored token.
 */
package com.allenex.eventicious.services.auth;

import android.text.TextUtils;

import com.allenex.eventicious.services.StateStore;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

/**
 * Keeps each event's token in that event's preferences.
 */
public final class PrefsCurrentUserStore implements AuthComponent.CurrentUserStore {

    private static final String KEY_TOKEN = "auth.token";

    private final StateStore state;

    /**
     * Ids of the events whose token changed.
     */
    private final Relay<Long> changes = PublishRelay.<Long>create().toSerialized();

    public PrefsCurrentUserStore(final StateStore state) {
        this.state = state;
    }

    @Override
    public String getCurrentUser(final long eventId) {
        final String token = state.getEventString(eventId, KEY_TOKEN, null);

        // A stored empty string counts as no token, so readers only ever get null or a non-empty
        // token.
        return TextUtils.isEmpty(token) ? null : token;
    }

    @Override
    public boolean hasCurrentUser(final long eventId) {
        return getCurrentUser(eventId) != null;
    }

    @Override
    public void setCurrentUser(final long eventId, final String token) {
        if (TextUtils.isEmpty(token)) {
            state.removeEventKey(eventId, KEY_TOKEN);
        } else {
            state.putEventString(eventId, KEY_TOKEN, token);
        }

        // Sent even when the value did not change; watchers drop the repeat through
        // distinctUntilChanged.
        changes.accept(eventId);
    }

    @Override
    public Observable<String> observeCurrentUser(final long eventId) {
        // Emits the token at once, then again on each change for this event; no token is emitted
        // as "" because the stream cannot carry null.
        return changes
                .filter(id -> id == eventId)
                .startWith(eventId)
                .map(this::tokenOf)
                .distinctUntilChanged();
    }

    private String tokenOf(final long eventId) {
        final String token = getCurrentUser(eventId);

        return token != null ? token : "";
    }
}
