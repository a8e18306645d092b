/*
 * Serves track queries from location rows stored as AdvertisementEntity2, filtered by event,
 * content locale and id. Reading a track first resolves the event's account through the venue DAO,
 * so that the account's content locale can narrow the rows. The track count is a live query that
 * reruns on changes to the location table and its two join tables. Updating deletes the stored
 * rows for an event and locale whose ids are not in the given set, in batches through the shared
 * transaction helpers. Saving upserts all tracks in one store call.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.AdvertisementEntity2;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.LocationEntity_AdvertisementEntity;
import com.allenex.eventicious.db.entities.SessionEntity_LocationEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collection;
import java.util.Set;

/**
 * Track queries backed by the location rows (AdvertisementEntity2), scoped by event, content
 * locale and location id.
 */
final class LocationRepository implements EventDao.TrackDao {

    private final ReactiveEntityStore<Object> dataStore;
    private final Revision revision;
    private final EventDao.VenueDao venues;
    private final TableChangeSource changes;

    LocationRepository(ReactiveEntityStore<Object> dataStore,
                       Revision revision,
                       EventDao.VenueDao venues,
                       TableChangeSource changes) {

        this.dataStore = dataStore;
        this.revision = revision;
        this.venues = venues;
        this.changes = changes;
    }

    @Override
    public Observable<LocationEntity> findTrack(final long event, final long locationId) {
        // The account lookup comes first, because the location rows are filtered by that
        // account's content locale.
        return venues.findAccount(event)
                        .flatMapObservable(account -> findLocation(locationId, account));
    }

    /**
     * observableResult emits the query result as a whole, and flatMap expands it into one emission
     * per matching row. A location id with no row in the account's locale therefore completes with
     * no items.
     */
    private ObservableSource findLocation(long locationId, Account account) {

        return dataStore.select(AdvertisementEntity2.class)
                        .where(AdvertisementEntity2.ID.eq(locationId))
                        .and(AdvertisementEntity2.LOCALE.eq(account.getContentLocale()))
                        .get()
                        .observableResult()
                        .flatMap(io.requery.reactivex.ReactiveResult::observable);
    }

    @Override
    public Observable<Integer> countTracks(final long event) {

        // Count once at start, then again whenever a related table changes.
        final Observable<Integer> trigger = Observable.just(0);

        final Observable<Set<Class>> changeObserver = changes.observeTables()
                                                    .filter(LocationRepository::hasLocationChanges);

        // Because each trigger is switched, a change arriving mid-count cancels the older count
        // and only the newest value is emitted.
        return Observable.merge(trigger, changeObserver)
                .switchMapSingle(change -> countLocations(event, change));
    }

    /**
     * Only these three classes rerun the count.
     */
    private static boolean hasLocationChanges(Set<Class> types) {

        return types.contains(LocationEntity.class)
                || types.contains(SessionEntity_LocationEntity.class)
                || types.contains(LocationEntity_AdvertisementEntity.class);
    }

    /**
     * Counts the event's rows whose key appears in either join table. For example, if key 5 is
     * linked to a session and key 7 to an advertisement, both are counted, while an unlinked key 9
     * is not. The trigger argument is ignored.
     */
    private SingleSource<Integer> countLocations(long event, Object trigger) {

        return dataStore.count(AdvertisementEntity2.class)
                        .from(AdvertisementEntity2.class)
                        .where(AdvertisementEntity2.EVENT_ID.eq(event))
                        .and(AdvertisementEntity2.KEY.in(dataStore.select(SessionEntity_LocationEntity.LOCATION_ID))
                                                  .or(AdvertisementEntity2.KEY.in(dataStore.select(LocationEntity_AdvertisementEntity.LOCATION_ID))))
                        .get().single();
    }

    /**
     * Deletes every row for the event and locale, with no id filter; single() emits the number of
     * rows removed.
     */
    private Single<Integer> deleteLocations(final long event, final String locale) {

        return dataStore.delete(AdvertisementEntity2.class)
                        .where(AdvertisementEntity2.EVENT_ID.eq(event))
                        .and(AdvertisementEntity2.LOCALE.eq(locale))
                        .get().single();
    }

    @Override
    public Completable updateTracks(final Collection<Long> ids, final long event, final String locale) {

        // With no ids given, the id filter is dropped, so every row for this event and locale is
        // covered.
        if (ids.isEmpty()) {
            return deleteLocations(event, locale).ignoreElement();
        }

        // The stored ids not among the given ones are deleted, each batch filtering by event and
        // locale plus its own subset of them.
        return Single.fromCallable(() -> Transactions.idsNotIn(dataStore.select(AdvertisementEntity2.class)
                .where(AdvertisementEntity2.EVENT_ID.eq(event))
                .and(AdvertisementEntity2.LOCALE.eq(locale))
                .get().toList(), AdvertisementEntity2::getId, ids)
        ).flatMapCompletable(stale -> Transactions.applyBatches(batch -> deleteLocationsIn(event, locale, batch),
                                           stale,
                                           2,
                                           revision).ignoreElement());
    }

    /**
     * Each batch narrows the delete by event and locale as well as by id, so rows sharing an id
     * under another event or locale survive.
     */
    private Single<Integer> deleteLocationsIn(final long event, final String locale, final Collection<Long> batch) {

        return dataStore.delete(AdvertisementEntity2.class)
                        .where(AdvertisementEntity2.EVENT_ID.eq(event))
                        .and(AdvertisementEntity2.LOCALE.eq(locale))
                        .and(AdvertisementEntity2.ID.in(batch))
                        .get().single();
    }

    @Override
    public Completable saveTracks(Collection<LocationEntity> tracks) {
        // The tracks are widened to the store's element type by castCollection and upserted
        // together, so rows that already exist are updated and new ones inserted.
        return Single.just(CollectionEqualityKt.castCollection(tracks))
                .flatMap(dataStore::upsert)
                .ignoreElement();
    }
}
