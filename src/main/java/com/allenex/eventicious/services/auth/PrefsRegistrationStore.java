/*
 * Keeps a per-event flag saying registration was skipped, in StateStore; the Rx methods read and
 * write only when subscribed, while resetRegistration acts at once.
 */
package com.allenex.eventicious.services.auth;

import com.allenex.eventicious.services.StateStore;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Remembers, per event, that the user chose to use the event without registering.
 */
public final class PrefsRegistrationStore implements AuthComponent.RegistrationStore {

    private static final String KEY_SKIPPED = "registration.skipped";

    private final StateStore state;

    public PrefsRegistrationStore(final StateStore state) {
        this.state = state;
    }

    @Override
    public Single<Boolean> isRegistrationSkipped(final long eventId) {
        // A flag never set, or removed by resetRegistration, reads as false.
        return Single.fromCallable(() -> state.getEventBoolean(eventId, KEY_SKIPPED, false));
    }

    @Override
    public Completable skipRegistration(final long eventId) {
        // Nothing is stored until the Completable is subscribed.
        return Completable.fromAction(() -> state.putEventBoolean(eventId, KEY_SKIPPED, true));
    }

    /**
     * Makes the event offer registration again.
     */
    public void resetRegistration(final long eventId) {
        state.removeEventKey(eventId, KEY_SKIPPED);
    }
}
