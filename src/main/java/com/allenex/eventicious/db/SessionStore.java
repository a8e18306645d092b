/*
 * Reads and writes event sessions through a requery ReactiveEntityStore, exposed as RxJava
 * streams. Several list queries merge an immediate tick with change notifications from
 * changeTracker, switchMap to the account observed for the event, and then switchMap to a query
 * filtered by that account's content locale. Query results get a favorite flag and then have their
 * PageRecord rows attached under SessionEntity.QUESTIONS before they are emitted. Writes remove
 * stale sessions in batches through Transactions.applyBatches with queryCache, then insert or
 * upsert sessions, slots and reminders.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.AdvertisementEntity2;
import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;
import com.allenex.eventicious.db.entities.MutableSessionLocationEntity;
import com.allenex.eventicious.db.entities.PageLink;
import com.allenex.eventicious.db.entities.PageRecord;
import com.allenex.eventicious.db.entities.PageRecordEntity;
import com.allenex.eventicious.db.entities.Reminder;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionEntity;
import com.allenex.eventicious.db.entities.SessionEntity_LocationEntity;
import com.allenex.eventicious.db.entities.SessionLocationEntity;
import com.allenex.eventicious.utils.DateUtils2;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.requery.query.Result;
import io.requery.query.Tuple;
import io.requery.query.WhereAndOr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * All four collaborators come from the constructor and are never reassigned.
 */
final class SessionStore implements EventDao.SessionDao {

    /**
     * Every select, count, delete, insert and upsert in this class goes through this store.
     */
    private final io.requery.reactivex.ReactiveEntityStore<Object> dataStore;
    /**
     * Used only as the cache argument of Transactions.applyBatches, in updateSessions and
     * saveSessionList.
     */
    private final Revision queryCache;
    /**
     * Used only for observeAccount(eventId); the emitted Account supplies getContentLocale for the
     * locale filters.
     */
    private final EventDao.VenueDao sessionSource;
    /**
     * observeTables emits sets of entity classes; the static predicates below decide which of
     * these sets re-run a query.
     */
    private final TableChangeSource changeTracker;

    SessionStore(io.requery.reactivex.ReactiveEntityStore<Object> dataStore,
                 Revision queryCache, EventDao.VenueDao sessionSource, TableChangeSource changeTracker) {
        this.dataStore = dataStore;
        this.queryCache = queryCache;
        this.sessionSource = sessionSource;
        this.changeTracker = changeTracker;
    }

    @Override
    public io.reactivex.Observable<List<Session>> findSessionsByDay(long eventId, String day) {
        // Passing -1 and null sends buildSessionQuery to its last branch, which covers all
        // sessions of the event.
        return querySessions(eventId, day, -1, null);
    }

    @Override
    public io.reactivex.Observable<List<Session>> findSessionsByRoom(long eventId, String day, long roomId) {
        // A roomId other than -1 takes the room branch, whatever tracks would have been.
        return querySessions(eventId, day, roomId, null);
    }

    @Override
    public io.reactivex.Observable<List<Session>> findSessionsByTracks(long eventId, String day, List<Long> tracks) {
        // The roomId is fixed at -1, so a non-null list reaches the track branch; a null list
        // falls back to all sessions.
        return querySessions(eventId, day, -1, tracks);
    }

    /**
     * Because each stage uses switchMap, a new tick or a new account emission drops the query in
     * flight and subscribes to a fresh one, so only results for the latest account are delivered.
     */
    private io.reactivex.Observable<List<Session>> querySessions(final long eventId, final String day, final long roomId, final List<Long> tracks) {
        // Emits once right away, then again whenever the favorites table changes
        return Observable.merge(Observable.just(Integer.valueOf(0)), changeTracker.observeTables().filter(SessionStore::containsFavorite))
                .switchMap(unimportant -> fetchSession(eventId, unimportant))
                .switchMap(account -> buildSessionQuery(roomId, eventId, tracks, day, (Account) account));
    }

    /**
     * Sets without Favorite.class are dropped, so changes to other tables alone do not restart the
     * day, room or track queries.
     */
    private static boolean containsFavorite(Set s) {
        return s.contains(Favorite.class);
    }

    /**
     * The tick value is ignored; each tick subscribes to the account stream again.
     */
    private io.reactivex.ObservableSource fetchSession(long eventId, Object unimportant) {
        return sessionSource.observeAccount(eventId);
    }

    /**
     * The room branch is checked first, so a non-null trackList is ignored whenever roomId is not
     * -1, and a room whose id is -1 can never be selected. The day argument does not filter
     * sessions here; it is only compared with FavoriteEntity.DEVICE_ID in markUnfavorited.
     */
    private io.reactivex.ObservableSource buildSessionQuery(long roomId, long eventId, List trackList, String day, Account account) {
        WhereAndOr query;
        // Joins SessionEntity_LocationEntity on the session KEY, then AdvertisementEntity2 on its
        // KEY, and matches AdvertisementEntity2.ID against roomId.
        if (roomId != -1) {
            query = (WhereAndOr) dataStore.select(SessionEntity.class)
                    .from(SessionEntity.class)
                    .leftJoin(SessionEntity_LocationEntity.class)
                    .on(SessionEntity_LocationEntity.SESSION_ID.eq(SessionEntity.KEY))
                    .leftJoin(AdvertisementEntity2.class)
                    .on(AdvertisementEntity2.KEY.eq(SessionEntity_LocationEntity.LOCATION_ID))
                    .where(AdvertisementEntity2.ID.eq(roomId))
                    .and(SessionEntity.EVENT_ID.eq(eventId));
        } else if (trackList != null) {
            // DISTINCT is needed because a session with several matching location rows would
            // otherwise be returned once per row. For example, with tracks [3, 5], a session
            // tagged 3 and 5 appears once. The left join and the STYLE alternatives keep EVENT and
            // FILLER sessions even when they have no tag row at all.
            query = (WhereAndOr) dataStore.select(SessionEntity.class)
                    .distinct()
                    .from(SessionEntity.class)
                    .leftJoin(MutableSessionLocationEntity.class)
                    .on(SessionEntity.ID.eq(MutableSessionLocationEntity.SESSION_ID))
                    .where(SessionEntity.EVENT_ID.eq(eventId))
                    .and(MutableSessionLocationEntity.TAG_ID.in((Collection<Long>) trackList)
                            .or(SessionEntity.STYLE.eq(Session.Style.EVENT)
                                    .or(SessionEntity.STYLE.eq(Session.Style.FILLER))));
        } else {
            // Plain branch with no join, so each session row is returned once.
            query = dataStore.select(SessionEntity.class)
                    .from(SessionEntity.class)
                    .where(SessionEntity.EVENT_ID.eq(eventId));
        }

        // The language filter and the START_DATE, then TITLE sort apply to all three branches. The
        // favorite flag is set before speakers are attached.
        return ((io.requery.reactivex.ReactiveResult) ((io.requery.query.Limit) ((WhereAndOr) query.and(SessionEntity.LOCALE.eq(account.getContentLocale())))
                .orderBy(SessionEntity.START_DATE.asc(), SessionEntity.TITLE.asc()))
                .get()).observableResult().map(result -> markUnfavorited(eventId, day, (io.requery.reactivex.ReactiveResult) result))
                .flatMapSingle(sessions -> watchSessionsByRatings((List<SessionEntity>) sessions));
    }

    /**
     * Runs one extra select for each session, synchronously inside the map step, so 20 sessions
     * cost 20 favorite lookups. The iteration order of the result, and with it the ORDER BY, is
     * kept in the returned list.
     */
    private List markUnfavorited(long eventId, String day, io.requery.reactivex.ReactiveResult result) {
        final List list = new ArrayList();
        final Iterator iterator = result.iterator();
        while (iterator.hasNext()) {
            final SessionEntity session = (SessionEntity) iterator.next();
            // The session counts as favorite when at least one row matches, so duplicate favorite
            // rows still give true.
            final boolean isFavorite = !((io.requery.reactivex.ReactiveResult) dataStore.select(FavoriteEntity.ENTITY_ID)
                    .from(FavoriteEntity.class)
                    .where(FavoriteEntity.EVENT_ID.eq(eventId))
                    .and(FavoriteEntity.DELETED.eq(false))
                    .and(FavoriteEntity.DEVICE_ID.eq(day))
                    .and(FavoriteEntity.ENTITY_TYPE.eq(Favorite.EntityType.SESSION))
                    .and(FavoriteEntity.ENTITY_ID.eq(session.getId())).get())
                    .toList().isEmpty();

            // Mutates the entity instance returned by the store rather than a copy.
            session.setFavorite(isFavorite);
            list.add(session);
        }
        return list;
    }

    @Override
    public io.reactivex.Observable<List<EventDao.SessionDao.SessionRow>> findSessionSummaries(String query) {
        // Unlike the other list queries, this one does not look up an account. Language matching
        // is done in SQL through ContentLocaleEntity, and the query re-runs when the Favorite,
        // Session or Account table changes.
        return Observable.merge(Observable.just(Integer.valueOf(0)), changeTracker.observeTables().filter(SessionStore::hasAnySessionType))
                .switchMap(unimportant -> queryRecords(query, unimportant));
    }

    @Override
    public io.reactivex.Observable<List<Session>> findSessionsByName(long eventId, String name) {
        // Same tick, account and query chain as querySessions, restarted on Favorite changes only.
        return Observable.merge(Observable.just(Integer.valueOf(0)), changeTracker.observeTables().filter(SessionStore::hasFavoriteSession))
                .switchMap(unimportant -> fetchSessionOwner(eventId, unimportant))
                .switchMap(account -> queryReportSessions(name, eventId, (Account) account));
    }

    /**
     * Has the same predicate as containsFavorite.
     */
    private static boolean hasFavoriteSession(Set s) {
        return s.contains(Favorite.class);
    }

    /**
     * Any one of the three classes in the changed set is enough to re-run findSessionSummaries.
     */
    private static boolean hasAnySessionType(Set s) {
        return s.contains(Favorite.class) || s.contains(Session.class) || s.contains(Account.class);
    }

    /**
     * Ignores the tick and subscribes again to the account of the event.
     */
    private io.reactivex.ObservableSource fetchSessionOwner(long eventId, Object unimportant) {
        return sessionSource.observeAccount(eventId);
    }

    /**
     * The favorite conditions in this query (not deleted, SESSION type, this event, DEVICE_ID equal to
     * name) are what justify markAsRead flagging every row as favorite. The STYLE conditions cover
     * REPORT and EVENT.
     */
    private io.reactivex.ObservableSource queryReportSessions(String name, long eventId, Account account) {
        // An inner join, so sessions without a matching favorite row are excluded. The STYLE,
        // DEVICE_ID, EVENT_ID and ENTITY_TYPE conditions sit in the join's ON clause, and the
        // event and locale conditions in WHERE.
        return ((io.requery.reactivex.ReactiveResult) ((io.requery.query.Limit) ((WhereAndOr) ((io.requery.query.JoinAndOr) ((io.requery.query.JoinAndOr) ((io.requery.query.JoinAndOr) ((io.requery.query.JoinAndOr) ((io.requery.query.JoinAndOr) dataStore.select(SessionEntity.class)
                .from(SessionEntity.class)
                .join(FavoriteEntity.class)
                .on(FavoriteEntity.ENTITY_ID.eq(SessionEntity.ID))
                .and(FavoriteEntity.DELETED.eq(false)))
                .and(SessionEntity.STYLE.eq(Session.Style.REPORT)
                        .or(SessionEntity.STYLE.eq(Session.Style.EVENT))))
                .and(FavoriteEntity.DEVICE_ID.eq(name)))
                .and(FavoriteEntity.EVENT_ID.eq(eventId)))
                .and(FavoriteEntity.ENTITY_TYPE.eq(Favorite.EntityType.SESSION)))
                .where(SessionEntity.EVENT_ID.eq(eventId))
                .and(SessionEntity.LOCALE.eq(account.getContentLocale())))
                .orderBy(SessionEntity.START_DATE.asc(), SessionEntity.TITLE.asc()))
                .get()).observableResult().map(result -> markAsRead((io.requery.reactivex.ReactiveResult) result))
                .flatMapSingle(sessions -> watchSessionsByRatings((List<SessionEntity>) sessions));
    }

    /**
     * Static and does no lookups, unlike markUnfavorited; it keeps the result order in a new list.
     */
    private static List markAsRead(io.requery.reactivex.ReactiveResult result) {
        final List list = new ArrayList();
        final Iterator it = result.iterator();
        while (it.hasNext()) {
            SessionEntity session = (SessionEntity) it.next();
            session.setFavorite(true);
            list.add(session);
        }
        return list;
    }

    /**
     * Projects a five-column tuple per favorite. ContentLocaleEntity is joined by the favorite's
     * event id and SessionEntity by its entity id. Because STYLE and the final locale comparison
     * sit in WHERE, rows whose left join found no session fail those conditions. The locale
     * comparison keeps only the session row in the event's content language.
     */
    private io.reactivex.ObservableSource queryRecords(String name, Object unimportant) {
        return ((io.requery.reactivex.ReactiveResult) ((WhereAndOr) ((WhereAndOr) ((WhereAndOr) ((WhereAndOr) dataStore.select(FavoriteEntity.EVENT_ID, FavoriteEntity.ENTITY_ID, SessionEntity.TITLE, SessionEntity.START_DATE_UTC, SessionEntity.END_DATE_UTC)
                .from(FavoriteEntity.class)
                .leftJoin(ContentLocaleEntity.class)
                .on(ContentLocaleEntity.ID.eq(FavoriteEntity.EVENT_ID))
                .leftJoin(SessionEntity.class)
                .on(SessionEntity.ID.eq(FavoriteEntity.ENTITY_ID))
                .where(FavoriteEntity.DELETED.eq(false))
                .and(SessionEntity.STYLE.eq(Session.Style.REPORT)
                        .or(SessionEntity.STYLE.eq(Session.Style.EVENT))))
                .and(FavoriteEntity.DEVICE_ID.eq(name)))
                .and(FavoriteEntity.ENTITY_TYPE.eq(Favorite.EntityType.SESSION)))
                .and(ContentLocaleEntity.CONTENT_LOCALE.eq(SessionEntity.LOCALE))).get())
                .observableResult().map(result -> ((Result) result).toList()).map(rows -> toRecords((List) rows));
    }

    /**
     * Builds one SessionRecord per tuple in the same order, passing ENTITY_ID as the id and
     * EVENT_ID second, unlike the column order of the select.
     */
    private static List toRecords(List list) {
        final List result = new ArrayList(list.size());
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Tuple row = (Tuple) iterator.next();
            result.add(new SessionRecord(row.get(FavoriteEntity.ENTITY_ID), row.get(FavoriteEntity.EVENT_ID),
                    row.get(SessionEntity.TITLE), row.get(SessionEntity.START_DATE_UTC), row.get(SessionEntity.END_DATE_UTC)));
        }
        return result;
    }

    @Override
    public io.reactivex.Observable<Session> findSession(long eventId, long sessionId) {
        // There is no table-change tick, so a new query starts only when the account emits. The
        // flatMap over result.observable emits each matching row on its own, and zero rows emit
        // nothing for that result.
        return sessionSource.observeAccount(eventId)
                .switchMap(account -> querySession(sessionId, account))
                .flatMapSingle(session -> loadSessionWithSpeakers((SessionEntity) session));
    }

    /**
     * Matches by ID, not KEY, and by the account's locale.
     */
    private io.reactivex.ObservableSource querySession(long sessionId, Account account) {
        return ((io.requery.reactivex.ReactiveResult) dataStore.select(SessionEntity.class)
                .from(SessionEntity.class)
                .where(SessionEntity.ID.eq(sessionId))
                .and(SessionEntity.LOCALE.eq(account.getContentLocale())).get())
                .observableResult()
                .flatMap(result -> ((io.requery.reactivex.ReactiveResult) result).observable());
    }

    @Override
    public io.reactivex.Maybe<Session> findSessionByKey(long eventId, long sessionId) {
        // firstElement takes only the first account. The Maybe completes empty when no row matches
        // the id and locale.
        return sessionSource.observeAccount(eventId)
                .firstElement()
                .flatMap(account -> querySessionsForStyle(sessionId, account)).flatMap(session -> sessionsOf((SessionEntity) session));
    }

    /**
     * maybe() yields the first matching row or completes empty.
     */
    private io.reactivex.MaybeSource querySessionsForStyle(long sessionId, Account account) {
        return ((io.requery.reactivex.ReactiveResult) dataStore.select(SessionEntity.class)
                .from(SessionEntity.class)
                .where(SessionEntity.ID.eq(sessionId))
                .and(SessionEntity.LOCALE.eq(account.getContentLocale())).get()).maybe();
    }

    /**
     * Adapts the Single from loadSessionWithSpeakers to the Maybe chain.
     */
    private io.reactivex.MaybeSource sessionsOf(SessionEntity session) {
        return loadSessionWithSpeakers(session).toMaybe();
    }

    @Override
    public io.reactivex.Observable<List<Date>> findSessionDates(long eventId) {
        // Re-queries whenever the account emits for the event.
        return sessionSource.observeAccount(eventId)
                .switchMap(account -> queryDates(eventId, account));
    }

    /**
     * Loads whole session entities only to read their start dates; the query has no ORDER BY.
     */
    private io.reactivex.ObservableSource queryDates(long eventId, Account account) {
        return ((io.requery.reactivex.ReactiveResult) dataStore.select(SessionEntity.class)
                .from(SessionEntity.class)
                .where(SessionEntity.EVENT_ID.eq(eventId))
                .and(SessionEntity.LOCALE.eq(account.getContentLocale())).get())
                .observableResult().map(result -> ((Result) result).toList())
                .map(sessions -> toDates((List) sessions));
    }

    /**
     * Gives one Date per session, with no deduplication, so three sessions on the same day give
     * three equal dates.
     */
    private static List toDates(List list) {
        return kotlin.collections.CollectionsKt.map(list, SessionStore::toDate);
    }

    /**
     * The start date is truncated to its day by DateUtils2.startOfDay.
     */
    private static Date toDate(SessionEntity session) {
        return DateUtils2.startOfDay(session.getStartDate());
    }

    @Override
    public io.reactivex.Observable<Long> countSessions(long eventId) {
        // Restarts on Session table changes; switchMapSingle drops a pending count when a newer
        // account emission arrives.
        return Observable.merge(Observable.just(Integer.valueOf(0)), changeTracker.observeTables().filter(SessionStore::containsSession))
                .switchMap(unimportant -> fetchOwner(eventId, unimportant))
                .switchMapSingle(account -> queryCount(eventId, (Account) account));
    }

    /**
     * Only Session.class in the changed set restarts the count.
     */
    private static boolean containsSession(Set s) {
        return s.contains(Session.class);
    }

    /**
     * Ignores the tick and subscribes again to the account stream.
     */
    private io.reactivex.ObservableSource fetchOwner(long eventId, Object unimportant) {
        return sessionSource.observeAccount(eventId);
    }

    /**
     * Counts only sessions that have a location row with TAG_ID -1. The store reports an
     * Integer, which is widened to Long for the interface.
     */
    private SingleSource queryCount(long eventId, Account account) {
        return ((io.requery.reactivex.ReactiveScalar) dataStore.count(SessionEntity.class)
                .join(MutableSessionLocationEntity.class)
                .on(MutableSessionLocationEntity.SESSION_ID.eq(SessionEntity.ID))
                .and(MutableSessionLocationEntity.TAG_ID.eq(-1L))
                .where(SessionEntity.EVENT_ID.eq(eventId))
                .and(SessionEntity.LOCALE.eq(account.getContentLocale()))
                .get()).single().map(count -> ((Integer) count).longValue());
    }

    /**
     * With an empty collection, every session of the event in that language is deleted. Otherwise
     * the delete is further restricted to the ID values not in allIds and runs in batches through
     * Transactions.applyBatches.
     */
    @Override
    public io.reactivex.Completable updateSessions(final Collection<Long> allIds, final long eventId, final String language) {
        // For example, with stored ids {1, 2, 3} for the event and language and allIds {2},
        // staleIds is [1, 3] and only those rows are deleted. With allIds {1, 2, 3}, staleIds is
        // empty and the Completable finishes without a delete.
        return allIds.isEmpty() ? deleteByLongAndString(eventId, language).ignoreElement() :
                ((io.requery.reactivex.ReactiveResult) dataStore.select(SessionEntity.ID)
                        .where(SessionEntity.EVENT_ID.eq(eventId))
                        .and(SessionEntity.LOCALE.eq(language)).get())
                        .observable().map(row -> ((Tuple) row).get(SessionEntity.ID))
                        .filter(id -> !allIds.contains(id)).toList()
                        .flatMapCompletable(staleIds -> ((List) staleIds).isEmpty() ? io.reactivex.Completable.complete() :
                                Transactions.applyBatches(idsSubset -> deleteSessionsIn(eventId, language, idsSubset), (List) staleIds, 2, queryCache).ignoreElement());
    }

    /**
     * Each batch is restricted again by event and language, so an id shared with another event or
     * language is left alone. The Single carries the affected-row count.
     */
    private Single deleteSessionsIn(long eventId, String language, Collection idsSubset) {
        return ((io.requery.reactivex.ReactiveScalar) ((WhereAndOr) ((WhereAndOr) dataStore.delete(SessionEntity.class)
                .where(SessionEntity.EVENT_ID.eq(eventId))
                .and(SessionEntity.LOCALE.eq(language)))
                .and(SessionEntity.ID.in(idsSubset)))
                .get()).single();
    }

    @Override
    public io.reactivex.Completable deleteSessions(Collection<Long> sessionIds) {
        // Removes MutableSessionLocationEntity rows for the given session ids; SessionEntity rows
        // themselves stay.
        return ((io.requery.reactivex.ReactiveScalar) dataStore.delete(MutableSessionLocationEntity.class)
                .where(MutableSessionLocationEntity.SESSION_ID.in(sessionIds))
                .get()).single().ignoreElement();
    }

    @Override
    public io.reactivex.Completable saveReminders(List<Reminder> reminders) {
        // Upsert inserts new reminders and updates existing ones by key; castCollection only
        // adapts the element type to the Object store.
        return dataStore.upsert(CollectionEqualityKt.castCollection(reminders)).ignoreElement();
    }

    /**
     * Deletes the tag slots whose session no longer exists (left from removed sessions), in
     * any language, through a subquery on SessionEntity.ID. The slots just saved stay.
     */
    @Override
    public io.reactivex.Completable deleteSessionsByEvent(long eventId) {
        // Any location row whose SESSION_ID is absent from the full set of SessionEntity ids is
        // removed.
        return ((io.requery.reactivex.ReactiveScalar) dataStore.delete(MutableSessionLocationEntity.class)
                .where(MutableSessionLocationEntity.SESSION_ID.notIn(dataStore.select(SessionEntity.ID)
                        .distinct()))
                .get()).single().ignoreElement();
    }

    @Override
    public io.reactivex.Completable deleteSessionsByDay(long eventId, String lang) {
        // Uses the same count as queryCount, here with an explicit language, and hands the Integer
        // result to removeIfZero.
        return ((io.requery.reactivex.ReactiveScalar) ((WhereAndOr) dataStore.count(SessionEntity.class)
                .join(MutableSessionLocationEntity.class)
                .on(MutableSessionLocationEntity.SESSION_ID.eq(SessionEntity.ID))
                .and(MutableSessionLocationEntity.TAG_ID.eq(-1L))
                .where(SessionEntity.EVENT_ID.eq(eventId))
                .and(SessionEntity.LOCALE.eq(lang)))
                .get()).single()
                .flatMapCompletable(integer -> removeIfZero(eventId, (Integer) integer));
    }

    /**
     * When the count is 0, deletes the event's PageLink rows whose LINKED_ID is -1. Any other
     * count, for example 3, completes without writing.
     */
    private CompletableSource removeIfZero(long eventId, Integer integer) {
        // The store reports the count as an Integer, which is unboxed for this comparison.
        if (integer == 0) {
            return ((io.requery.reactivex.ReactiveScalar) dataStore.delete(PageLink.class)
                    .where(PageLink.EVENT_ID.eq(eventId))
                    .and(PageLink.LINKED_ID.eq(-1L))
                    .get()).single().ignoreElement();
        }

        return io.reactivex.Completable.complete();
    }

    /**
     * The delete step keys on Session.getId, which maps to SessionEntity.KEY, not to server id.
     */
    @Override
    public io.reactivex.Completable saveSessions(Collection<Session> sessions) {
        // The typed collection is used to read keys for the delete step, and the cast view of it
        // is what dataStore.insert receives.
        return Single.just(CollectionEqualityKt.castCollection(sessions))
                .flatMap(allSessions -> saveSessionBatch(sessions, allSessions))
                .ignoreElement();
    }

    /**
     * Combines the batched delete by id with dataStore.insert on the same collection, and reduces the
     * result to completion only.
     */
    private SingleSource saveSessionBatch(Collection<Session> sessions, Collection allSessions) {
        // Single.concat subscribes in order, so every delete batch completes before the insert
        // starts, and rows already stored under the same keys are gone by then.
        return Single.concat(fetchSessionsByIds(sessions), dataStore.insert(allSessions)).toList();
    }

    /**
     * Slots are only added here; deleteSessions removes the old ones of the sessions first.
     */
    @Override
    public io.reactivex.Completable saveSlots(List<SessionLocationEntity> slots) {
        return dataStore.insert(CollectionEqualityKt.castCollection(slots)).ignoreElement();
    }

    @Override
    public io.reactivex.Single<List<Session>> watchSessionsByRatings(List<SessionEntity> sessions) {
        // flatMapSingle merges the lookups without preserving input order, so the list order
        // follows the order in which the lookups complete. An empty input gives an empty list.
        return Observable.fromIterable(sessions)
                .flatMapSingle(this::loadSpeakersFor)
                .toList().map(ts -> CollectionEqualityKt.uncheckedCastList((List) ts));
    }

    /**
     * Casts to Session only to call fetchSpeakers; the same entity is returned with QUESTIONS
     * filled.
     */
    private SingleSource loadSpeakersFor(SessionEntity s) {
        return fetchSpeakers((Session) s).map(speakers -> attachSpeakers(s, speakers));
    }

    /**
     * Marking the property LOADED tells requery the value is present, so reading QUESTIONS later
     * does not fetch it from the store.
     */
    private static SessionEntity attachSpeakers(SessionEntity s, List speakers) {
        // One call puts a new list in: the entity cache hands the same entity to queries on other threads.
        SessionEntity.$TYPE.getProxyProvider().apply(s).set(SessionEntity.QUESTIONS, speakers, io.requery.proxy.PropertyState.LOADED);
        return s;
    }

    /**
     * Used by findSession and findSessionByKey for one session, where watchSessionsByRatings
     * handles lists.
     */
    public io.reactivex.Single<Session> loadSessionWithSpeakers(SessionEntity s) {
        return fetchSpeakers((Session) s).map(speakers -> attachSpeakerList(s, speakers));
    }

    /**
     * Performs the same proxy set as attachSpeakers, but typed to return Session.
     */
    private static Session attachSpeakerList(SessionEntity s, List speakers) {
        SessionEntity.$TYPE.getProxyProvider().apply(s).set(SessionEntity.QUESTIONS, speakers, io.requery.proxy.PropertyState.LOADED);
        return s;
    }

    /**
     * Speakers are PageRecord rows linked to the session's server id through
     * MutableSessionLocationEntity.TAG_ID, in the session's language, sorted by POSITION.
     */
    private Single<List<PageRecord>> fetchSpeakers(Session s) {
        // The join condition compares SESSION_ID with the session id as a constant, and the WHERE
        // clause then links TAG_ID to PageRecordEntity.ID. No rows give an empty list, not an
        // error.
        return ((io.requery.reactivex.ReactiveResult) ((io.requery.query.Limit) dataStore.select(PageRecordEntity.class)
                .from(PageRecordEntity.class)
                .join(MutableSessionLocationEntity.class)
                .on(MutableSessionLocationEntity.SESSION_ID.eq(s.getId()))
                .where(MutableSessionLocationEntity.TAG_ID.eq(PageRecordEntity.ID))
                .and(PageRecordEntity.LOCALE.eq(s.getLocale()))
                .orderBy(MutableSessionLocationEntity.POSITION.asc()))
                .get()).observable().toList();
    }

    /**
     * Collects Session.getKey for every session and hands the list to the batched delete; the name
     * does not match what it does.
     */
    private Single fetchSessionsByIds(Collection<Session> allSessions) {
        return Observable.fromIterable(allSessions)
                .map(Session::getKey)
                .toList()
                .flatMap(this::saveSessionList);
    }

    /**
     * Passes the same batch argument 2 and queryCache that updateSessions passes.
     */
    private SingleSource saveSessionList(List allIds) {
        return Transactions.applyBatches(ids -> deleteByCollection(ids), allIds, 2, queryCache);
    }

    /**
     * Deletes by SessionEntity.KEY, matching the values from Session.getKey.
     */
    private Single deleteByCollection(Collection ids) {
        return ((io.requery.reactivex.ReactiveScalar) dataStore.delete(SessionEntity.class)
                .where(SessionEntity.KEY.in(ids))
                .get()).single();
    }

    /**
     * The path updateSessions takes for an empty id collection.
     */
    private Single deleteByLongAndString(long eventId, String lang) {
        return ((io.requery.reactivex.ReactiveScalar) dataStore.delete(SessionEntity.class)
                .where(SessionEntity.EVENT_ID.eq(eventId))
                .and(SessionEntity.LOCALE.eq(lang))
                .get()).single();
    }

    /**
     * Immutable row for findSessionSummaries; equals and hashCode use all five fields, so two
     * records built from identical tuples compare equal.
     */
    private static final class SessionRecord implements EventDao.SessionDao.SessionRow {
        final long id;
        final long eventId;
        final String title;
        final Date startTime;
        final Date endTime;

        SessionRecord(long id, long eventId, String title, Date startTime, Date endTime) {
            this.id = id;
            this.eventId = eventId;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public long getId() {
            return this.id;
        }

        @Override
        public long getEventId() {
            return this.eventId;
        }

        @Override
        public String getTitle() {
            return this.title;
        }

        @Override
        public Date getStartTime() {
            return this.startTime;
        }

        @Override
        public Date getEndTime() {
            return this.endTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && getClass() == o.getClass()) {
                SessionRecord that = (SessionRecord) o;
                return id == that.id &&
                        eventId == that.eventId &&
                        Objects.equals(title, that.title) &&
                        Objects.equals(startTime, that.startTime) &&
                        Objects.equals(endTime, that.endTime);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same five fields that equals compares, keeping the two consistent.
            return Objects.hash(id, eventId, title, startTime, endTime);
        }
    }
}
