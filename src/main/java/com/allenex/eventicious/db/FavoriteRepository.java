package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;
import com.allenex.eventicious.log.Logger2;

import io.reactivex.a_2;
import io.reactivex.e_2;
import io.reactivex.l;
import io.reactivex.r;
import io.reactivex.s;
import io.reactivex.w;
import io.requery.c.b_2;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Favorites for an event and device; rows are soft-deleted or removed depending on whether they
 * carry a server id.
 */
final class FavoriteRepository implements EventDao.FavoriteDao {

    private final b_2<Object> dataStore;
    private final TableChangeSource changes;
    private final r scheduler;
    /**
     * Starts at 1 and gives each applyFavorite call its own number, even when calls run
     * concurrently, so the paired log lines can be matched.
     */
    private AtomicLong counter = new AtomicLong(1);

    FavoriteRepository(b_2<Object> dataStore,
                       TableChangeSource changes,
                       r scheduler) {

        this.dataStore = dataStore;
        this.changes = changes;
        this.scheduler = scheduler;
    }

    @Override
    public l<Boolean> isFavorite(final long event,
                                 final long id,
                                 final Favorite.EntityType type,
                                 final String device) {

        // Query once at start, then again whenever the favorites table changes.
        final l<Integer> trigger = l.b(0);
        // Only change sets that contain Favorite.class cause another query; other table changes
        // are ignored.
        final l<Set<Class>> changeObserver = changes.observeTables()
                                                    .a(FavoriteRepository::hasFavoriteChanges);

        return l.b(trigger, changeObserver).l(change -> queryFavorite(event, device, id, type, change));
    }

    /**
     * Rows flagged deleted are filtered out, so a soft-deleted favorite reads as not favorite.
     */
    private w<Boolean> queryFavorite(long event, String device, long id, Favorite.EntityType type, Object trigger) {
        return dataStore.a(FavoriteEntity.class)
                        .a_(FavoriteEntity.EVENT_ID.b(event))
                        .a(FavoriteEntity.DELETED.b(false))
                        .a(FavoriteEntity.DEVICE_ID.b(device))
                        .a(FavoriteEntity.ENTITY_ID.b(id))
                        .a(FavoriteEntity.ENTITY_TYPE.b(type))
                        .get().f()
                        .e(e -> true)
                        .c(false);
    }

    @Override
    public a_2 addFavoriteFlagged(final long event,
                                  final long id,
                                  final Favorite.EntityType type,
                                  final String device,
                                  final boolean favorite) {

        // The lookup and the write it decides on form one action, so both go to
        // runAllInTransaction together.
        final a_2 action = s.b(() -> queryEntities(event, device, id, type))
                            .d(entities -> applyFavorite(event, id, type, device, favorite, entities));

        final List<a_2> actions = Collections.singletonList(action);

        return Transactions.runAllInTransaction(dataStore, scheduler, actions);
    }

    private List<FavoriteEntity> queryEntities(long event, String device, long id, Favorite.EntityType type) {
        return dataStore.a(FavoriteEntity.class)
                        .a_(FavoriteEntity.EVENT_ID.b(event))
                        .a(FavoriteEntity.DEVICE_ID.b(device))
                        .a(FavoriteEntity.ENTITY_ID.b(id))
                        .a(FavoriteEntity.ENTITY_TYPE.b(type))
                        .get()
                        .a();
    }

    /**
     * Only the first matching row is examined; any further duplicates are left as they are.
     */
    private e_2 applyFavorite(long event, long id, Favorite.EntityType type, String device, boolean favorite, List<FavoriteEntity> entities) {

        final long operationId = counter.getAndIncrement();

        Logger2.log("Favorite", "---> %s", operationId);
        Logger2.log("Favorite", "---> %s Set favorite [event=%s, entity=%s, type=%s, device=%s]: %s",
                    operationId, event, id, type, device, favorite);
        Logger2.log("Favorite", "---> %s", operationId);

        // Setting a favorite never changes the id, so a row stays synced or unsynced as it was.
        if (favorite) {

            if (entities.isEmpty()) {

                Logger2.log("Favorite", "<--- %s No previous entries. Inserting new entry.", operationId);

                // A new row gets no id and no deleted value here, so it starts out unsynced.
                final FavoriteEntity entity = new FavoriteEntity();
                entity.setEventId(event);
                entity.setEntityId(id);
                entity.setEntityType(type);
                entity.setDeviceId(device);

                return dataStore.a(entity)
                                .c();
            }

            final FavoriteEntity entity = entities.get(0);

            // A soft-deleted row is revived rather than duplicated, which keeps its id.
            if (entity.isDeleted()) {

                Logger2.log("Favorite", "<--- %s Previous entry exists and deleted. Marking entry as non deleted.", operationId);
                Logger2.log("Favorite", "<--- %s", operationId);

                entity.setDeleted(false);

                return dataStore.b(entity)
                                .c();

            } else {

                Logger2.log("Favorite", "<--- %s Previous entry exists and not deleted. Do nothing.", operationId);
                Logger2.log("Favorite", "<--- %s", operationId);

                return a_2.a();
            }

        } else {

            if (entities.isEmpty()) {

                Logger2.log("Favorite", "<--- %s No previous entries. Do nothing.", operationId);
                Logger2.log("Favorite", "<--- %s", operationId);

                return a_2.a();

            } else {

                final FavoriteEntity entity = entities.get(0);

                if (entity.isDeleted()) {

                    // A non-null id is what this code treats as synced. Such a row is kept and
                    // flagged, not removed.
                    if (entity.getId() != null) {
                        Logger2.log("Favorite", "<--- %s Previous entry exists and deleted. Entity is synced. Do nothing.", operationId);
                        Logger2.log("Favorite", "<--- %s", operationId);

                        return a_2.a();

                    } else {

                        // Unsynced rows are removed outright instead of being left flagged
                        // deleted.
                        Logger2.log("Favorite", "<--- %s Previous entry exists and deleted. Entity is not synced. Delete local entity.", operationId);
                        Logger2.log("Favorite", "<--- %s", operationId);

                        return dataStore.d(entity);
                    }

                } else {

                    if (entity.getId() != null) {

                        Logger2.log("Favorite", "<--- %s Previous entry exists and not deleted. Entity is synced. Marking entry as deleted.", operationId);
                        Logger2.log("Favorite", "<--- %s", operationId);

                        entity.setDeleted(true);

                        return dataStore.b(entity)
                                        .c();

                    } else {

                        Logger2.log("Favorite", "<--- %s Previous entry exists and not deleted. Entity is not synced. Delete local entity.", operationId);
                        Logger2.log("Favorite", "<--- %s", operationId);

                        return dataStore.d(entity);
                    }
                }
            }
        }
    }

    /**
     * Checks for Favorite.class itself, not FavoriteEntity.class.
     */
    private static boolean hasFavoriteChanges(Set<Class> changedTypes) {
        return changedTypes.contains(Favorite.class);
    }

    @Override
    public s<List<Favorite>> getFavorites(final long event, final String device) {
        return s.b(() -> queryFavorites(event, device))
                .e(Transactions::castList);
    }

    /**
     * Non-deleted entries for this event and device only; entity id and type are not filters here.
     */
    private List<FavoriteEntity> queryFavorites(long event, String device) {
        return dataStore.a(FavoriteEntity.class)
                        .a_(FavoriteEntity.EVENT_ID.b(event))
                        .a(FavoriteEntity.DEVICE_ID.b(device))
                        .a(FavoriteEntity.ID.N())
                        .a(FavoriteEntity.DELETED.b(false))
                        .get()
                        .a();
    }

    @Override
    public s<List<Favorite>> getFavoritesByType(final long event, final String device) {
        return s.b(() -> queryDeletedFavorites(event, device))
                .e(Transactions::castList);
    }

    /**
     * Despite the method name, this selects entries flagged deleted for the event and device, with
     * no type filter.
     */
    private List<FavoriteEntity> queryDeletedFavorites(long event, String device) {
        return dataStore.a(FavoriteEntity.class)
                        .a_(FavoriteEntity.EVENT_ID.b(event))
                        .a(FavoriteEntity.DEVICE_ID.b(device))
                        .a(FavoriteEntity.ID.O())
                        .a(FavoriteEntity.DELETED.b(true))
                        .get()
                        .a();
    }

    @Override
    public a_2 addFavoriteWithNote(final long event,
                                   final long entity,
                                   final Favorite.EntityType type,
                                   final String note,
                                   final String device,
                                   final Date created) {

        return s.b(() -> queryByEntity(event, device, entity, type))
                .d(entities -> upsertFavorite(note, event, entity, type, device, created, entities));
    }

    private List<FavoriteEntity> queryByEntity(long event, String device, long entity, Favorite.EntityType type) {
        return dataStore.a(FavoriteEntity.class)
                        .a_(FavoriteEntity.EVENT_ID.b(event))
                        .a(FavoriteEntity.DEVICE_ID.b(device))
                        .a(FavoriteEntity.ENTITY_ID.b(entity))
                        .a(FavoriteEntity.ENTITY_TYPE.b(type))
                        .get()
                        .a();
    }

    /**
     * Reuses the first matching row if one exists, otherwise builds a new one. Either way the
     * deleted flag is cleared, so a soft-deleted row comes back.
     */
    private e_2 upsertFavorite(String note, long event, long entity, Favorite.EntityType type, String device, Date created, List<FavoriteEntity> entities) {

        FavoriteEntity favorite;
        if (entities.isEmpty()) {
            favorite = new FavoriteEntity();
        } else {
            favorite = entities.get(0);
        }

        // The note value is stored as the entity id, which makes the row count as synced in
        // applyFavorite.
        favorite.setId(note);
        favorite.setEventId(event);
        favorite.setEntityId(entity);
        favorite.setEntityType(type);
        favorite.setDeviceId(device);
        // The created date is overwritten even when an existing row is reused.
        favorite.setCreated(created);
        favorite.setDeleted(false);

        return dataStore.c(favorite)
                        .c();
    }

    @Override
    public a_2 removeFavorite(String favorite) {
        // Matches on id alone, across all events and devices.
        return dataStore.b(FavoriteEntity.class)
                        .a_(FavoriteEntity.ID.b(favorite))
                        .get()
                        .a()
                        .c()
                        .c();
    }

    @Override
    public a_2 addFavorite(long event, long entity, Favorite.EntityType type) {
        // Matches on event, entity and type only, so rows for every device are included.
        return dataStore.b(FavoriteEntity.class)
                        .a_(FavoriteEntity.EVENT_ID.b(event))
                        .a(FavoriteEntity.ENTITY_ID.b(entity))
                        .a(FavoriteEntity.ENTITY_TYPE.b(type))
                        .get()
                        .a()
                        .c()
                        .c();
    }
}
