/*
 * Keeps per-device favorite flags for entities of an event and exposes them as RxJava streams over
 * the shared requery store. The flag is read through a live query that reruns whenever the table
 * change source reports the Favorite type. Writes first load the matching rows, then insert,
 * revive, soft-delete or remove the first of them. Which of these happens depends on the requested
 * flag, the row's deleted flag and whether the row has an id. A row with an id is soft-deleted by
 * setting its deleted flag, while a row without one is deleted outright, and two list queries
 * select rows by exactly that id and flag split.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;
import com.allenex.eventicious.logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class FavoriteRepository implements EventDao.FavoriteDao {

    private final ReactiveEntityStore<Object> dataStore;
    private final TableChangeSource changes;
    private final Scheduler scheduler;
    /**
     * Numbers each write for log correlation. It starts at 1, so the first call logs 1 and the
     * next logs 2, and getAndIncrement hands distinct numbers to concurrent callers.
     */
    private AtomicLong counter = new AtomicLong(1);

    FavoriteRepository(ReactiveEntityStore<Object> dataStore,
                       TableChangeSource changes,
                       Scheduler scheduler) {

        this.dataStore = dataStore;
        this.changes = changes;
        this.scheduler = scheduler;
    }

    @Override
    public Observable<Boolean> isFavorite(final long event,
                                 final long id,
                                 final Favorite.EntityType type,
                                 final String device) {

        // Query once at start, then again whenever the favorites table changes.
        final Observable<Integer> trigger = Observable.just(0);
        final Observable<Set<Class>> changeObserver = changes.observeTables()
                                                    .filter(FavoriteRepository::hasFavoriteChanges);

        // switchMapSingle drops a query still in flight when a newer trigger arrives, so a burst
        // of table changes yields only the latest answer rather than out-of-order ones.
        return Observable.merge(trigger, changeObserver).switchMapSingle(change -> queryFavorite(event, device, id, type, change));
    }

    /**
     * Counts only rows not marked deleted. The first matching row maps to true, and an empty
     * result becomes false through toSingle, so the stream never ends with an error for a missing
     * row.
     */
    private SingleSource<Boolean> queryFavorite(long event, String device, long id, Favorite.EntityType type, Object trigger) {
        return dataStore.select(FavoriteEntity.class)
                        .where(FavoriteEntity.EVENT_ID.eq(event))
                        .and(FavoriteEntity.DELETED.eq(false))
                        .and(FavoriteEntity.DEVICE_ID.eq(device))
                        .and(FavoriteEntity.ENTITY_ID.eq(id))
                        .and(FavoriteEntity.ENTITY_TYPE.eq(type))
                        .get().maybe()
                        .map(e -> true)
                        .toSingle(false);
    }

    @Override
    public Completable addFavoriteFlagged(final long event,
                                  final long id,
                                  final Favorite.EntityType type,
                                  final String device,
                                  final boolean favorite) {

        // The lookup is deferred into fromCallable so the rows are read when the completable is
        // subscribed inside the transaction, not when this method is called.
        final Completable action = Single.fromCallable(() -> queryEntities(event, device, id, type))
                            .flatMapCompletable(entities -> applyFavorite(event, id, type, device, favorite, entities));

        final List<Completable> actions = Collections.singletonList(action);

        return Transactions.runAllInTransaction(dataStore, scheduler, actions);
    }

    /**
     * Unlike the isFavorite query, this one keeps deleted rows, so a soft-deleted favorite can be
     * revived instead of a second row being inserted beside it.
     */
    private List<FavoriteEntity> queryEntities(long event, String device, long id, Favorite.EntityType type) {
        return dataStore.select(FavoriteEntity.class)
                        .where(FavoriteEntity.EVENT_ID.eq(event))
                        .and(FavoriteEntity.DEVICE_ID.eq(device))
                        .and(FavoriteEntity.ENTITY_ID.eq(id))
                        .and(FavoriteEntity.ENTITY_TYPE.eq(type))
                        .get()
                        .toList();
    }

    /**
     * Only the first loaded row is ever examined; any further duplicates are left untouched. For
     * example, with favorite false and one row that is not deleted and has id "x", the code takes
     * the final synced branch, sets deleted to true and updates that row.
     */
    private CompletableSource applyFavorite(long event, long id, Favorite.EntityType type, String device, boolean favorite, List<FavoriteEntity> entities) {

        final long operationId = counter.getAndIncrement();

        Logger2.log("Favorite", "---> %s", operationId);
        Logger2.log("Favorite", "---> %s Set favorite [event=%s, entity=%s, type=%s, device=%s]: %s",
                    operationId, event, id, type, device, favorite);
        Logger2.log("Favorite", "---> %s", operationId);

        if (favorite) {

            if (entities.isEmpty()) {

                Logger2.log("Favorite", "<--- %s No previous entries. Inserting new entry.", operationId);

                final FavoriteEntity entity = new FavoriteEntity();
                entity.setEventId(event);
                entity.setEntityId(id);
                entity.setEntityType(type);
                entity.setDeviceId(device);

                return dataStore.insert(entity)
                                .ignoreElement();
            }

            // With favorite true, a row that already exists is either revived or left as it is, so
            // repeated calls stay idempotent.
            final FavoriteEntity entity = entities.get(0);

            if (entity.isDeleted()) {

                Logger2.log("Favorite", "<--- %s Previous entry exists and deleted. Marking entry as non deleted.", operationId);
                Logger2.log("Favorite", "<--- %s", operationId);

                entity.setDeleted(false);

                return dataStore.update(entity)
                                .ignoreElement();

            } else {

                Logger2.log("Favorite", "<--- %s Previous entry exists and not deleted. Do nothing.", operationId);
                Logger2.log("Favorite", "<--- %s", operationId);

                return Completable.complete();
            }

        } else {

            if (entities.isEmpty()) {

                Logger2.log("Favorite", "<--- %s No previous entries. Do nothing.", operationId);
                Logger2.log("Favorite", "<--- %s", operationId);

                return Completable.complete();

            } else {

                final FavoriteEntity entity = entities.get(0);

                if (entity.isDeleted()) {

                    // A row already marked deleted that still has an id is kept as it is, so the
                    // deleted state stays recorded on that row.
                    if (entity.getId() != null) {
                        Logger2.log("Favorite", "<--- %s Previous entry exists and deleted. Entity is synced. Do nothing.", operationId);
                        Logger2.log("Favorite", "<--- %s", operationId);

                        return Completable.complete();

                    } else {

                        Logger2.log("Favorite", "<--- %s Previous entry exists and deleted. Entity is not synced. Delete local entity.", operationId);
                        Logger2.log("Favorite", "<--- %s", operationId);

                        return dataStore.delete(entity);
                    }

                } else {

                    // A row with an id is only flagged deleted, while one without an id is removed
                    // entirely, because nothing outside this store needs to learn of its removal.
                    if (entity.getId() != null) {

                        Logger2.log("Favorite", "<--- %s Previous entry exists and not deleted. Entity is synced. Marking entry as deleted.", operationId);
                        Logger2.log("Favorite", "<--- %s", operationId);

                        entity.setDeleted(true);

                        return dataStore.update(entity)
                                        .ignoreElement();

                    } else {

                        Logger2.log("Favorite", "<--- %s Previous entry exists and not deleted. Entity is not synced. Delete local entity.", operationId);
                        Logger2.log("Favorite", "<--- %s", operationId);

                        return dataStore.delete(entity);
                    }
                }
            }
        }
    }

    /**
     * Receives the set of entity classes reported by the change source, and lets through only
     * batches that include the Favorite type.
     */
    private static boolean hasFavoriteChanges(Set<Class> changedTypes) {
        return changedTypes.contains(Favorite.class);
    }

    @Override
    public Single<List<Favorite>> getFavorites(final long event, final String device) {
        // The query runs at subscription time. castList widens the FavoriteEntity rows to the
        // Favorite interface without copying them.
        return Single.fromCallable(() -> queryFavorites(event, device))
                .map(Transactions::castList);
    }

    /**
     * Selects active rows that have no id yet, which is the set the write paths create without an
     * id.
     */
    private List<FavoriteEntity> queryFavorites(long event, String device) {
        return dataStore.select(FavoriteEntity.class)
                        .where(FavoriteEntity.EVENT_ID.eq(event))
                        .and(FavoriteEntity.DEVICE_ID.eq(device))
                        .and(FavoriteEntity.ID.isNull())
                        .and(FavoriteEntity.DELETED.eq(false))
                        .get()
                        .toList();
    }

    @Override
    public Single<List<Favorite>> getFavoritesByType(final long event, final String device) {
        return Single.fromCallable(() -> queryDeletedFavorites(event, device))
                .map(Transactions::castList);
    }

    /**
     * Selects the rows that have an id and are flagged deleted, which is exactly what the synced
     * branch of applyFavorite produces when a favorite is cleared.
     */
    private List<FavoriteEntity> queryDeletedFavorites(long event, String device) {
        return dataStore.select(FavoriteEntity.class)
                        .where(FavoriteEntity.EVENT_ID.eq(event))
                        .and(FavoriteEntity.DEVICE_ID.eq(device))
                        .and(FavoriteEntity.ID.notNull())
                        .and(FavoriteEntity.DELETED.eq(true))
                        .get()
                        .toList();
    }

    @Override
    public Completable addFavoriteWithNote(final long event,
                                   final long entity,
                                   final Favorite.EntityType type,
                                   final String note,
                                   final String device,
                                   final Date created) {

        return Single.fromCallable(() -> queryByEntity(event, device, entity, type))
                .flatMapCompletable(entities -> upsertFavorite(note, event, entity, type, device, created, entities));
    }

    private List<FavoriteEntity> queryByEntity(long event, String device, long entity, Favorite.EntityType type) {
        return dataStore.select(FavoriteEntity.class)
                        .where(FavoriteEntity.EVENT_ID.eq(event))
                        .and(FavoriteEntity.DEVICE_ID.eq(device))
                        .and(FavoriteEntity.ENTITY_ID.eq(entity))
                        .and(FavoriteEntity.ENTITY_TYPE.eq(type))
                        .get()
                        .toList();
    }

    private CompletableSource upsertFavorite(String note, long event, long entity, Favorite.EntityType type, String device, Date created, List<FavoriteEntity> entities) {

        FavoriteEntity favorite;
        if (entities.isEmpty()) {
            favorite = new FavoriteEntity();
        } else {
            favorite = entities.get(0);
        }

        favorite.setId(note);
        favorite.setEventId(event);
        favorite.setEntityId(entity);
        favorite.setEntityType(type);
        favorite.setDeviceId(device);
        favorite.setCreated(created);
        favorite.setDeleted(false);

        return dataStore.upsert(favorite)
                        .ignoreElement();
    }

    @Override
    public Completable removeFavorite(String favorite) {
        // Deletes every row with the given id; single() yields the affected count, which is
        // discarded. Because onErrorComplete turns any failure into completion, callers cannot
        // tell a failed delete from a successful one.
        return dataStore.delete(FavoriteEntity.class)
                        .where(FavoriteEntity.ID.eq(favorite))
                        .get()
                        .single()
                        .ignoreElement()
                        .onErrorComplete();
    }

    @Override
    public Completable addFavorite(long event, long entity, Favorite.EntityType type) {
        return dataStore.delete(FavoriteEntity.class)
                        .where(FavoriteEntity.EVENT_ID.eq(event))
                        .and(FavoriteEntity.ENTITY_ID.eq(entity))
                        .and(FavoriteEntity.ENTITY_TYPE.eq(type))
                        .get()
                        .single()
                        .ignoreElement()
                        .onErrorComplete();
    }
}
