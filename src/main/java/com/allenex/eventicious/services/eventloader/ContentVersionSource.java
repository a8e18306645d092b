/*
 * Replaces the stored content version of the snapshot's event: the entry for its event id and
 * locale is deleted, then the snapshot's version is saved, and this pair is what each subscriber
 * runs.
 */
package com.allenex.eventicious.services.eventloader;

import com.allenex.eventicious.db.EventDao.VenueDao;
import com.allenex.eventicious.db.entities.ContentVersion;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;

final class ContentVersionSource extends Completable {

    private final Completable completable;

    private ContentVersionSource(VenueDao storage, EventResources resources) {
        final ContentVersion version = resources.snapshot.event.contentVersion;
        final Completable removeOldVersions = storage.deleteVenue(version.getEventId(), version.getLocale());
        final Completable saveVersion = storage.saveVenueDetails(version);

        // concatArray runs the delete to completion before the save starts, so the new version is
        // not removed by its own cleanup.
        completable = Completable.concatArray(removeOldVersions, saveVersion);
    }

    @Override
    protected void subscribeActual(CompletableObserver co) {
        completable.subscribe(co);
    }

    static ContentVersionSource create(VenueDao storage, EventResources resources) {
        return new ContentVersionSource(storage, resources);
    }
}
