package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.AdvertisementEntity2;
import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;
import com.allenex.eventicious.db.entities.PageLink;
import com.allenex.eventicious.db.entities.PageRecord;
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
import io.requery.query.ae;
import io.requery.query.am;
import io.requery.query.ap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Session queries over dataStore. Every read filters by the language of the account from
 * sessionSource.observeAccount, so it runs again whenever that account emits.
 */
final class SessionStore implements EventDao.SessionDao {

    private final io.requery.c.b_2<Object> dataStore;
    private final Revision queryCache;
    private final EventDao.VenueDao sessionSource;
    private final TableChangeSource changeTracker;

    SessionStore(io.requery.c.b_2<Object> dataStore,
                 Revision queryCache, EventDao.VenueDao sessionSource, TableChangeSource changeTracker) {
        this.dataStore = dataStore;
        this.queryCache = queryCache;
        this.sessionSource = sessionSource;
        this.changeTracker = changeTracker;
    }

    @Override
    public io.reactivex.Observable<List<Session>> findSessionsByDay(long eventId, String day) {
        // -1 means "no room filter" and a null track list means "no track filter";
        // buildSessionQuery treats both values as sentinels.
        return querySessions(eventId, day, -1, null);
    }

    @Override
    public io.reactivex.Observable<List<Session>> findSessionsByRoom(long eventId, String day, long roomId) {
        return querySessions(eventId, day, roomId, null);
    }

    @Override
    public io.reactivex.Observable<List<Session>> findSessionsByTracks(long eventId, String day, List<Long> tracks) {
        return querySessions(eventId, day, -1, tracks);
    }

    private io.reactivex.Observable<List<Session>> querySessions(final long eventId, final String day, final long roomId, final List<Long> tracks) {
        // Emits once right away, then again whenever the favorites table changes
        return Observable.b(Observable.b(Integer.valueOf(0)), changeTracker.observeTables().a(SessionStore::containsFavorite))
                .k(unimportant -> fetchSession(eventId, unimportant))
                .k(account -> buildSessionQuery(roomId, eventId, tracks, day, account));
    }

    private static boolean containsFavorite(Set s) {
        return s.contains(Favorite.class);
    }

    private io.reactivex.ObservableSource fetchSession(long eventId, Object unimportant) {
        return sessionSource.observeAccount(eventId);
    }

    /**
     * The room branch is checked first, so a non-null trackList is ignored whenever roomId is not
     * -1, and a room whose id is -1 can never be selected. The day argument does not filter
     * sessions here; it is only compared with FavoriteEntity.OWNER in markUnfavorited.
     */
    private io.reactivex.ObservableSource buildSessionQuery(long roomId, long eventId, List trackList, String day, Account account) {
        ap query;
        if (roomId != -1) {
            query = (ap) dataStore.a(SessionEntity.class)
                    .a(SessionEntity.class)
                    .b(SessionEntity_LocationEntity.class)
                    .a(SessionEntity_LocationEntity.SESSION_ID.b(SessionEntity.ID))
                    .b(AdvertisementEntity2.class)
                    .a(AdvertisementEntity2.ID.b(SessionEntity_LocationEntity.LOCATION_ID))
                    .a_(AdvertisementEntity2.SERVER_ID.b(roomId))
                    .a(SessionEntity.EVENT_ID.b(eventId));
        } else if (trackList != null) {
            query = (ap) dataStore.a(SessionEntity.class)
                    .a()
                    .a(SessionEntity.class)
                    .b(SessionLocationEntity.class)
                    .a(SessionEntity.SERVER_ID.b(SessionLocationEntity.SESSION_ID))
                    .a_(SessionEntity.EVENT_ID.b(eventId))
                    .a(SessionLocationEntity.LINKED_ID.a(trackList)
                            .b(SessionEntity.STYLE.b(Session.Style.EVENT)
                                    .b(SessionEntity.STYLE.b(Session.Style.FILLER))));
        } else {
            query = dataStore.a(SessionEntity.class)
                    .a(SessionEntity.class)
                    .a_(SessionEntity.EVENT_ID.b(eventId));
        }

        // The language filter and the START_TIME, then TITLE sort apply to all three branches. The
        // favorite flag is set before speakers are attached.
        return ((io.requery.c.d) ((io.requery.query.v) ((ap) query.a(SessionEntity.LANGUAGE.b(account.getLanguage())))
                .a(SessionEntity.START_TIME.P(), SessionEntity.TITLE.P()))
                .get()).h().h(result -> markUnfavorited(eventId, day, result))
                .g(this::watchSessionsByRatings);
    }

    /**
     * Runs one extra favorites query per session. A session counts as favorite when at least one
     * non-deleted SESSION favorite exists for this event and owner whose ENTITY_ID equals the
     * session's server id. With no such row the flag is false.
     */
    private List markUnfavorited(long eventId, String day, io.requery.c.d result) {
        final List list = new ArrayList();
        final Iterator iterator = result.d();
        while (iterator.hasNext()) {
            final SessionEntity session = (SessionEntity) iterator.next();
            final boolean isFavorite = !((io.requery.c.d) dataStore.a(FavoriteEntity.ENTITY_ID)
                    .a(FavoriteEntity.class)
                    .a_(FavoriteEntity.EVENT_ID.b(eventId))
                    .a(FavoriteEntity.DELETED.b(false))
                    .a(FavoriteEntity.OWNER.b(day))
                    .a(FavoriteEntity.ENTITY_TYPE.b(Favorite.EntityType.SESSION))
                    .a(FavoriteEntity.ENTITY_ID.b(session.getServerId())).get())
                    .a().isEmpty();

            // This changes the entity object itself, so any other holder of the same instance sees
            // the new flag.
            session.setFavorite(isFavorite);
            list.add(session);
        }
        return list;
    }

    @Override
    public io.reactivex.Observable<List<EventDao.SessionDao.SessionRow>> findSessionSummaries(String query) {
        // Runs again on changes to Favorite, Session or Account. The emitted value is ignored; it
        // only triggers the query.
        return Observable.b(Observable.b(Integer.valueOf(0)), changeTracker.observeTables().a(SessionStore::hasAnySessionType))
                .k(unimportant -> queryRecords(query, unimportant));
    }

    @Override
    public io.reactivex.Observable<List<Session>> findSessionsByName(long eventId, String name) {
        // Only Favorite changes or a new account emission trigger a new query. Session edits alone
        // do not refresh this list.
        return Observable.b(Observable.b(Integer.valueOf(0)), changeTracker.observeTables().a(SessionStore::hasFavoriteSession))
                .k(unimportant -> fetchSessionOwner(eventId, unimportant))
                .k(account -> queryReportSessions(name, eventId, account));
    }

    private static boolean hasFavoriteSession(Set s) {
        return s.contains(Favorite.class);
    }

    private static boolean hasAnySessionType(Set s) {
        return s.contains(Favorite.class) || s.contains(Session.class) || s.contains(Account.class);
    }

    private io.reactivex.ObservableSource fetchSessionOwner(long eventId, Object unimportant) {
        return sessionSource.observeAccount(eventId);
    }

    /**
     * The favorite conditions in this query (not deleted, SESSION type, this event, OWNER equal to
     * name) are what justify markAsRead flagging every row as favorite. The STYLE conditions cover
     * REPORT and EVENT.
     */
    private io.reactivex.ObservableSource queryReportSessions(String name, long eventId, Account account) {
        return ((io.requery.c.d) ((io.requery.query.v) ((ap) ((io.requery.query.s) ((io.requery.query.s) ((io.requery.query.s) ((io.requery.query.s) ((io.requery.query.s) dataStore.a(SessionEntity.class)
                .a(SessionEntity.class)
                .a(FavoriteEntity.class)
                .a(FavoriteEntity.ENTITY_ID.b(SessionEntity.SERVER_ID))
                .a(FavoriteEntity.DELETED.b(false)))
                .a(SessionEntity.STYLE.b(Session.Style.REPORT)
                        .b(SessionEntity.STYLE.b(Session.Style.EVENT))))
                .a(FavoriteEntity.OWNER.b(name)))
                .a(FavoriteEntity.EVENT_ID.b(eventId)))
                .a(FavoriteEntity.ENTITY_TYPE.b(Favorite.EntityType.SESSION)))
                .a_(SessionEntity.EVENT_ID.b(eventId))
                .a(SessionEntity.LANGUAGE.b(account.getLanguage())))
                .a(SessionEntity.START_TIME.P(), SessionEntity.TITLE.P()))
                .get()).h().h(SessionStore::markAsRead)
                .g(this::watchSessionsByRatings);
    }

    /**
     * Sets the flag to true without checking each row; this holds only for result sets that are
     * already restricted to favorites.
     */
    private static List markAsRead(io.requery.c.d result) {
        final List list = new ArrayList();
        final Iterator it = result.d();
        while (it.hasNext()) {
            SessionEntity session = (SessionEntity) it.next();
            session.setFavorite(true);
            list.add(session);
        }
        return list;
    }

    /**
     * Has no event filter, so favorites from every event appear. A row is kept only when the
     * session language matches the ContentLocaleEntity language of the favorite's event.
     */
    private io.reactivex.ObservableSource queryRecords(String name, Object unimportant) {
        return ((io.requery.c.d) ((ap) ((ap) ((ap) ((ap) dataStore.a(FavoriteEntity.EVENT_ID, FavoriteEntity.ENTITY_ID, SessionEntity.TITLE, SessionEntity.START_TIME, SessionEntity.END_TIME)
                .a(FavoriteEntity.class)
                .b(ContentLocaleEntity.class)
                .a(ContentLocaleEntity.EVENT_ID.b(FavoriteEntity.EVENT_ID))
                .b(SessionEntity.class)
                .a(SessionEntity.SERVER_ID.b(FavoriteEntity.ENTITY_ID))
                .a_(FavoriteEntity.DELETED.b(false))
                .a(SessionEntity.STYLE.b(Session.Style.REPORT)
                        .b(SessionEntity.STYLE.b(Session.Style.EVENT))))
                .a(FavoriteEntity.OWNER.b(name)))
                .a(FavoriteEntity.ENTITY_TYPE.b(Favorite.EntityType.SESSION)))
                .a(ContentLocaleEntity.LANGUAGE.b(SessionEntity.LANGUAGE))).get())
                .h().h(ae::a).h(SessionStore::toRecords);
    }

    /**
     * Builds one SessionRecord per projected row, in query order, with the capacity preset to the
     * row count.
     */
    private static List toRecords(List list) {
        final List result = new ArrayList(list.size());
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            am row = (am) iterator.next();
            result.add(new SessionRecord(row.a(FavoriteEntity.EVENT_ID), row.a(FavoriteEntity.ENTITY_ID),
                    row.a(SessionEntity.TITLE), row.a(SessionEntity.START_TIME), row.a(SessionEntity.END_TIME)));
        }
        return result;
    }

    /**
     * Each account emission runs the lookup again, and speakers are loaded for every session it
     * yields.
     */
    @Override
    public io.reactivex.Observable<Session> findSession(long eventId, long sessionId) {
        return sessionSource.observeAccount(eventId)
                .k(account -> querySession(sessionId, account))
                .g(this::loadSessionWithSpeakers);
    }

    private io.reactivex.ObservableSource querySession(long sessionId, Account account) {
        return ((io.requery.c.d) dataStore.a(SessionEntity.class)
                .a(SessionEntity.class)
                .a_(SessionEntity.SERVER_ID.b(sessionId))
                .a(SessionEntity.LANGUAGE.b(account.getLanguage())).get())
                .h()
                .c(io.requery.c.d::g);
    }

    /**
     * eventId only picks the account. The session is matched by server id and account language,
     * not by event.
     */
    @Override
    public io.reactivex.Maybe<Session> findSessionByKey(long eventId, long sessionId) {
        return sessionSource.observeAccount(eventId)
                .k()
                .a(account -> querySessionsForStyle(sessionId, account)).a(this::sessionsOf);
    }

    private io.reactivex.MaybeSource querySessionsForStyle(long sessionId, Account account) {
        return ((io.requery.c.d) dataStore.a(SessionEntity.class)
                .a(SessionEntity.class)
                .a_(SessionEntity.SERVER_ID.b(sessionId))
                .a(SessionEntity.LANGUAGE.b(account.getLanguage())).get()).f();
    }

    private io.reactivex.MaybeSource sessionsOf(SessionEntity session) {
        return loadSessionWithSpeakers(session).e();
    }

    /**
     * Every session contributes one start-of-day value. The shown code does no de-duplication or
     * sorting.
     */
    @Override
    public io.reactivex.Observable<List<Date>> findSessionDates(long eventId) {
        return sessionSource.observeAccount(eventId)
                .k(account -> queryDates(eventId, account));
    }

    private io.reactivex.ObservableSource queryDates(long eventId, Account account) {
        return ((io.requery.c.d) dataStore.a(SessionEntity.class)
                .a(SessionEntity.class)
                .a_(SessionEntity.EVENT_ID.b(eventId))
                .a(SessionEntity.LANGUAGE.b(account.getLanguage())).get())
                .h().h(ae::a)
                .h(SessionStore::toDates);
    }

    private static List toDates(List list) {
        return kotlin.collections.k.c(list, SessionStore::toDate);
    }

    private static Date toDate(SessionEntity session) {
        return DateUtils2.startOfDay(session.getStartTime());
    }

    /**
     * Runs again only on Session table changes or a new account emission.
     */
    @Override
    public io.reactivex.Observable<Long> countSessions(long eventId) {
        return Observable.b(Observable.b(Integer.valueOf(0)), changeTracker.observeTables().a(SessionStore::containsSession))
                .k(unimportant -> fetchOwner(eventId, unimportant))
                .l(account -> queryCount(eventId, account));
    }

    private static boolean containsSession(Set s) {
        return s.contains(Session.class);
    }

    private io.reactivex.ObservableSource fetchOwner(long eventId, Object unimportant) {
        return sessionSource.observeAccount(eventId);
    }

    /**
     * Counts only sessions that have a location row with LINKED_ID -1. The store reports an
     * Integer, which is widened to Long for the interface.
     */
    private SingleSource queryCount(long eventId, Account account) {
        return ((io.requery.c.e) dataStore.c(SessionEntity.class)
                .a(SessionLocationEntity.class)
                .a(SessionLocationEntity.SESSION_ID.b(SessionEntity.SERVER_ID))
                .a(SessionLocationEntity.LINKED_ID.b(-1L))
                .a_(SessionEntity.EVENT_ID.b(eventId))
                .a(SessionEntity.LANGUAGE.b(account.getLanguage()))
                .get()).a().e(count -> ((Integer) count).longValue());
    }

    /**
     * With an empty collection, every session of the event in that language is deleted. Otherwise
     * the delete is further restricted by SERVER_ID against allIds and runs in batches through
     * Transactions.applyBatches.
     */
    @Override
    public io.reactivex.Completable updateSessions(final Collection<Long> allIds, final long eventId, final String language) {
        return allIds.isEmpty() ? deleteByLongAndString(eventId, language).c() :
                Transactions.applyBatches(idsSubset -> deleteSessionsIn(eventId, language, idsSubset), allIds, 2, queryCache).c();
    }

    private Single deleteSessionsIn(long eventId, String language, Collection idsSubset) {
        return ((io.requery.c.e) ((ap) ((ap) dataStore.b(SessionEntity.class)
                .a_(SessionEntity.EVENT_ID.b(eventId))
                .a(SessionEntity.LANGUAGE.b(language)))
                .a(SessionEntity.SERVER_ID.b(idsSubset)))
                .get()).a();
    }

    /**
     * Removes only SessionLocationEntity rows whose SESSION_ID is in sessionIds; SessionEntity
     * rows are left in place.
     */
    @Override
    public io.reactivex.Completable deleteSessions(Collection<Long> sessionIds) {
        return ((io.requery.c.e) dataStore.b(SessionLocationEntity.class)
                .a_(SessionLocationEntity.SESSION_ID.a(sessionIds))
                .get()).a().c();
    }

    @Override
    public io.reactivex.Completable saveReminders(List<Reminder> reminders) {
        return dataStore.b(CollectionEqualityKt.castCollection(reminders)).c();
    }

    /**
     * Deletes the location rows of every session of the event, in any language, through a subquery
     * on SessionEntity.SERVER_ID. The sessions themselves stay.
     */
    @Override
    public io.reactivex.Completable deleteSessionsByEvent(long eventId) {
        return ((io.requery.c.e) dataStore.b(SessionLocationEntity.class)
                .a(SessionLocationEntity.class)
                .a_(SessionLocationEntity.SESSION_ID.b(dataStore.a(SessionEntity.SERVER_ID)
                        .a()
                        .a_(SessionEntity.EVENT_ID.b(eventId))))
                .get()).a().c();
    }

    /**
     * Deletes nothing directly. It runs the same count as queryCount, and removeIfZero acts only
     * when that count is 0.
     */
    @Override
    public io.reactivex.Completable deleteSessionsByDay(long eventId, String lang) {
        return ((io.requery.c.e) ((ap) dataStore.c(SessionEntity.class)
                .a(SessionLocationEntity.class)
                .a(SessionLocationEntity.SESSION_ID.b(SessionEntity.SERVER_ID))
                .a(SessionLocationEntity.LINKED_ID.b(-1L))
                .a_(SessionEntity.EVENT_ID.b(eventId))
                .a(SessionEntity.LANGUAGE.b(lang)))
                .get()).a()
                .d(integer -> removeIfZero(eventId, integer));
    }

    /**
     * When the count is 0, the event's PageLink rows with LINKED_ID -1 are deleted. Any other
     * count completes without changes.
     */
    private CompletableSource removeIfZero(long eventId, Integer integer) {
        if (integer == 0) {
            return ((io.requery.c.e) dataStore.b(PageLink.class)
                    .a(PageLink.class)
                    .a_(PageLink.EVENT_ID.b(eventId))
                    .a(PageLink.LINKED_ID.b(-1L))
                    .get()).a().c();
        }

        return io.reactivex.Completable.a();
    }

    /**
     * The delete step keys on Session.getId, which maps to SessionEntity.ID, not to server id.
     */
    @Override
    public io.reactivex.Completable saveSessions(Collection<Session> sessions) {
        return Single.a(CollectionEqualityKt.castCollection(sessions))
                .a(allSessions -> saveSessionBatch(sessions, allSessions))
                .c();
    }

    /**
     * Combines the batched delete by id with dataStore.a on the same collection, and reduces the
     * result to completion only.
     */
    private SingleSource saveSessionBatch(Collection<Session> sessions, Collection allSessions) {
        return Single.a(fetchSessionsByIds(sessions), dataStore.a(allSessions)).K_();
    }

    /**
     * Attaches speakers to each entity in place, then collects the entities into one list.
     */
    @Override
    public io.reactivex.Single<List<Session>> watchSessionsByRatings(List<SessionEntity> sessions) {
        return Observable.a(sessions)
                .g(this::loadSpeakersFor)
                .p().e(ts -> CollectionEqualityKt.uncheckedCastList(ts));
    }

    private SingleSource loadSpeakersFor(SessionEntity s) {
        return fetchSpeakers((Session) s).e(speakers -> attachSpeakers(s, speakers));
    }

    private static SessionEntity attachSpeakers(SessionEntity s, List speakers) {
        s.setSpeakers(speakers);
        return s;
    }

    /**
     * Public so that findSession and findSessionByKey can reuse it as a method reference.
     */
    public io.reactivex.Single<Session> loadSessionWithSpeakers(SessionEntity s) {
        return fetchSpeakers((Session) s).e(speakers -> attachSpeakerList(s, speakers));
    }

    private static Session attachSpeakerList(SessionEntity s, List speakers) {
        s.setSpeakers(speakers);
        return s;
    }

    /**
     * Speakers are PageRecord rows linked to the session's server id through
     * SessionLocationEntity.LINKED_ID, in the session's language, sorted by POSITION.
     */
    private Single<List<PageRecord>> fetchSpeakers(Session s) {
        return ((io.requery.c.d) ((io.requery.query.v) dataStore.a(PageRecord.class)
                .a(PageRecord.class)
                .a(SessionLocationEntity.class)
                .a(SessionLocationEntity.SESSION_ID.b(s.getServerId()))
                .a_(SessionLocationEntity.LINKED_ID.b(PageRecord.ID))
                .a(PageRecord.LANGUAGE.b(s.getLanguage()))
                .a(SessionLocationEntity.POSITION.P()))
                .get()).g().p();
    }

    /**
     * Collects the getId values first, so the batched delete gets one list rather than one query
     * per session.
     */
    private Single fetchSessionsByIds(Collection<Session> allSessions) {
        return Observable.a(allSessions)
                .h(Session::getId)
                .p()
                .a(this::saveSessionList);
    }

    private SingleSource saveSessionList(List allIds) {
        return Transactions.applyBatches(ids -> deleteByCollection(ids), allIds, 2, queryCache);
    }

    private Single deleteByCollection(Collection ids) {
        return ((io.requery.c.e) dataStore.b(SessionEntity.class)
                .a_(SessionEntity.ID.a(ids))
                .get()).a();
    }

    private Single deleteByLongAndString(long eventId, String lang) {
        return ((io.requery.c.e) dataStore.b(SessionEntity.class)
                .a_(SessionEntity.EVENT_ID.b(eventId))
                .a(SessionEntity.LANGUAGE.b(lang))
                .get()).a();
    }

    /**
     * Row value for findSessionSummaries. equals and hashCode cover all five fields, so two rows
     * are equal only when every field matches.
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
            return Objects.hash(id, eventId, title, startTime, endTime);
        }
    }
}
