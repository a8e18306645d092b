/*
 * Keeps the accepted flag under the "accepted" key of a StateStore built from the given context.
 * The store is read or written only when the returned Single or Completable is subscribed.
 */
package com.allenex.eventicious.services.consent;

import android.content.Context;

import com.allenex.eventicious.services.StateStore;

import io.reactivex.Completable;
import io.reactivex.Single;

public final class PrefsAcceptanceRepository implements AcceptanceRepository {

    private static final String KEY_ACCEPTED = "accepted";

    private final StateStore preferences;

    public PrefsAcceptanceRepository(final Context context) {
        super();

        preferences = new StateStore(context);
    }

    @Override
    public Single<Boolean> observeAccepted() {
        // fromCallable defers the lookup to subscription time, so each subscriber reads the
        // current value rather than one captured when the Single was built.
        return Single.fromCallable(() -> getPreferences())
                .map(pref -> readAccepted(pref));
    }

    private StateStore getPreferences() {
        return preferences;
    }

    private static Boolean readAccepted(final StateStore pref) {
        return pref.getBoolean2(KEY_ACCEPTED, false);
    }

    private void writeAccepted() {
        preferences.putBoolean2(KEY_ACCEPTED, true);
    }

    @Override
    public Completable accept() {
        // The write repeats on every subscription; accepting twice stores true again, and this
        // class offers no way back to false.
        return Completable.fromAction(() -> writeAccepted());
    }
}
