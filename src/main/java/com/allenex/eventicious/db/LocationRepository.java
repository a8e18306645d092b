package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.AdvertisementEntity2;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.LocationEntity_AdvertisementEntity;
import com.allenex.eventicious.db.entities.SessionEntity_LocationEntity;

import io.reactivex.a_2;
import io.reactivex.l;
import io.reactivex.o;
import io.reactivex.s;
import io.reactivex.w;
import io.requery.c.b_2;

import java.util.Collection;
import java.util.Set;

/**
 * Track queries backed by AdvertisementEntity2 rows, scoped by event, account and association.
 */
final class LocationRepository implements EventDao.TrackDao {

    private final b_2<Object> dataStore;
    private final Revision queue;
    private final EventDao.VenueDao locations;
    private final TableChangeSource changes;

    LocationRepository(b_2<Object> dataStore,
                       Revision queue,
                       EventDao.VenueDao locations,
                       TableChangeSource changes) {

        this.dataStore = dataStore;
        this.queue = queue;
        this.locations = locations;
        this.changes = changes;
    }

    @Override
    public l<LocationEntity> findTrack(final long event, final long association) {
        // The account lookup comes first, because the advertisement rows are filtered by that
        // account's id.
        return locations.findAccount(event)
                        .k(account -> findAdvertisements(association, account));
    }

    private o findAdvertisements(long association, Account account) {

        return dataStore.a(AdvertisementEntity2.class)
                        .a_(AdvertisementEntity2.ASSOCIATION_ID.b(association))
                        .a(AdvertisementEntity2.ACCOUNT_ID.b(account.getId()))
                        .get()
                        .h()
                        .c(io.requery.c.d::g);
    }

    @Override
    public l<Integer> countTracks(final long event) {

        // Count once at start, then again whenever a related table changes.
        final l<Integer> trigger = l.b(0);

        // Changes to either join table also cause a recount, not only changes to LocationEntity.
        final l<Set<Class>> changeObserver = changes.observeTables()
                                                    .a(LocationRepository::hasLocationChanges);

        return l.b(trigger, changeObserver)
                .l(change -> countAdvertisements(event, change));
    }

    private static boolean hasLocationChanges(Set<Class> types) {

        // These are the three tables the count depends on; a table missing from this list would
        // leave the count stale.
        return types.contains(LocationEntity.class)
                || types.contains(SessionEntity_LocationEntity.class)
                || types.contains(LocationEntity_AdvertisementEntity.class);
    }

    private w<Integer> countAdvertisements(long event, Object trigger) {

        // Combines the event filter with the LOCATION_ID columns of both join tables.
        return dataStore.c(AdvertisementEntity2.class)
                        .a(AdvertisementEntity2.class)
                        .a_(AdvertisementEntity2.EVENT_ID.b(event))
                        .a(AdvertisementEntity2.ID.a(dataStore.a(SessionEntity_LocationEntity.LOCATION_ID))
                                                  .b(AdvertisementEntity2.ID.a(dataStore.a(LocationEntity_AdvertisementEntity.LOCATION_ID))))
                        .get().a();
    }

    private s<Integer> queryAdvertisements(final long event, final String account) {

        return dataStore.b(AdvertisementEntity2.class)
                        .a_(AdvertisementEntity2.EVENT_ID.b(event))
                        .a(AdvertisementEntity2.ACCOUNT_ID.b(account))
                        .get().a();
    }

    @Override
    public a_2 updateTracks(final Collection<Long> associations, final long event, final String account) {

        // With no associations given, the association filter is dropped, so every row for this
        // event and account is covered.
        if (associations.isEmpty()) {
            return queryAdvertisements(event, account).c();
        }

        // Each batch filters by event and account plus its own subset of association ids.
        return Transactions.applyBatchesOn(association -> queryAdvertisementsByIds(event, account, association),
                                           associations,
                                           2,
                                           queue).c();
    }

    private s<Integer> queryAdvertisementsByIds(final long event, final String account, final Collection<Long> association) {

        return dataStore.b(AdvertisementEntity2.class)
                        .a_(AdvertisementEntity2.EVENT_ID.b(event))
                        .a(AdvertisementEntity2.ACCOUNT_ID.b(account))
                        .a(AdvertisementEntity2.ASSOCIATION_ID.b(association))
                        .get().a();
    }

    @Override
    public a_2 saveTracks(Collection<LocationEntity> tracks) {
        // The tracks go through castCollection before being handed to the data store.
        return s.a(CollectionEqualityKt.castCollection(tracks))
                .a(dataStore::b)
                .c();
    }
}
