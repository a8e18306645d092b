/*
 * Serves CategoryRecord rows from a requery reactive store through the NotificationDao interface
 * and hands them out as ProfileEntity. Lookups by id match the EVENT_ID column, except
 * findFirstById, which matches ID. findNotification, watchById and setStatus share
 * queryCategoryById, which keeps only the first match. countById listens to the TableChangeSource
 * and queries again only when a change set names ProfileEntity. Writes upsert, update or delete
 * through the same store, and each returns a Completable that finishes when the write does.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.CategoryRecord;
import com.allenex.eventicious.db.entities.ProfileEntity;

import io.reactivex.CompletableSource;
import io.reactivex.internal.functions.Functions;
import io.requery.query.Result;
import io.requery.query.Tuple;

import java.util.Collections;
import java.util.List;
import java.util.Set;

final class RequeryLocationStorage
        implements EventDao.NotificationDao {

    private final io.requery.reactivex.ReactiveEntityStore<Object> session;
    /**
     * Emits sets of changed entity classes; countById uses them to decide when to query again.
     */
    private final TableChangeSource changes;

    RequeryLocationStorage(
            final io.requery.reactivex.ReactiveEntityStore<Object> session,
            final TableChangeSource changes) {

        this.session = session;
        this.changes = changes;
    }

    @Override
    public io.reactivex.Observable<List<ProfileEntity>> findAll() {
        // Each Result the store emits becomes a list, which is then cast to the ProfileEntity list
        // type, so subscribers get a whole list per emission.
        return session.select(CategoryRecord.class)
                .get()
                .observableResult()
                .map(result -> ((Result) result).toList())
                .map(Transactions::castList);
    }

    /**
     * Emits the ID of the first row whose EVENT_ID equals id, or -1 when there is none. With no
     * ordering, rows with IDs 4 and 9 for event 2 give whichever of the two the store returns
     * first. switchMapSingle drops a running query when a newer change arrives.
     */
    @Override
    public io.reactivex.Observable<Long> countById(final long id) {

        // Emit once right away, then again on every change to the table
        return changes
                .observeTables()
                .startWith(Collections.singleton(ProfileEntity.class))
                .filter(RequeryLocationStorage::containsCategory)
                .switchMapSingle(k -> queryCount(id, k));
    }

    /**
     * Drops change sets that do not name ProfileEntity, so writes to other tables trigger no
     * query; the startWith seed passes this check.
     */
    private static boolean containsCategory(final Set<Class> classes) {
        return classes.contains(ProfileEntity.class);
    }

    /**
     * toSingle(-1L) turns an empty result into -1, so the Single still emits when no row matches.
     */
    private io.reactivex.SingleSource queryCount(final long id,
                                      final Set<Class> classes) {

        return session.select(CategoryRecord.ID)
                .from(CategoryRecord.class)
                .where(CategoryRecord.EVENT_ID.eq(id))
                .limit(1)
                .get()
                .maybe()
                .map(RequeryLocationStorage::toCount)
                .toSingle(-1L);
    }

    /**
     * A row whose ID is null also becomes -1, so callers see the same sentinel for a missing row
     * and a null ID.
     */
    private static Long toCount(final Tuple row) {
        final Long value = row.get(CategoryRecord.ID);
        return (value != null) ? value : -1;
    }

    /**
     * Flattens each emitted result into its rows; because of the limit in queryCategoryById, each
     * emission yields at most one ProfileEntity.
     */
    @Override
    public io.reactivex.Observable<ProfileEntity> findNotification(final long id) {

        return queryCategoryById(id)
                .observableResult()
                .flatMap(io.requery.reactivex.ReactiveResult::observable);
    }

    @Override
    public io.reactivex.Maybe<ProfileEntity> watchById(final long id) {
        // Completes empty when no row has that EVENT_ID; the identity map only widens the element
        // type to ProfileEntity.
        return queryCategoryById(id).maybe().map(Functions.identity());
    }

    @Override
    public io.reactivex.Maybe<ProfileEntity> findFirstById(final long id) {
        // Matches the ID column instead of EVENT_ID, and applies no limit before maybe().
        return session.select(CategoryRecord.class)
                .where(CategoryRecord.ID.eq(id))
                .get()
                .maybe()
                .cast(ProfileEntity.class);
    }

    @Override
    public io.reactivex.Completable saveNotification(final ProfileEntity notification) {
        // The argument must be a CategoryRecord; otherwise the cast throws ClassCastException when
        // this method runs, before any Completable exists.
        return session.upsert((CategoryRecord)notification).ignoreElement();
    }

    /**
     * Only the photo URL is changed on the loaded record, and only the IMAGE_URL column goes to the
     * write.
     */
    @Override
    public io.reactivex.Completable setStatus(final long token,
                                      final String name) {
        // When no row has EVENT_ID equal to token, the Maybe is empty and the Completable
        // completes without writing.
        return queryCategoryById(token)
                .maybe()
                .flatMapCompletable(category -> applyName(name, category));
    }

    private CompletableSource applyName(final String name,
                          final CategoryRecord current)
    {
        // The loaded entity is changed in place before the write, so it keeps the new value even
        // if the update then fails.
        current.setImageUrl(name);
        return session.update(current, CategoryRecord.IMAGE_URL).ignoreElement();
    }

    @Override
    public io.reactivex.Completable deleteNotification(final long id) {
        // Removes every row whose EVENT_ID equals id; single() carries the affected-row count,
        // which ignoreElement then discards.
        return session.delete(CategoryRecord.class)
                .where(CategoryRecord.EVENT_ID.eq(id))
                .get()
                .single()
                .ignoreElement();
    }

    @Override
    public io.reactivex.Single<List<ProfileEntity>> watchAll() {
        // Runs the query only at subscription and emits one snapshot list; later table changes are
        // not observed, and each new subscription queries again.
        return io.reactivex.Single.fromCallable(this::queryAllCategories)
                .map(CollectionEqualityKt::uncheckedCastList);
    }

    private List queryAllCategories() {
        return session.select(CategoryRecord.class).get().toList();
    }

    private io.requery.reactivex.ReactiveResult<CategoryRecord> queryCategoryById(
            final long id) {

        // limit(1) caps the result at one row with a matching EVENT_ID, so the callers get at most
        // one record.
        return session.select(CategoryRecord.class)
                .where(CategoryRecord.EVENT_ID.eq(id))
                .limit(1)
                .get();
    }
}
