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
import io.requery.query.ae;

import java.util.Collection;
import java.util.List;

/**
 * Speaker data access over a requery store. Page records are filtered by event and by the venue id
 * of the account that lookup emits for that event.
 */
final class RequeryEntityStore implements EventDao.SpeakerDao {

    private final io.requery.c.b_2<Object> store;
    private final Revision config;
    private final EventDao.VenueDao lookup;

    RequeryEntityStore(io.requery.c.b_2<Object> store, Revision config, EventDao.VenueDao lookup) {
        this.store = store;
        this.config = config;
        this.lookup = lookup;
    }

    @Override
    public io.reactivex.i<ContentVersion> findSpeakerByKey(final long eventId, final String key) {
        return store.a(ContentVersionEntity.class)
                .a(ContentVersionEntity.class)
                .a_(ContentVersionEntity.EVENT_ID.b(eventId))
                .a(ContentVersionEntity.SOURCE.b(key))
                .get().f()
                .e(Functions.<ContentVersion>a());
    }

    @Override
    public io.reactivex.l<PageRecord> findSpeaker(final long eventId, final long speakerId) {
        // Each Account emitted by lookup.observeAccount drives a new query, so results follow that
        // account's venue id rather than a fixed one.
        return lookup.observeAccount(eventId)
                .c(new io.reactivex.b.h<Account, io.reactivex.o<? extends PageRecord>>() {
                    @Override
                    public io.reactivex.o<? extends PageRecord> apply(final Account venue) throws Exception {
                        return store.a(PageRecordEntity.class).a(PageRecordEntity.class)
                                .a_(PageRecordEntity.EVENT_ID.b(eventId))
                                .a(PageRecordEntity.SPEAKER_ID.b(speakerId))
                                .a(PageRecordEntity.VENUE_ID.b(venue.getVenueId()))
                                .get()
                                .g();
                    }
                });
    }

    @Override
    public io.reactivex.l<List<PageRecord>> findSpeakers(final long eventId) {
        return lookup.observeAccount(eventId)
                .c(new io.reactivex.b.h<Account, io.reactivex.o<List<PageRecord>>>() {
                    @Override
                    public io.reactivex.o<List<PageRecord>> apply(final Account venue)
                            throws Exception {
                        return queryPages(eventId, venue);
                    }
                });
    }

    private io.reactivex.o<List<PageRecord>> queryPages(final long eventId, final Account venue) {
        return store.a(PageRecordEntity.class).a(PageRecordEntity.class)
                .a_(PageRecordEntity.EVENT_ID.b(eventId))
                .a(PageRecordEntity.VENUE_ID.b(venue.getVenueId()))
                .a(io.requery.query.a.a_2.a(PageRecordEntity.class)
                        .a(PageRecordEntity.SPEAKER_ID.b(-1L), Order.DESC)
                        .q(Order.ASC), PageRecordEntity.ID.P())
                .get().h().h(ae::a)
                .h(CollectionEqualityKt::uncheckedCastList);
    }

    @Override
    public io.reactivex.l<List<PageRecord>> findSpeakerSummaries(final long eventId) {
        return lookup.observeAccount(eventId)
                .c(new io.reactivex.b.h<Account, io.reactivex.o<List<PageRecord>>>() {
                    @Override
                    public io.reactivex.o<List<PageRecord>> apply(final Account venue)
                            throws Exception {
                        return queryLinkedPages(eventId, venue);
                    }
                });
    }

    private io.reactivex.o<List<PageRecord>> queryLinkedPages(final long eventId, final Account venue) {
        // Joins PageLink on PAGE_ID = SPEAKER_ID, so only pages that have a link row for this
        // event are returned. A page with no link is left out.
        return store.a(PageRecordEntity.class).a(PageRecordEntity.class)
                .a(PageLink.class)
                .a(PageLink.EVENT_ID.b(eventId))
                .a_(PageRecordEntity.EVENT_ID.b(eventId))
                .a(PageRecordEntity.VENUE_ID.b(venue.getVenueId()))
                .a(PageLink.PAGE_ID.b(PageRecordEntity.SPEAKER_ID))
                .get().h().h(ae::a)
                .h(CollectionEqualityKt::uncheckedCastList);
    }

    @Override
    public io.reactivex.a_2 deleteSpeakers(final long eventId, final Collection<Long> ids) {
        // Replaces the event's link set: all its PageLink rows are removed first, then one link
        // per id is inserted. Reversing the order would delete the new links, and an empty ids
        // leaves the event with none.
        return deleteSpeakersByEvent(eventId)
                .b(store.b(kotlin.collections.k.c(ids, id -> newLink(eventId, id))).c());
    }

    private static PageLink newLink(final long eventId, final Long id) {
        PageLink link = new PageLink();
        link.setEventId(eventId);
        link.setPageId(id);
        return link;
    }

    @Override
    public io.reactivex.a_2 deleteSpeakersByEvent(final long eventId) {
        return store.b(PageLink.class)
                .a_(PageLink.EVENT_ID.b(eventId))
                .get().a()
                .c();
    }

    @Override
    public io.reactivex.a_2 updateSpeakers(Collection<Long> ids, final long eventId, final String key) {
        // With no ids, the operation covers every record of the event whose VENUE_ID equals key.
        // Otherwise ids are split into chunks, and each chunk's operation is limited to its
        // speaker ids.
        if (ids.isEmpty()) {
            return queryItemsByName(eventId, key).c();
        } else {
            // The 2 reaches Transactions.partition as its overlap, which makes each chunk
            // config.getValue() - 3 ids long.
            return Transactions.applyBatches(new io.reactivex.b.h<Collection<Long>,
                            io.reactivex.s<Integer>>() {
                        @Override
                        public io.reactivex.s<Integer> apply(
                                final Collection<Long> chunk)
                                throws Exception {
                            return queryItemsIn(eventId, key, chunk);
                        }
                    }, ids, 2, config
            ).c();
        }
    }

    private io.reactivex.s<Integer> queryItemsIn(final long eventId, final String key,
            final Collection<Long> ids) {
        return store.b(PageRecordEntity.class).a_(PageRecordEntity.EVENT_ID.b(eventId))
                .a(PageRecordEntity.VENUE_ID.b(key))
                .a(PageRecordEntity.SPEAKER_ID.b(ids)).get().a();
    }

    @Override
    public io.reactivex.a_2 saveSpeakers(Collection<PageRecord> speakers) {
        // The entity store works on entity types, so the PageRecord collection is cast before it
        // is handed to store.b.
        return io.reactivex.s.a(CollectionEqualityKt.castCollection(speakers))
                .a(store::b).c();
    }

    private io.reactivex.s<Integer> queryItemsByName(final long eventId, String key) {
        return store.b(PageRecordEntity.class).a_(PageRecordEntity.EVENT_ID.b(eventId))
                .a(PageRecordEntity.VENUE_ID.b(key))
                .get().a();
    }
}
