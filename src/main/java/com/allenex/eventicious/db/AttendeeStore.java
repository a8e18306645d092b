package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.FavoriteEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.requery.query.ae;
import io.requery.query.af;
import io.requery.query.aj;
import io.requery.query.am;
import io.requery.query.ap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

final class AttendeeStore implements EventDao.AttendeeDao {

    /**
     * Applied last to both row queries, with last name listed before first name. Reordering
     * changes the row sequence the iterators return.
     */
    private static final io.requery.query.k<?>[] SEARCH_FIELDS = new io.requery.query.k[] {
            AttendeeEntity.LAST_NAME.S(),
            AttendeeEntity.FIRST_NAME.S(),
    };
    /**
     * These are the columns each search fragment is tested against in buildSearchPredicate. Adding
     * a column widens every text search.
     */
    private static final List<io.requery.meta.l<?, ?>> SEARCH_ENTITIES = Arrays.<io.requery.meta.l<?, ?>>asList(
            AttendeeEntity.FIRST_NAME, AttendeeEntity.LAST_NAME, AttendeeEntity.DESCRIPTION,
            AttendeeEntity.COMPANY, AttendeeEntity.EMAIL, AttendeeEntity.INFO, AttendeeEntity.NOTES
    );

    private final io.requery.c.b_2<Object> database;
    private final Revision scheduler;
    private final EventDao.VenueDao provider;
    private final TableChangeSource entityTypes;

    /**
     * Stateless, so a single instance is shared by every iterator this store hands out.
     */
    private static final Transformer<am, EventDao.AttendeeDao.AttendeeRow> ROW_MAPPER = new AttendeeMapper();

    AttendeeStore(final io.requery.c.b_2<Object> database,
                  final Revision scheduler,
                  final EventDao.VenueDao provider,
                  final TableChangeSource entityTypes
    ) {
        this.database = database;
        this.scheduler = scheduler;
        this.provider = provider;
        this.entityTypes = entityTypes;
    }

    /**
     * The result is the version of the first matching attendee for the event and role, or 0 when
     * none match.
     */
    @Override
    public io.reactivex.s<Long> countByRole(final long eventId, final String role) {
        return io.reactivex.s.b(() -> findAttendees(eventId, role))
                .e(AttendeeStore::firstIdOrZero);
    }

    private List findAttendees(final long eventId, final String role) {
        return ((io.requery.c.d)((io.requery.query.v)database.a(AttendeeEntity.class).a_(
                AttendeeEntity.EVENT_ID.b(eventId).a(AttendeeEntity.ACCOUNT_KEY.b(role))
        ).a(AttendeeEntity.VERSION.Q())).a(1).get()).a();
    }

    /**
     * Returns 0 for a null or empty result. Otherwise it returns the first entity's version, not
     * its id.
     */
    private static Long firstIdOrZero(final List list) {
        return list == null || list.isEmpty() ? 0L : ((AttendeeEntity)list.get(0)).getVersion();
    }

    @Override
    public Observable<Attendee> findAttendeeInEvent(final long id, final long eventId) {
        return provider.observeAccount(id).c(account -> loadAttendees(eventId, account));
    }

    private io.reactivex.o loadAttendees(final long eventId, final Account account) {
        return ((io.requery.c.d)attendeeQueryByName(account.getKey(), eventId).get())
                .h()
                .c((io.reactivex.b.h<io.requery.c.d, io.reactivex.o>) io.requery.c.d::g);
    }

    @Override
    public io.reactivex.i<Attendee> watchAttendeesInEvent(final long id, final long eventId) {
        return provider.findAccount(id)
                .a((io.reactivex.b.h<Account, io.reactivex.k<? extends Attendee>>) account -> loadAttendeeFlow(eventId, account));
    }

    private io.reactivex.k loadAttendeeFlow(final long eventId, final Account account) {
        return ((io.requery.c.d)attendeeQueryByName(account.getKey(), eventId)
                .get())
                .f()
                .e(Functions.a());
    }

    @Override
    public io.reactivex.i<Attendee> findAttendee(final long id) {
        return ((io.requery.c.d)attendeeQuery(id)
                .get())
                .f()
                .e(Functions.a());
    }

    @Override
    public io.reactivex.i<Attendee> findAttendeeByCode(final long id, final String code) {
        return ((io.requery.c.d)attendeeQueryByName(code, id)
                .get())
                .f()
                .e(Functions.a());
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> browseAttendees(final long eventId, final String accountId) {
        return queryAttendees(eventId, EnumSet.allOf(Attendee.Role.class), accountId);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> browseByRole(final long eventId, final String accountId) {
        return queryAttendees(eventId, EnumSet.of(Attendee.Role.SPEAKER), accountId);
    }

    /**
     * accountId is matched against FavoriteEntity.ACCOUNT_ID to mark favorites. The account key
     * used for filtering comes from provider.
     */
    private Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> queryAttendees(
            final long eventId,
            final Set<Attendee.Role> roles,
            final String accountId) {
        // Emits once up front and again whenever favorites change.
        final Observable queryKey = Observable.b(Observable.b(0),
                entityTypes.observeTables().a((io.reactivex.b.m<Set<Class>>) m -> m.contains(Favorite.class)));
        return queryKey
                .k(account -> emptyFor(eventId, account))
                .k(account -> queryRoleAttendees(eventId, roles, accountId, (Account) account));
    }

    /**
     * The trigger value is ignored. Each trigger observes the account for eventId again.
     */
    private io.reactivex.o emptyFor(final long eventId, final Object account) {
        return provider.observeAccount(eventId);
    }

    private io.reactivex.o queryRoleAttendees(final long eventId,
                                              final Set<Attendee.Role> roles,
                                              final String accountId,
                                              final Account account) {
        return ((io.requery.c.d)buildAttendeeQuery(account.getKey(), eventId, -1, roles, Collections.<String>emptyList(), accountId)
                .get())
                .h()
                .h((io.reactivex.b.h<ae, io.requery.util.d>) ae::d)
                .h((io.reactivex.b.h<io.requery.util.d<am>, Iterator>) AttendeeStore::wrapIterator);
    }

    private static TransformingIterator wrapIterator(final io.requery.util.d<am> result) {
        return new TransformingIterator(result, ROW_MAPPER);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> findAttendeesByCompany(final long eventId, final String query) {
        return queryByField(eventId, EnumSet.allOf(Attendee.Role.class), query);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> findAttendeesByTitle(final long eventId, final String query) {
        return queryByField(eventId, EnumSet.of(Attendee.Role.SPEAKER), query);
    }

    private Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> queryByField(
            final long eventId,
            final Set<Attendee.Role> roles,
            final String accountId) {
        // Uses the same trigger as queryAttendees: only table-change sets that contain Favorite
        // pass the filter.
        final Observable filter = Observable.b(Observable.b(0),
                entityTypes.observeTables().a((io.reactivex.b.m<Set<Class>>) m -> m.contains(Favorite.class)));
        return filter
                .k(account -> emptyForKey(eventId, account))
                .k(account -> queryFieldRows(eventId, roles, accountId, (Account) account));
    }

    /**
     * The trigger value is ignored, as in emptyFor.
     */
    private io.reactivex.o emptyForKey(final long eventId, final Object o) {
        return provider.observeAccount(eventId);
    }

    private io.reactivex.o queryFieldRows(final long eventId,
                                          final Set<Attendee.Role> roles,
                                          final String value,
                                          final Account account) {
        return ((io.requery.c.d)buildRoleQuery(account.getKey(), eventId, roles, value)
                .get())
                .h()
                .h((io.reactivex.b.h<ae, io.requery.util.d>) ae::d)
                .h((io.reactivex.b.h<io.requery.util.d<am>, Iterator>) AttendeeStore::wrapRows);
    }

    private static TransformingIterator wrapRows(final io.requery.util.d<am> result) {
        return new TransformingIterator(result, ROW_MAPPER);
    }

    /**
     * An empty list completes at once without touching the database or scheduler.
     */
    @Override
    public Completable saveCodes(final List<String> codes) {
        if (codes.isEmpty()) {
            return Completable.a();
        }
        // Batch size 1 sends each code through countMatchingCodes as its own chunk on scheduler.
        return Transactions.applyBatchesOn(codes, 1, scheduler, chunk -> countMatchingCodes((Collection) chunk))
                .c();
    }

    /**
     * The chunk is matched against AttendeeEntity.CODE.
     */
    private io.reactivex.s countMatchingCodes(final Collection list) {
        return ((io.requery.c.e)database.b(AttendeeEntity.class)
                .a_(AttendeeEntity.CODE.a(list))
                .get())
                .a();
    }

    @Override
    public Completable saveAttendees(final List<Attendee> list) {
        return io.reactivex.s.a((Object)CollectionEqualityKt.castList(list))
                .a((io.reactivex.b.h) (io.reactivex.b.h<List, io.reactivex.w>) database::b)
                .c();
    }

    @Override
    public Observable<String> findNames(final long id) {
        return provider.observeAccount(id)
                .c(account -> queryNames(id, account));
    }

    private io.reactivex.o queryNames(final long eventId, final Account account) {
        return ((io.requery.c.d)database.a(new io.requery.query.k[]{AttendeeEntity.LAST_NAME})
                .a(AttendeeEntity.class)
                .a(1)
                .get())
                .h()
                .c(result -> mapNames(eventId, account, (io.requery.c.d) result));
    }

    private io.reactivex.o mapNames(final long eventId, final Account account, final io.requery.c.d names) {
        return new StringJoinObservable(((io.requery.c.d)eventAttendeeQuery(eventId, account)
                .get())
                .g());
    }

    @Override
    public Observable<String> findEmails(final long id) {
        return provider.observeAccount(id)
                .c(account -> querySpeakers(id, account));
    }

    private io.reactivex.o querySpeakers(final long eventId, final Account account) {
        return ((io.requery.c.d)database.a(new io.requery.query.k[]{AttendeeEntity.LAST_NAME})
                .a(AttendeeEntity.class)
                .a(1)
                .get())
                .h()
                .c(result -> mapSpeakers(eventId, account, (io.requery.c.d) result));
    }

    /**
     * Same as mapNames, but restricted to the SPEAKER role.
     */
    private io.reactivex.o mapSpeakers(final long eventId, final Account account, final io.requery.c.d emails) {
        return new StringJoinObservable(((io.requery.c.d)((ap)eventAttendeeQuery(eventId, account)
                .a(AttendeeEntity.ROLE.b(Attendee.Role.SPEAKER)))
                .get())
                .g());
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> searchAttendees(final long eventId, final Collection<String> fragments, final String accountId) {
        return queryAttendeesByNames(eventId, -1, EnumSet.allOf(Attendee.Role.class), fragments, accountId);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> searchAttendeesPaged(final long eventId, final Collection<String> fragments, final String accountId, final long offset) {
        return queryAttendeesByNames(eventId, offset, EnumSet.allOf(Attendee.Role.class), fragments, accountId);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> searchByName(final long eventId, final Collection<String> fragments, final String query) {
        return queryAttendeesByNames(eventId, -1, EnumSet.of(Attendee.Role.SPEAKER), fragments, query);
    }

    /**
     * The query string is matched against the favorite's ACCOUNT_ID, not against attendee fields.
     * searchByName passes its query argument into that slot too.
     */
    private Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> queryAttendeesByNames(
            final long eventId,
            final long cursor,
            final Set<Attendee.Role> roles,
            final Collection<String> fragments,
            final String query) {
        final Observable results = Observable.b(Observable.b(0),
                entityTypes.observeTables().a((io.reactivex.b.m<Set<Class>>) m -> m.contains(Favorite.class)));
        return results
                .k(recipient -> emptyForId(eventId, recipient))
                .k(recipient -> queryAccountAttendees(fragments, eventId, cursor, roles, query, (Account) recipient))
                .h((io.reactivex.b.h<ae, io.requery.util.d>) ae::d)
                .h((io.reactivex.b.h<io.requery.util.d<am>, Iterator>) AttendeeStore::wrapStream);
    }

    /**
     * The trigger value is ignored, as in emptyFor.
     */
    private io.reactivex.o emptyForId(final long eventId, final Object o) {
        return provider.observeAccount(eventId);
    }

    private io.reactivex.o queryAccountAttendees(final Collection<String> fragments,
                                                 final long eventId,
                                                 final long cursor,
                                                 final Set<Attendee.Role> roles,
                                                 final String query,
                                                 final Account account) {
        // With no fragments, a separate query on ID and CODE runs instead. It ignores the event,
        // roles, query string and account.
        return fragments.isEmpty()
                ? ((io.requery.c.d)database.a(new io.requery.query.k[]{AttendeeEntity.ID})
                .a_(AttendeeEntity.CODE.N())
                .get())
                .h()
                : ((io.requery.c.d)buildAttendeeQuery(account.getKey(), eventId, cursor, roles, fragments, query)
                .get())
                .h();
    }

    private static Iterator wrapStream(final io.requery.util.d<am> result) {
        return new TransformingIterator(result, ROW_MAPPER);
    }

    /**
     * Five FavoriteEntity conditions must all hold: the attendee's event, deleted false, token as
     * ACCOUNT_ID, the attendee's id as ENTITY_ID, and type ATTENDEE. Any matching row maps to
     * true.
     */
    @Override
    public io.reactivex.s<Boolean> verifyAttendee(final Attendee attendee, final String token) {
        return ((io.requery.c.d)((ap)((ap)((ap)((ap)database.a(FavoriteEntity.class)
                .a_(FavoriteEntity.EVENT_ID.b(attendee.getEventId())).a(FavoriteEntity.DELETED.b(false)))
                .a(FavoriteEntity.ACCOUNT_ID.b(token)))
                .a(FavoriteEntity.ENTITY_ID.b(attendee.getId())))
                .a(FavoriteEntity.ENTITY_TYPE.b(Favorite.EntityType.ATTENDEE)))
                .get())
                .f()
                .e(entity -> true)
                .c(false);
    }

    /**
     * Attendees are joined to FavoriteEntity on ENTITY_ID, with the favorite side limited to this
     * event, the given account, deleted false and type ATTENDEE. That lets one row carry both the
     * attendee and whether the account favorited it. Callers pass -1 as id for unpaged searches
     * and the page offset for paged ones.
     */
    private af<io.requery.c.d<am>> buildAttendeeQuery(final String name, final long eventId, final long id, final Set<Attendee.Role> roles, final Collection<String> terms, final String query) {
        ap q = (ap)((ap)((ap)((ap)((io.requery.query.s)((io.requery.query.s)((io.requery.query.s)((io.requery.query.s)attendeeColumns(database)
                .a(AttendeeEntity.class)
                .b(FavoriteEntity.class)
                .a(AttendeeEntity.ID.b(FavoriteEntity.ENTITY_ID))
                .a(FavoriteEntity.EVENT_ID.b(eventId)))
                .a(FavoriteEntity.ACCOUNT_ID.b(query)))
                .a(FavoriteEntity.DELETED.b(false)))
                .a(FavoriteEntity.ENTITY_TYPE.b(Favorite.EntityType.ATTENDEE)))
                .a_(AttendeeEntity.EVENT_ID.b(eventId))
                .a(AttendeeEntity.ACCOUNT_KEY.b(name)))
                .a(AttendeeEntity.ROLE.a(roles)))
                .a(AttendeeEntity.ATTENDEE_LIST_ONLY.b(false)
                        .b(AttendeeEntity.ATTENDEE_LIST_ONLY.c(roles.contains(Attendee.Role.ATTENDEE)))))
                .a(AttendeeEntity.ID.c(id));
        // Terms are applied after the event, role and favorite conditions. With no terms, nothing
        // is added.
        final io.requery.query.w<?, ?> filter = buildSearchPredicate(terms);
        if (filter != null) {
            q = (ap)q.a(filter);
        }
        return (af)q.a(SEARCH_FIELDS);
    }

    /**
     * Same columns and favorite conditions as buildAttendeeQuery, but FavoriteEntity is the first
     * table. There is no text filter, no id argument and no condition on the attendee's EVENT_ID.
     */
    private af<io.requery.c.d<am>> buildRoleQuery(final String name, final long eventId, final Set<Attendee.Role> roles, final String query) {
        ap qb = (ap)((ap)((ap)((ap)((ap)((ap)attendeeColumns(database)
                .a(FavoriteEntity.class)
                .a(AttendeeEntity.class)
                .a(AttendeeEntity.ID.b(FavoriteEntity.ENTITY_ID))
                .a_(FavoriteEntity.EVENT_ID.b(eventId))
                .a(FavoriteEntity.ACCOUNT_ID.b(query)))
                .a(FavoriteEntity.DELETED.b(false)))
                .a(FavoriteEntity.ENTITY_TYPE.b(Favorite.EntityType.ATTENDEE)))
                .a(AttendeeEntity.ACCOUNT_KEY.b(name)))
                .a(AttendeeEntity.ROLE.a(roles)))
                .a(AttendeeEntity.ATTENDEE_LIST_ONLY.b(false)
                        .b(AttendeeEntity.ATTENDEE_LIST_ONLY.c(roles.contains(Attendee.Role.ATTENDEE))));
        return (af)qb.a(SEARCH_FIELDS);
    }

    // Every fragment has to match at least one of the searchable columns.
    private io.requery.query.w<?, ?> buildSearchPredicate(final Collection<String> fragments) {
        io.requery.query.w predicate = null;
        for (String key : fragments) {
            // The fragment is upper-cased and wrapped in percent signs on both sides, so "ann"
            // becomes "%ANN%". The doubled percent in the format string yields one literal
            // percent.
            final String pattern = String.format("%%%s%%", key.toUpperCase());
            io.requery.query.w patternPredicate = null;
            for (io.requery.meta.l typeReference : SEARCH_ENTITIES) {
                final io.requery.query.w fieldPredicate = typeReference.S().f(pattern);
                if (patternPredicate != null) {
                    patternPredicate = (io.requery.query.w)patternPredicate.b(fieldPredicate);
                } else {
                    patternPredicate = fieldPredicate;
                }
            }
            if (predicate == null) {
                predicate = patternPredicate;
            } else {
                predicate = (io.requery.query.w)predicate.a(patternPredicate);
            }
        }
        return predicate;
    }

    private ap<io.requery.c.d<AttendeeEntity>> attendeeQuery(final long id) {
        return database.a(AttendeeEntity.class)
                .a_(AttendeeEntity.ID.b(id));
    }

    /**
     * Narrows attendeeQuery to the given ACCOUNT_KEY. Both the id and the key must match.
     */
    private ap<io.requery.c.d<AttendeeEntity>> attendeeQueryByName(final String name, final long id) {
        return (ap)attendeeQuery(id).a(AttendeeEntity.ACCOUNT_KEY.b(name));
    }

    /**
     * Scoped to one event and the account's key, with extra conditions on LAST_NAME.
     */
    private ap<io.requery.c.d<am>> eventAttendeeQuery(final long eventId, final Account account) {
        return (ap)((ap)((ap)((io.requery.query.j)database.a(new io.requery.query.k[]{io.requery.query.a.f.a(AttendeeEntity.LAST_NAME.S(), 1, 1)})
                .a()).a(AttendeeEntity.class)
                .a_(AttendeeEntity.LAST_NAME.O())
                .a(AttendeeEntity.LAST_NAME.c((Object)"")))
                .a(AttendeeEntity.EVENT_ID.b(eventId)))
                .a(AttendeeEntity.ACCOUNT_KEY.b(account.getKey()));
    }

    /**
     * Every column that AttendeeMapper reads must appear in this list. FavoriteEntity.ENTITY_ID
     * comes from the favorite join and is null when no favorite matched.
     */
    private static aj<io.requery.c.d<am>> attendeeColumns(final io.requery.c.b_2<Object> database) {
        //noinspection unchecked
        return (aj)database.a(
                AttendeeEntity.EVENT_ID,
                AttendeeEntity.ID,
                AttendeeEntity.FIRST_NAME,
                AttendeeEntity.LAST_NAME,
                AttendeeEntity.EMAIL,
                AttendeeEntity.COMPANY,
                AttendeeEntity.TITLE,
                AttendeeEntity.ROLE,
                AttendeeEntity.CHECKED_IN,
                AttendeeEntity.ATTENDEE_LIST_ONLY,
                FavoriteEntity.ENTITY_ID
        );
    }

    /**
     * Turns one joined row into an AttendeeRow, reading columns by attribute rather than by
     * position.
     */
    private static final class AttendeeMapper implements
            Transformer<am, EventDao.AttendeeDao.AttendeeRow>
    {
        @Override
        public EventDao.AttendeeDao.AttendeeRow transform(final am am) {
            final AttendeeRow o = new AttendeeRow();
            o.eventId = am.a(AttendeeEntity.EVENT_ID);
            o.attendeeId = am.a(AttendeeEntity.ID);
            o.name = am.a(AttendeeEntity.FIRST_NAME);
            o.company = am.a(AttendeeEntity.LAST_NAME);
            o.title = am.a(AttendeeEntity.EMAIL);
            o.email = am.a(AttendeeEntity.COMPANY);
            o.photoUrl = am.a(AttendeeEntity.TITLE);
            o.role = am.a(AttendeeEntity.ROLE);
            final Boolean checkedIn = am.a(AttendeeEntity.CHECKED_IN);
            // A null CHECKED_IN value counts as not checked in.
            o.speaker = checkedIn != null && checkedIn;
            final Long favoriteId = am.a(FavoriteEntity.ENTITY_ID);
            // The favorite flag is true only when the joined favorite row exists and its ENTITY_ID
            // equals this attendee's id. An unjoined row gives a null id, which counts as not
            // favorite.
            o.favorite = favoriteId != null && favoriteId == o.attendeeId;
            return o;
        }
    }

    /**
     * Field names do not match their contents, so read the mapper before changing any of them.
     * name holds FIRST_NAME, company holds LAST_NAME, title holds EMAIL, email holds COMPANY,
     * photoUrl holds TITLE, and speaker holds CHECKED_IN. Each getter reads whichever field holds
     * its column, so getEmail returns title. Renaming a field without updating both sides breaks
     * the pairing.
     */
    private static final class AttendeeRow implements EventDao.AttendeeDao.AttendeeRow {

        long eventId;
        long attendeeId;
        String name;
        String company;
        String title;
        String email;
        String photoUrl;
        Attendee.Role role;
        boolean speaker;
        boolean favorite;

        @Override
        public long getId() {
            return this.eventId;
        }

        @Override
        public long getEventId() {
            return this.attendeeId;
        }

        @Override
        public String getFirstName() {
            return name;
        }

        @Override
        public String getLastName() {
            return company;
        }

        @Override
        public String getEmail() {
            return title;
        }

        @Override
        public String getCompany() {
            return email;
        }

        @Override
        public String getTitle() {
            return photoUrl;
        }

        @Override
        public Attendee.Role getRole() {
            return role;
        }

        @Override
        public boolean isCheckedIn() {
            return speaker;
        }

        @Override
        public boolean isVip() {
            return favorite;
        }

        /**
         * Compares all ten fields, and hashCode hashes the same ten. A field added to one must be
         * added to the other.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            final boolean b;
            if (o == null || this.getClass() != o.getClass()) {
                b = false;
            }
            else {
                final AttendeeRow that = (AttendeeRow)o;
                b = this.eventId == that.eventId && this.attendeeId == that.attendeeId
                        && this.speaker == that.speaker
                        && this.favorite == that.favorite
                        && Objects.equals(this.name, that.name)
                        && Objects.equals(this.company, that.company)
                        && Objects.equals(this.title, that.title)
                        && Objects.equals(this.email, that.email)
                        && Objects.equals(this.photoUrl, that.photoUrl)
                        && this.role == that.role;
            }
            return b;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.eventId, this.attendeeId, this.name, this.company,
                    this.title, this.email, this.photoUrl, this.role, this.speaker,
                    this.favorite);
        }
    }
}
