/*
 * Reads, saves and prunes advertisements stored per event and per language tag. The find methods
 * start from the account stream of VenueDao and run a fresh query for each account it emits, so
 * their lists follow a change of content language; findAdvertisementDates is built on
 * findAdvertisements. saveAdvertisements and updateAdvertisements are the write side: the first
 * upserts the given rows, the second deletes the rows of an event and language whose ids are
 * absent from a given set.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.AdvertisementEntity;
import com.allenex.eventicious.db.entities.AdvertisementEntity2;
import com.allenex.eventicious.db.entities.LocationEntity_AdvertisementEntity;
import com.allenex.eventicious.utils.DateUtils2;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Advertisements over the shared requery store, read in the content language of the event's
 * account (see VenueDao.observeAccount), again whenever that account emits.
 */
final class AdvertisementRepository implements EventDao.AdvertisementDao {
    /**
     * Shared requery store; every query and write in this class goes through it.
     */
    private final ReactiveEntityStore<Object> store;
    /**
     * Only passed on to Transactions.applyBatchesOn; this class reads nothing from it.
     */
    private final Revision revision;
    /**
     * Source of the account whose content locale picks the language of every query here.
     */
    private final EventDao.VenueDao venues;

    AdvertisementRepository(final ReactiveEntityStore<Object> store, final Revision revision,
                            final EventDao.VenueDao venues) {
        this.store = store;
        this.revision = revision;
        this.venues = venues;
    }

    /**
     * The days (start of day) on which advertisements start, each once, in ascending order.
     */
    @Override
    public Observable<List<Date>> findAdvertisementDates(final long eventId) {
        return findAdvertisements(eventId).map(advertisements -> {
            // A TreeSet drops repeated days and keeps them sorted: ads at 09:00 and 15:00 on one
            // day plus one on the next day give two dates.
            final TreeSet<Date> days = new TreeSet<>();
            for (final Advertisement advertisement : advertisements) {
                // Ads without a start date add no day.
                if (advertisement.getStartDate() != null) {
                    days.add(DateUtils2.startOfDay(advertisement.getStartDate()));
                }
            }
            return new ArrayList<>(days);
        });
    }

    @Override
    public Observable<List<Advertisement>> findAdvertisements(final long eventId) {
        // switchMapSingle drops a query still running for an earlier account, so only the list for
        // the latest content locale is emitted.
        return venues.observeAccount(eventId)
                .switchMapSingle(account -> Single.fromCallable(() -> queryAdvertisements(eventId, account)));
    }

    @Override
    public Completable saveAdvertisements(final Collection<Advertisement> advertisements) {
        // Each item must be an AdvertisementEntity; any other Advertisement implementation fails
        // the cast before the Completable is returned.
        final List<AdvertisementEntity> entities = new ArrayList<>(advertisements.size());
        for (final Advertisement advertisement : advertisements) {
            entities.add((AdvertisementEntity) advertisement);
        }
        return store.upsert(entities).ignoreElement();
    }

    /**
     * The advertisements shown at the location with the given server id.
     */
    @Override
    public Observable<List<Advertisement>> findAdvertisementsInEvent(final long eventId, final long locationId) {
        return venues.observeAccount(eventId)
                .switchMapSingle(account -> Single.fromCallable(() -> queryAdvertisementsAt(eventId, locationId, account)));
    }

    /**
     * Deletes the event's advertisements of the language whose server ids are not among the given
     * ones (with no ids, all of them).
     */
    @Override
    public Completable updateAdvertisements(final Collection<Long> ids, final long eventId, final String locale) {
        // With no ids, every row of the event and language goes in one delete, without building an
        // id list.
        if (ids.isEmpty()) {
            return store.delete(AdvertisementEntity.class)
                    .where(AdvertisementEntity.EVENT_ID.eq(eventId))
                    .and(AdvertisementEntity.LOCALE.eq(locale))
                    .get().single().ignoreElement();
        }
        // The stored ids not among the given ones are deleted, in batches.
        return Single.fromCallable(() -> Transactions.idsNotIn(store.select(AdvertisementEntity.class)
                .where(AdvertisementEntity.EVENT_ID.eq(eventId))
                .and(AdvertisementEntity.LOCALE.eq(locale))
                .get().toList(), AdvertisementEntity::getId, ids)
        ).flatMapCompletable(stale -> Transactions.applyBatchesOn(stale, 2, revision, batch -> store.delete(AdvertisementEntity.class)
                .where(AdvertisementEntity.EVENT_ID.eq(eventId))
                .and(AdvertisementEntity.LOCALE.eq(locale))
                .and(AdvertisementEntity.ID.in(batch))
                .get().single()).ignoreElement());
    }

    private List<Advertisement> queryAdvertisements(final long eventId, final Account account) {
        // Copied into a new list so the entity rows fit the List<Advertisement> return type; ads
        // with the same start date are ordered by title.
        return new ArrayList<>(store.select(AdvertisementEntity.class)
                .where(AdvertisementEntity.EVENT_ID.eq(eventId))
                .and(AdvertisementEntity.LOCALE.eq(account.getContentLocale()))
                .orderBy(AdvertisementEntity.START_DATE.asc(), AdvertisementEntity.TITLE.asc())
                .get().toList());
    }

    private List<Advertisement> queryAdvertisementsAt(final long eventId, final long locationId, final Account account) {
        // The join table links advertisements to AdvertisementEntity2 rows by key, and the filter
        // matches the ID of that row against locationId; the event and language filters are the
        // same as in queryAdvertisements.
        return new ArrayList<>(store.select(AdvertisementEntity.class)
                .join(LocationEntity_AdvertisementEntity.class)
                .on(LocationEntity_AdvertisementEntity.ADVERTISEMENT_ID.eq(AdvertisementEntity.KEY))
                .join(AdvertisementEntity2.class)
                .on(AdvertisementEntity2.KEY.eq(LocationEntity_AdvertisementEntity.LOCATION_ID))
                .where(AdvertisementEntity.EVENT_ID.eq(eventId))
                .and(AdvertisementEntity.LOCALE.eq(account.getContentLocale()))
                .and(AdvertisementEntity2.ID.eq(locationId))
                .orderBy(AdvertisementEntity.START_DATE.asc(), AdvertisementEntity.TITLE.asc())
                .get().toList());
    }
}
