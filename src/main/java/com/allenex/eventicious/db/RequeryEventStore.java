/*
 * Reads and writes EventInfoEntity rows for the EventInfoDao interface through the shared reactive
 * requery store. Most reads run a blocking query inside Single.fromCallable and cast the entity
 * list to the EventInfo type. saveEvents loads the stored id/name pairs, copies names onto
 * incoming events that lack one, then replaces the whole table with a delete plus an insert on the
 * scheduler. replaceEvents instead loads the stored rows matching the incoming ids, fills their
 * missing names and updates them. applyInfo holds the name-filling rule for both paths.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.EventInfoEntity;

import io.reactivex.CompletableSource;
import io.reactivex.internal.functions.Functions;
import io.requery.query.WhereAndOr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RequeryEventStore implements EventDao.EventInfoDao {
    private final io.requery.reactivex.ReactiveEntityStore<Object> store;
    private final io.reactivex.Scheduler scheduler;

    RequeryEventStore(final io.requery.reactivex.ReactiveEntityStore<Object> store, final io.reactivex.Scheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }

    @Override
    public io.reactivex.Completable saveEvents(final List<EventInfo> events) {
        // Nothing touches the database until subscription. The loaded rows serve only as a source
        // of names, because persistEvents deletes them all anyway.
        return io.reactivex.Single.fromCallable(this::loadEvents)
                .map(events2 -> mergeWithSource(events, events2))
                .flatMapCompletable(this::persistEvents);
    }

    private List loadEvents() {
        // Only ID and NAME are selected, which is all applyInfo reads. Rows with no name are
        // skipped because they could not supply one.
        final Set<io.requery.meta.QueryAttribute> select = new HashSet<>(Arrays.asList(
                new io.requery.meta.QueryAttribute[]{EventInfoEntity.ID, EventInfoEntity.NAME}));
        return ((io.requery.reactivex.ReactiveResult) store.select(EventInfoEntity.class, (Set) select)
                .where(EventInfoEntity.NAME.notNull()).get()).toList();
    }

    private static List<EventInfoEntity> mergeWithSource(final List<EventInfo> events,
                                                         final List<EventInfoEntity> infos) {
        // Here names flow from the stored rows to the incoming events. For example, a stored row
        // {id "7", name "Expo"} fills an incoming event {id "7", name null} with "Expo".
        return applyInfo(infos, CollectionEqualityKt.castList(events));

    }

    private CompletableSource persistEvents(final List<EventInfoEntity> events) {
        // The list holds two actions: the delete, added first so the table is emptied, and then
        // the insert that refills it.
        final List<io.reactivex.Completable> actions = new ArrayList<>(2);
        // Deletes every EventInfoEntity row, including unnamed ones. single() yields the
        // affected-row count, which ignoreElement discards.
        actions.add(((io.requery.reactivex.ReactiveScalar) store.delete(EventInfoEntity.class).get()).single().ignoreElement());
        actions.add(store.insert(events).ignoreElement());
        return Transactions.runAllInTransaction(store, scheduler, actions);
    }

    @Override
    public io.reactivex.Single<List<EventInfo>> replaceEvents(final List<EventInfo> events) {
        // Names flow the other way here: a stored row missing a name takes it from the incoming
        // event with the same id. Incoming events with no stored row are not written, since only
        // update is called on the loaded rows.
        return io.reactivex.Single.fromCallable(() -> loadByIds(events))
                .map(loaded -> mergeEvents(events, loaded))
                .flatMap((io.reactivex.functions.Function) (io.reactivex.functions.Function<List, io.reactivex.SingleSource>) store::update)
                .map(saved -> toEventList((Iterable) saved));
    }

    private List loadByIds(final List<EventInfo> events) {
        return ((io.requery.reactivex.ReactiveResult) store.select(EventInfoEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(EventInfoEntity.ID.in(extractKeys(events))).get()).toList();
    }

    private static List<EventInfoEntity> mergeEvents(final List<EventInfo> events,
                                                     final List<EventInfoEntity> loaded) {
        // Fill in missing names of the stored events from the given events
        return applyInfo(events, loaded);

    }

    /**
     * Copies into a new LinkedList so callers get a List of the interface type instead of the
     * Iterable that update returned.
     */
    private static List<EventInfo> toEventList(final Iterable<? extends EventInfo> events) {
        final List<EventInfo> list = new LinkedList<>();

        for (final EventInfo e : events) {
            list.add(e);
        }

        return list;
    }

    @Override
    public io.reactivex.Single<List<EventInfo>> watchEvents() {
        // Every named event is read once, at subscription, and the Single emits that one snapshot.
        return io.reactivex.Single.fromCallable(this::loadAllEvents)
                .map((io.reactivex.functions.Function<List, List<EventInfo>>) CollectionEqualityKt::uncheckedCastList);
    }

    private List loadAllEvents() {
        return ((io.requery.reactivex.ReactiveResult) store.select(EventInfoEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(EventInfoEntity.NAME.notNull()).get()).toList();
    }

    @Override
    public io.reactivex.Maybe<EventInfo> findEvent(final long eventId) {
        return ((io.requery.reactivex.ReactiveResult) store.select(EventInfoEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(EventInfoEntity.NAME.eq(Long.toString(eventId))).get()).maybe().map(Functions.identity());
    }

    @Override
    public io.reactivex.Single<List<EventInfo>> findEventsByIds(final Set<String> ids) {
        // Rows are matched on ID whether or not they have a name, unlike saveEvents and
        // watchEvents, which skip unnamed rows.
        return io.reactivex.Single.fromCallable(() -> loadByKeys(ids))
                .map((io.reactivex.functions.Function<List, List<EventInfo>>) CollectionEqualityKt::uncheckedCastList);
    }

    private List loadByKeys(final Set ids) {
        return ((io.requery.reactivex.ReactiveResult) store.select(EventInfoEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(EventInfoEntity.ID.in(ids)).get()).toList();
    }

    @Override
    public io.reactivex.Single<List<EventInfo>> findEventsByRange(final long start, final String rangeStart,
                                                             final String rangeEnd) {
        return io.reactivex.Single.fromCallable(() -> searchByName(rangeEnd))
                .map((io.reactivex.functions.Function<List, List<EventInfo>>) CollectionEqualityKt::uncheckedCastList);
    }

    private List searchByName(String name) {
        // Substring match on SEARCH_NAME among named rows. For name "conf", the format call yields
        // "%conf%", because %% is a literal percent in String.format. A null name gives "%null%",
        // and any % or _ inside name act as LIKE wildcards.
        return ((io.requery.reactivex.ReactiveResult) ((WhereAndOr) store.select(EventInfoEntity.class, new io.requery.meta.QueryAttribute[0])
                .where(EventInfoEntity.NAME.notNull())
                .and((io.requery.query.Condition) ((io.requery.meta.QueryAttribute) EventInfoEntity.SEARCH_NAME)
                        .like(String.format("%%%s%%", name)))).get()).toList();
    }

    private static List<EventInfoEntity> applyInfo(final List<? extends EventInfo> events,
                                                   final List<EventInfoEntity> entities) {
        // Keyed by id, so if events repeat an id, the last one's name wins.
        final Map<String, String> names = new HashMap<>();

        for (final EventInfo event : events) {
            names.put(event.getId(), event.getName());
        }

        for (final EventInfoEntity event : entities) {
            // Only unnamed entities are filled, and only when the map holds their id; an existing
            // name is never overwritten. The list is changed in place and returned, so callers get
            // the same objects back.
            if (event.getName() == null && names.containsKey(event.getId())) {
                event.setName(names.get(event.getId()));
            }
        }

        return entities;
    }

    private static Set<String> extractKeys(final Iterable<? extends EventInfo> events) {
        // A set, so duplicate ids in the input become one IN entry.
        final Set<String> keys = new HashSet<>();

        for (final EventInfo event : events) {
            keys.add(event.getId());
        }

        return keys;
    }
}
