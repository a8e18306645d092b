/*
 * Serves page records, content versions and page links for an event from a reactive requery store.
 * Reads first take the Account that lookup emits for the event and filter pages by its content
 * locale, so each new account emission runs the query again. Link writes delete every PageLink of
 * the event before upserting the new ones. updateSpeakers deletes page records of one locale,
 * either all of them or those whose ids are not kept, and hands large id sets to Transactions in
 * chunks sized from config.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.ContentVersion;
import com.allenex.eventicious.db.entities.ContentVersionEntity;
import com.allenex.eventicious.db.entities.PageLink;
import com.allenex.eventicious.db.entities.PageRecord;
import com.allenex.eventicious.db.entities.PageRecordEntity;

import io.reactivex.internal.functions.Functions;
import io.requery.query.Order;
import io.requery.query.Result;

import java.util.Collection;
import java.util.List;

final class RequeryEntityStore implements EventDao.SpeakerDao {

    /**
     * Entity store that every query, delete and upsert in this class runs against.
     */
    private final io.requery.reactivex.ReactiveEntityStore<Object> store;
    /**
     * Passed to Transactions.applyBatches, where its getValue() sets how many ids go into one
     * delete chunk.
     */
    private final Revision config;
    /**
     * Source of the Account for an event; its content locale filters the page queries.
     */
    private final EventDao.VenueDao lookup;

    RequeryEntityStore(io.requery.reactivex.ReactiveEntityStore<Object> store, Revision config, EventDao.VenueDao lookup) {
        this.store = store;
        this.config = config;
        this.lookup = lookup;
    }

    @Override
    public io.reactivex.Maybe<ContentVersion> findSpeakerByKey(final long eventId, final String key) {
        // Emits a ContentVersionEntity with this event id and SOURCE equal to key, or completes
        // empty when none matches; the identity map only widens the type to ContentVersion.
        return store.select(ContentVersionEntity.class)
                .from(ContentVersionEntity.class)
                .where(ContentVersionEntity.EVENT_ID.eq(eventId))
                .and(ContentVersionEntity.SOURCE.eq(key))
                .get().maybe()
                .map(Functions.<ContentVersion>identity());
    }

    @Override
    public io.reactivex.Observable<PageRecord> findSpeaker(final long eventId, final long speakerId) {
        // flatMap keeps every earlier query subscribed, so after the account changes, rows found
        // for the old locale can still be emitted next to those for the new one.
        return lookup.observeAccount(eventId)
                .flatMap(new io.reactivex.functions.Function<Account, io.reactivex.ObservableSource<? extends PageRecord>>() {
                    @Override
                    public io.reactivex.ObservableSource<? extends PageRecord> apply(final Account venue) throws Exception {
                        return store.select(PageRecordEntity.class).from(PageRecordEntity.class)
                                .where(PageRecordEntity.EVENT_ID.eq(eventId))
                                .and(PageRecordEntity.ID.eq(speakerId))
                                .and(PageRecordEntity.LOCALE.eq(venue.getContentLocale()))
                                .get()
                                .observable();
                    }
                });
    }

    @Override
    public io.reactivex.Observable<List<PageRecord>> findSpeakers(final long eventId) {
        // switchMap disposes the query for the previous account as soon as a new one arrives, so
        // only lists for the latest locale are emitted.
        return lookup.observeAccount(eventId)
                .switchMap(new io.reactivex.functions.Function<Account, io.reactivex.ObservableSource<List<PageRecord>>>() {
                    @Override
                    public io.reactivex.ObservableSource<List<PageRecord>> apply(final Account venue)
                            throws Exception {
                        return queryPages(eventId, venue);
                    }
                });
    }

    /**
     * Orders the row with ID -1 first, then the rest by ascending ID: for ids 5, -1 and 2 the CASE
     * yields 1, 0 and 1, giving -1, 2, 5. Each emitted Result is turned into a list and cast to
     * List<PageRecord>.
     */
    private io.reactivex.ObservableSource<List<PageRecord>> queryPages(final long eventId, final Account venue) {
        return store.select(PageRecordEntity.class).from(PageRecordEntity.class)
                .where(PageRecordEntity.EVENT_ID.eq(eventId))
                .and(PageRecordEntity.LOCALE.eq(venue.getContentLocale()))
                .orderBy(io.requery.query.function.Case.type(Integer.class)
                        .when(PageRecordEntity.ID.eq(-1L), 0)
                        .elseThen(1), PageRecordEntity.ID.asc())
                .get().observableResult().map(result -> ((Result) result).toList())
                .map(CollectionEqualityKt::uncheckedCastList);
    }

    @Override
    public io.reactivex.Observable<List<PageRecord>> findSpeakerSummaries(final long eventId) {
        return lookup.observeAccount(eventId)
                .switchMap(new io.reactivex.functions.Function<Account, io.reactivex.ObservableSource<List<PageRecord>>>() {
                    @Override
                    public io.reactivex.ObservableSource<List<PageRecord>> apply(final Account venue)
                            throws Exception {
                        return queryLinkedPages(eventId, venue);
                    }
                });
    }

    /**
     * No ordering is applied, so list order is whatever the database returns.
     */
    private io.reactivex.ObservableSource<List<PageRecord>> queryLinkedPages(final long eventId, final Account venue) {
        // Joins PageLink on PAGE_ID = ID, so only pages that have a link row for this
        // event are returned. A page with no link is left out.
        return store.select(PageRecordEntity.class).from(PageRecordEntity.class)
                .join(PageLink.class)
                .on(PageLink.EVENT_ID.eq(eventId))
                .where(PageRecordEntity.EVENT_ID.eq(eventId))
                .and(PageRecordEntity.LOCALE.eq(venue.getContentLocale()))
                .and(PageLink.PAGE_ID.eq(PageRecordEntity.ID))
                .get().observableResult().map(result -> ((Result) result).toList())
                .map(CollectionEqualityKt::uncheckedCastList);
    }

    @Override
    public io.reactivex.Completable deleteSpeakers(final long eventId, final Collection<Long> ids) {
        // Replaces the event's link rows: all existing PageLink rows of the event are deleted
        // first, then one link per id is upserted, so an empty ids leaves the event with no links.
        // The upsert result is discarded.
        return deleteSpeakersByEvent(eventId)
                .andThen(store.upsert(kotlin.collections.CollectionsKt.map(ids, id -> newLink(eventId, id))).ignoreElement());
    }

    /**
     * Builds an unsaved PageLink pairing the event with one page id.
     */
    private static PageLink newLink(final long eventId, final Long id) {
        PageLink link = new PageLink();
        link.setEventId(eventId);
        link.setPageId(id);
        return link;
    }

    @Override
    public io.reactivex.Completable deleteSpeakersByEvent(final long eventId) {
        // Deletes every PageLink row of the event; the deleted-row count emitted by single() is
        // dropped.
        return store.delete(PageLink.class)
                .where(PageLink.EVENT_ID.eq(eventId))
                .get().single()
                .ignoreElement();
    }

    @Override
    public io.reactivex.Completable updateSpeakers(Collection<Long> ids, final long eventId, final String key) {
        // With no ids, the operation covers every record of the event whose LANGUAGE equals key.
        // Otherwise the stored ids not among them are split into chunks, and each chunk's operation
        // is limited to its speaker ids.
        if (ids.isEmpty()) {
            // The delete count is discarded, so the Completable only reports success or failure.
            return queryItemsByName(eventId, key).ignoreElement();
        } else {
            // The select runs blocking inside fromCallable, so nothing touches the database until
            // subscription. Example: stored ids 1, 2, 3 in locale key with ids {2} give stale [1,
            // 3], which are then deleted chunk by chunk; the 2 passed below is subtracted from
            // each chunk size in Transactions.partition.
            return io.reactivex.Single.fromCallable(() -> Transactions.idsNotIn(store.select(PageRecordEntity.class)
                    .where(PageRecordEntity.EVENT_ID.eq(eventId))
                    .and(PageRecordEntity.LOCALE.eq(key)).get().toList(), PageRecordEntity::getId, ids)
            ).flatMapCompletable(stale -> Transactions.applyBatches(new io.reactivex.functions.Function<Collection<Long>,
                            io.reactivex.Single<Integer>>() {
                        @Override
                        public io.reactivex.Single<Integer> apply(
                                final Collection<Long> chunk)
                                throws Exception {
                            return queryItemsIn(eventId, key, chunk);
                        }
                    }, stale, 2, config
            ).ignoreElement());
        }
    }

    /**
     * Deletes the records of the event and locale whose ID is in one chunk, emitting the
     * deleted-row count.
     */
    private io.reactivex.Single<Integer> queryItemsIn(final long eventId, final String key,
            final Collection<Long> ids) {
        return store.delete(PageRecordEntity.class).where(PageRecordEntity.EVENT_ID.eq(eventId))
                .and(PageRecordEntity.LOCALE.eq(key))
                .and(PageRecordEntity.ID.in(ids)).get().single();
    }

    /**
     * castCollection runs as soon as saveSpeakers is called, but the upsert itself runs only when
     * the Completable is subscribed, through flatMap.
     */
    @Override
    public io.reactivex.Completable saveSpeakers(Collection<PageRecord> speakers) {
        // The entity store works on entity types, so the PageRecord collection is cast before it
        // is handed to store.upsert.
        return io.reactivex.Single.just(CollectionEqualityKt.castCollection(speakers))
                .flatMap(store::upsert).ignoreElement();
    }

    /**
     * Deletes every record of the event in locale key and emits how many rows were removed.
     */
    private io.reactivex.Single<Integer> queryItemsByName(final long eventId, String key) {
        return store.delete(PageRecordEntity.class).where(PageRecordEntity.EVENT_ID.eq(eventId))
                .and(PageRecordEntity.LOCALE.eq(key))
                .get().single();
    }
}
