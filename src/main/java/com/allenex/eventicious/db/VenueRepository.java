package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.ContentVersion;
import com.allenex.eventicious.db.entities.ContentVersionEntity;
import com.allenex.eventicious.db.entities.LocalePair;
import com.allenex.eventicious.db.entities.LocalePairEntity;

import io.reactivex.e_2;
import io.reactivex.internal.functions.Functions;
import io.requery.query.ap;

import java.util.List;

/**
 * Venue DAO over the shared requery store. The store and scheduler go to TransactionBatcher, and
 * this class keeps its own reference to the store for queries.
 */
final class VenueRepository extends TransactionBatcher implements EventDao.VenueDao {
    private final io.requery.c.b_2<Object> dataStore;

    VenueRepository(final io.requery.c.b_2<Object> dataStore, final io.reactivex.r scheduler) {
        super(dataStore, scheduler);
        this.dataStore = dataStore;
    }

    @Override
    public io.reactivex.i<ContentVersion> findVenueDetails(final long eventId, final String locale) {
        // Both conditions must hold, so a version stored for another locale of the same event is
        // not returned.
        return ((io.requery.c.d) ((ap) dataStore.a(ContentVersionEntity.class, new io.requery.meta.l[0])
                .a_(ContentVersionEntity.EVENT_ID.b(Long.valueOf(eventId)))
                .a(ContentVersionEntity.LOCALE.b(locale))).get()).f().e(Functions.a());
    }

    @Override
    public io.reactivex.a_2 deleteVenue(final long eventId, final String locale) {
        // Removes every content version row that matches both the event id and the locale. Rows
        // for other locales of the same event stay.
        return ((io.requery.c.e) ((ap) dataStore.b(ContentVersionEntity.class)
                .a_(ContentVersionEntity.EVENT_ID.b(Long.valueOf(eventId)))
                .a(ContentVersionEntity.LOCALE.b(locale))).get()).a().c();
    }

    @Override
    public io.reactivex.a_2 saveVenueDetails(final ContentVersion venue) {
        return dataStore.a((ContentVersionEntity) venue).c();
    }

    @Override
    public io.reactivex.i<LocalePair> findVenueByName(final long venueLinkId, final String locale) {
        // Matches a pair on KEY and LOCALE together.
        return ((io.requery.c.d) ((ap) dataStore.a(LocalePairEntity.class, new io.requery.meta.l[0])
                .a_(LocalePairEntity.KEY.b(Long.valueOf(venueLinkId)))
                .a(LocalePairEntity.LOCALE.b(locale))).get()).f().e(Functions.a());
    }

    @Override
    public io.reactivex.i<LocalePair> findVenueByCode(final long venueLinkId, final String code) {
        // Same KEY filter as findVenueByName, but the code is matched against NAME and the locale
        // plays no part.
        return ((io.requery.c.d) ((ap) dataStore.a(LocalePairEntity.class, new io.requery.meta.l[0])
                .a_(LocalePairEntity.KEY.b(Long.valueOf(venueLinkId)))
                .a(LocalePairEntity.NAME.b(code))).get()).f().e(Functions.a());
    }

    @Override
    public io.reactivex.s<List<LocalePair>> watchVenues(final long eventId) {
        // The untyped list from queryLinks is turned into a LocalePair list through
        // Transactions.castList.
        return io.reactivex.s.b(() -> queryLinks(eventId))
                .e((io.reactivex.b.h<List, List<LocalePair>>) Transactions::castList);
    }

    /**
     * The event id is compared with KEY, the same column the other lookups fill with a venue link
     * id.
     */
    private List queryLinks(long eventId) {
        return ((io.requery.c.d) dataStore.a(LocalePairEntity.class, new io.requery.meta.l[0])
                .a_(LocalePairEntity.KEY.b(Long.valueOf(eventId))).get()).a();
    }

    @Override
    public io.reactivex.a_2 setVenueNote(final long venueLinkId, final String code, final String locale) {
        // All three conditions apply together. The locale condition is built with c, unlike the b
        // used for LOCALE in the other filters.
        return ((io.requery.c.e) ((ap) ((ap) dataStore.b(LocalePairEntity.class)
                .a_(LocalePairEntity.KEY.b(Long.valueOf(venueLinkId)))
                .a(LocalePairEntity.NAME.b(code))).a(LocalePairEntity.LOCALE.c(locale)))
                .get()).a().c();
    }

    @Override
    public io.reactivex.a_2 saveVenue(final LocalePair venueLink) {
        return dataStore.c((LocalePairEntity) venueLink).c();
    }

    @Override
    public io.reactivex.l<Account> findVenueMap(final long venueId) {
        // Looks up map rows by VENUE_ID, with a(1) applied to the query before it runs.
        return ((io.requery.c.d) dataStore.a(ContentLocaleEntity.class, new io.requery.meta.l[0])
                .a_(ContentLocaleEntity.VENUE_ID.b(Long.valueOf(venueId))).a(1).get()).h()
                .c((io.reactivex.b.h<io.requery.c.d, io.reactivex.o>) io.requery.c.d::g);
    }

    @Override
    public io.reactivex.i<Account> findFirstVenueMap(final long eventId) {
        // The eventId argument is compared with VENUE_ID, not with an event column.
        return ((io.requery.c.d) dataStore.a(ContentLocaleEntity.class, new io.requery.meta.l[0])
                .a_(ContentLocaleEntity.VENUE_ID.b(Long.valueOf(eventId))).get()).f().e(Functions.a());
    }

    /**
     * The lookup key is map.getVenueId(). When an old map is found, all rows of that venue are
     * removed before the new map is written.
     */
    @Override
    public io.reactivex.a_2 saveVenueMap(final Account map) {
        // Remove existing maps of the venue before saving the new one
        return findFirstVenueMap(map.getVenueId())
                .a((io.reactivex.b.h) ((io.reactivex.b.h<Account, io.reactivex.k>) oldVenue ->
                        replaceEntryIfChanged(map, oldVenue)))
                .a(dataStore.a((ContentLocaleEntity) map).e())
                .d(entry -> deleteRecord((ContentLocaleEntity) entry));
    }

    /**
     * Deletes every ContentLocaleEntity whose VENUE_ID equals the old map's venue id, then writes
     * the new entry.
     */
    private io.reactivex.k replaceEntryIfChanged(Account locale, Account oldMap) {
        return ((io.requery.c.e) dataStore.b(ContentLocaleEntity.class)
                .a_(ContentLocaleEntity.VENUE_ID.b(Long.valueOf(oldMap.getVenueId()))).get()).a()
                .a((io.reactivex.b.h<Integer, io.reactivex.w>) it -> deleteEntryOnUpdate(locale, it))
                .e();
    }

    /**
     * deletedMaps is not consulted, so the write happens whether zero rows or many were removed.
     */
    private io.reactivex.w deleteEntryOnUpdate(Account locale, Integer deletedMaps) {
        return dataStore.a((ContentLocaleEntity) locale);
    }

    private static e_2 deleteRecord(final ContentLocaleEntity map) {
        return io.reactivex.a_2.a();
    }
}
