/*
 * Implements VenueDao over three tables. ContentVersionEntity rows are keyed by event id and
 * locale. LocalePairEntity rows carry an id with app and content locales. ContentLocaleEntity rows
 * are looked up by id and exposed as Account. Lookups return a Maybe, Single or Observable built
 * from requery's reactive results, and writes are insert, upsert or filtered-delete Completables.
 * saveVenueMap chains a lookup, a delete and an upsert so the new map replaces any rows with its
 * id. The store and scheduler are also passed to TransactionBatcher.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.ContentVersion;
import com.allenex.eventicious.db.entities.ContentVersionEntity;
import com.allenex.eventicious.db.entities.LocalePair;
import com.allenex.eventicious.db.entities.LocalePairEntity;

import io.reactivex.CompletableSource;
import io.reactivex.internal.functions.Functions;
import io.requery.query.WhereAndOr;

import java.util.List;

final class VenueRepository extends TransactionBatcher implements EventDao.VenueDao {
    private final io.requery.reactivex.ReactiveEntityStore<Object> dataStore;

    VenueRepository(final io.requery.reactivex.ReactiveEntityStore<Object> dataStore, final io.reactivex.Scheduler scheduler) {
        super(dataStore, scheduler);
        this.dataStore = dataStore;
    }

    @Override
    public io.reactivex.Maybe<ContentVersion> findVenueDetails(final long eventId, final String locale) {
        // Both conditions must hold. An empty Maybe means no row has this event and locale, and
        // the identity map only widens the entity type to ContentVersion.
        return ((io.requery.reactivex.ReactiveResult) ((WhereAndOr) dataStore.select(ContentVersionEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(ContentVersionEntity.EVENT_ID.eq(Long.valueOf(eventId)))
                .and(ContentVersionEntity.LOCALE.eq(locale))).get()).maybe().map(Functions.identity());
    }

    @Override
    public io.reactivex.Completable deleteVenue(final long eventId, final String locale) {
        // Deletes every version row for the event in that locale and discards the affected-row
        // count.
        return ((io.requery.reactivex.ReactiveScalar) ((WhereAndOr) dataStore.delete(ContentVersionEntity.class)
                .where(ContentVersionEntity.EVENT_ID.eq(Long.valueOf(eventId)))
                .and(ContentVersionEntity.LOCALE.eq(locale))).get()).single().ignoreElement();
    }

    @Override
    public io.reactivex.Completable saveVenueDetails(final ContentVersion venue) {
        // insert, unlike saveVenue's upsert, so an existing row with the same key is not replaced.
        return dataStore.insert((ContentVersionEntity) venue).ignoreElement();
    }

    @Override
    public io.reactivex.Maybe<LocalePair> findVenueByName(final long venueLinkId, final String locale) {
        return ((io.requery.reactivex.ReactiveResult) ((WhereAndOr) dataStore.select(LocalePairEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(LocalePairEntity.ID.eq(Long.valueOf(venueLinkId)))
                .and(LocalePairEntity.CONTENT_LOCALE.eq(locale))).get()).maybe().map(Functions.identity());
    }

    @Override
    public io.reactivex.Maybe<LocalePair> findVenueByCode(final long venueLinkId, final String code) {
        // Same id lookup as findVenueByName, but it matches APP_LOCALE instead of CONTENT_LOCALE.
        return ((io.requery.reactivex.ReactiveResult) ((WhereAndOr) dataStore.select(LocalePairEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(LocalePairEntity.ID.eq(Long.valueOf(venueLinkId)))
                .and(LocalePairEntity.APP_LOCALE.eq(code))).get()).maybe().map(Functions.identity());
    }

    @Override
    public io.reactivex.Single<List<LocalePair>> watchVenues(final long eventId) {
        // The query runs at subscription and returns every LocalePair with this id, cast to the
        // interface type by Transactions.castList.
        return io.reactivex.Single.fromCallable(() -> queryLinks(eventId))
                .map((io.reactivex.functions.Function<List, List<LocalePair>>) Transactions::castList);
    }

    private List queryLinks(long eventId) {
        return ((io.requery.reactivex.ReactiveResult) dataStore.select(LocalePairEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(LocalePairEntity.ID.eq(Long.valueOf(eventId))).get()).toList();
    }

    @Override
    public io.reactivex.Completable setVenueNote(final long venueLinkId, final String code, final String locale) {
        // All three conditions apply together. The locale condition is ne (not equal), unlike the eq
        // used for the locale in the other filters.
        return ((io.requery.reactivex.ReactiveScalar) ((WhereAndOr) ((WhereAndOr) dataStore.delete(LocalePairEntity.class)
                .where(LocalePairEntity.ID.eq(Long.valueOf(venueLinkId)))
                .and(LocalePairEntity.APP_LOCALE.eq(code))).and(LocalePairEntity.CONTENT_LOCALE.ne(locale)))
                .get()).single().ignoreElement();
    }

    @Override
    public io.reactivex.Completable saveVenue(final LocalePair venueLink) {
        // upsert updates the row with the same key if one exists, otherwise it inserts.
        return dataStore.upsert((LocalePairEntity) venueLink).ignoreElement();
    }

    @Override
    public io.reactivex.Observable<Account> findVenueMap(final long venueId) {
        // Looks up map rows by ID (the event's id), with limit(1) applied to the query before it runs.
        return ((io.requery.reactivex.ReactiveResult) dataStore.select(ContentLocaleEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(ContentLocaleEntity.ID.eq(Long.valueOf(venueId))).limit(1).get()).observableResult()
                .flatMap((io.reactivex.functions.Function<io.requery.reactivex.ReactiveResult, io.reactivex.ObservableSource>) io.requery.reactivex.ReactiveResult::observable);
    }

    @Override
    public io.reactivex.Maybe<Account> findFirstVenueMap(final long eventId) {
        // The eventId argument is compared with ID, the event's id.
        return ((io.requery.reactivex.ReactiveResult) dataStore.select(ContentLocaleEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(ContentLocaleEntity.ID.eq(Long.valueOf(eventId))).get()).maybe().map(Functions.identity());
    }

    @Override
    public io.reactivex.Completable saveVenueMap(final Account map) {
        // Remove existing maps of the venue before saving the new one
        return findFirstVenueMap(map.getId())
                .flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<Account, io.reactivex.MaybeSource>) oldVenue ->
                        replaceEntryIfChanged(map, oldVenue)))
                .switchIfEmpty(dataStore.upsert((ContentLocaleEntity) map).toMaybe())
                .flatMapCompletable(entry -> deleteRecord((ContentLocaleEntity) entry));
    }

    /**
     * Deletes every ContentLocaleEntity whose ID equals the old map's id, then writes
     * the new entry.
     */
    private io.reactivex.MaybeSource replaceEntryIfChanged(Account locale, Account oldMap) {
        return ((io.requery.reactivex.ReactiveScalar) dataStore.delete(ContentLocaleEntity.class)
                .where(ContentLocaleEntity.ID.eq(Long.valueOf(oldMap.getId()))).get()).single()
                .flatMap((io.reactivex.functions.Function<Integer, io.reactivex.SingleSource>) it -> deleteEntryOnUpdate(locale, it))
                .toMaybe();
    }

    private io.reactivex.SingleSource deleteEntryOnUpdate(Account locale, Integer deletedMaps) {
        return dataStore.upsert((ContentLocaleEntity) locale);
    }

    private static CompletableSource deleteRecord(final ContentLocaleEntity map) {
        return io.reactivex.Completable.complete();
    }
}
