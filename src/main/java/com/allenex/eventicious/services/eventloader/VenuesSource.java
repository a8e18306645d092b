/*
 * Makes sure the snapshot's event has a venue for its locale. It first runs setVenueNote for the
 * event id, code and locale. Then it looks the venue up and, when nothing is found, builds a
 * LocalePair from the event and saves it.
 */
package com.allenex.eventicious.services.eventloader;

import com.allenex.eventicious.converters.EntityFactoryKt;
import com.allenex.eventicious.db.EventDao.VenueDao;
import com.allenex.eventicious.db.entities.LocalePair;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

final class VenuesSource extends Completable {

    private final Completable completable;

    private VenuesSource(VenueDao storage, EventResources resources) {
        final long eventId = resources.snapshot.event.key.id;
        final String eventCode = resources.snapshot.event.key.code;
        final String locale = resources.snapshot.event.locale;

        final Completable removeNotes = storage.setVenueNote(eventId, eventCode, locale);
        // switchIfEmpty runs the save only when findVenueByName is empty; ignoreElement turns
        // either outcome into completion, so a venue that is found is left unchanged.
        final Completable findMainVenue = storage
                .findVenueByName(eventId, locale)
                .switchIfEmpty(Maybe
                        .just(EntityFactoryKt.createLocalePair(eventId, locale, eventCode))
                        .flatMap(localePair -> saveVenue(storage, localePair)))
                        .ignoreElement();

        completable = Completable.concatArray(removeNotes, findMainVenue);
    }

    @Override
    protected void subscribeActual(CompletableObserver co) {
        completable.subscribe(co);
    }

    static VenuesSource create(VenueDao storage, EventResources resources) {
        return new VenuesSource(storage, resources);
    }

    /**
     * The save's Completable becomes an empty Maybe, which keeps the switchIfEmpty chain typed as
     * a Maybe.
     */
    private static MaybeSource saveVenue(VenueDao storage, LocalePair localePair) {
        return storage.saveVenue(localePair).toMaybe();
    }
}
