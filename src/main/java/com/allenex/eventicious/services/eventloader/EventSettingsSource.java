/*
 * Saves the snapshot's event settings under its event id and locale; the Completable from
 * saveSettings is built once in the constructor and each subscriber subscribes to it.
 */
package com.allenex.eventicious.services.eventloader;

import com.allenex.eventicious.services.event.EventContracts.EventSettingsStorage;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;

final class EventSettingsSource extends Completable {

    private final Completable completable;

    private EventSettingsSource(EventSettingsStorage saver, EventResources resources) {
        completable = saver.saveSettings(
                resources.snapshot.event.key.id,
                resources.snapshot.event.locale,
                resources.snapshot.settings);
    }

    @Override
    protected void subscribeActual(CompletableObserver co) {
        completable.subscribe(co);
    }

    static EventSettingsSource create(EventSettingsStorage saver, EventResources resources) {
        return new EventSettingsSource(saver, resources);
    }
}
