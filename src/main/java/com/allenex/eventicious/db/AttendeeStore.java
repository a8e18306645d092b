/*
 * Reads and writes attendee records in a requery reactive entity store and returns them as RxJava
 * streams. Single-record lookups select AttendeeEntity by id and, for most of them, by LOCALE, and
 * return a Maybe. List lookups select a fixed column set, join FavoriteEntity rows for a device
 * id, and turn each result Tuple into a row object through a shared mapper. List streams rebuild
 * their query for every Account emitted by the venue provider, and restart whenever the
 * table-change source reports a change to Favorite. Writes are an upsert of whole entities and a
 * batched delete by UUID.
 */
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
import io.requery.query.Result;
import io.requery.query.Return;
import io.requery.query.Selection;
import io.requery.query.Tuple;
import io.requery.query.WhereAndOr;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Holds no mutable state: the four collaborators are final and set once in the constructor, and
 * the row mapper is a shared static.
 */
final class AttendeeStore implements EventDao.AttendeeDao {

    /**
     * Sort keys for every list query: last name, then first name, both upper-cased so case does
     * not change the order. For example, "adams" and "Baker" sort as ADAMS before BAKER.
     */
    private static final io.requery.query.Expression<?>[] SEARCH_FIELDS = new io.requery.query.Expression[] {
            AttendeeEntity.LAST_NAME.upper(),
            AttendeeEntity.FIRST_NAME.upper(),
    };
    /**
     * The seven columns that buildSearchPredicate ORs together for each search fragment. Adding or
     * removing one here widens or narrows every text search at once.
     */
    private static final List<io.requery.meta.StringAttribute<?, ?>> SEARCH_ENTITIES = Arrays.<io.requery.meta.StringAttribute<?, ?>>asList(
            AttendeeEntity.FIRST_NAME, AttendeeEntity.LAST_NAME, AttendeeEntity.DESCRIPTION,
            AttendeeEntity.COMPANY, AttendeeEntity.EMAIL, AttendeeEntity.INFO, AttendeeEntity.NOTES
    );

    private final io.requery.reactivex.ReactiveEntityStore<Object> database;
    /**
     * Used only by saveCodes, which hands it to Transactions.applyBatchesOn.
     */
    private final Revision scheduler;
    /**
     * Supplies the Account whose content locale is matched against AttendeeEntity.LOCALE in the
     * locale-scoped queries.
     */
    private final EventDao.VenueDao provider;
    /**
     * Emits sets of changed table classes. The list queries only react to sets that contain
     * Favorite.
     */
    private final TableChangeSource entityTypes;

    /**
     * Stateless, so one instance serves every iterator built by wrapIterator, wrapRows and
     * wrapStream.
     */
    private static final Transformer<Tuple, EventDao.AttendeeDao.AttendeeRow> ROW_MAPPER = new AttendeeMapper();

    AttendeeStore(final io.requery.reactivex.ReactiveEntityStore<Object> database,
                  final Revision scheduler,
                  final EventDao.VenueDao provider,
                  final TableChangeSource entityTypes
    ) {
        this.database = database;
        this.scheduler = scheduler;
        this.provider = provider;
        this.entityTypes = entityTypes;
    }

    @Override
    public io.reactivex.Single<Long> countByRole(final long eventId, final String role) {
        // fromCallable defers the query until subscription and runs it on the subscribing thread.
        // The role argument is compared against the LOCALE column, and the value emitted is the
        // newest row's VERSION.
        return io.reactivex.Single.fromCallable(() -> findAttendees(eventId, role))
                .map(AttendeeStore::firstIdOrZero);
    }

    /**
     * Takes at most one row for the event and locale, highest VERSION first, and loads it eagerly
     * with toList.
     */
    private List findAttendees(final long eventId, final String role) {
        return ((io.requery.reactivex.ReactiveResult)((io.requery.query.Limit)database.select(AttendeeEntity.class).where(
                AttendeeEntity.EVENT_ID.eq(eventId).and(AttendeeEntity.LOCALE.eq(role))
        ).orderBy(AttendeeEntity.VERSION.desc())).limit(1).get()).toList();
    }

    private static Long firstIdOrZero(final List list) {
        // An empty list gives 0. Otherwise the result is the VERSION of the only row. For example,
        // rows with versions 3 and 7 leave just 7 after the descending limit 1, so 7 is returned.
        return list == null || list.isEmpty() ? 0L : ((AttendeeEntity)list.get(0)).getVersion();
    }

    @Override
    public Observable<Attendee> findAttendeeInEvent(final long id, final long eventId) {
        // switchMap drops the previous attendee stream whenever a new Account arrives and starts a
        // query with that account's content locale.
        return provider.observeAccount(id).switchMap(account -> loadAttendees(eventId, account));
    }

    private io.reactivex.ObservableSource loadAttendees(final long eventId, final Account account) {
        // eventId goes into attendeeQueryByName's id slot, so it is matched against
        // AttendeeEntity.ID. Each result emitted by observableResult is flattened into its
        // entities through observable().
        return ((io.requery.reactivex.ReactiveResult)attendeeQueryByName(account.getContentLocale(), eventId).get())
                .observableResult()
                .flatMap((io.reactivex.functions.Function<io.requery.reactivex.ReactiveResult, io.reactivex.ObservableSource>) io.requery.reactivex.ReactiveResult::observable);
    }

    @Override
    public io.reactivex.Maybe<Attendee> findAttendeeByUser(final long id, final long eventId) {
        // findAccount is a Maybe, so when no account exists the stream completes empty and no
        // attendee query runs.
        return provider.findAccount(id)
                .flatMap((io.reactivex.functions.Function<Account, io.reactivex.MaybeSource<? extends Attendee>>) account -> loadAttendeeFlow(eventId, account));
    }

    private io.reactivex.MaybeSource loadAttendeeFlow(final long eventId, final Account account) {
        // maybe() emits the first matching entity or completes empty. The identity map only widens
        // the element type to Attendee.
        return ((io.requery.reactivex.ReactiveResult)attendeeQueryByName(account.getContentLocale(), eventId)
                .get())
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public io.reactivex.Maybe<Attendee> findAttendee(final long id) {
        // Matches on ID alone, with no locale or event filter, unlike findAttendeeByCode and
        // findAttendeeByUser.
        return ((io.requery.reactivex.ReactiveResult)attendeeQuery(id)
                .get())
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public io.reactivex.Maybe<Attendee> findAttendeeByCode(final long id, final String code) {
        // The code is matched against AttendeeEntity.LOCALE and id against AttendeeEntity.ID. Both
        // must match.
        return ((io.requery.reactivex.ReactiveResult)attendeeQueryByName(code, id)
                .get())
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> browseAttendees(final long eventId, final String accountId) {
        // Passes every role, so buildAttendeeQuery excludes ATTENDEE_LIST_ONLY rows (see the rule
        // there).
        return queryAttendees(eventId, EnumSet.allOf(Attendee.Role.class), accountId);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> browseByRole(final long eventId, final String accountId) {
        // Passing only SPEAKER makes roles.contains(ATTENDEE) false, so rows flagged
        // ATTENDEE_LIST_ONLY are kept.
        return queryAttendees(eventId, EnumSet.of(Attendee.Role.SPEAKER), accountId);
    }

    /**
     * accountId is matched against FavoriteEntity.DEVICE_ID to mark favorites. The account key
     * used for filtering comes from provider.
     */
    private Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> queryAttendees(
            final long eventId,
            final Set<Attendee.Role> roles,
            final String accountId) {
        // Emits once up front and again whenever favorites change.
        final Observable queryKey = Observable.merge(Observable.just(0),
                entityTypes.observeTables().filter((io.reactivex.functions.Predicate<Set<Class>>) m -> m.contains(Favorite.class)));
        // The first switchMap swaps each trigger for a fresh account subscription, discarding the
        // trigger value. The second runs the attendee query for each account. A later Favorite
        // change therefore tears down and rebuilds both stages.
        return queryKey
                .switchMap(account -> emptyFor(eventId, account))
                .switchMap(account -> queryRoleAttendees(eventId, roles, accountId, (Account) account));
    }

    /**
     * The second argument is ignored. eventId is what gets passed to observeAccount.
     */
    private io.reactivex.ObservableSource emptyFor(final long eventId, final Object account) {
        return provider.observeAccount(eventId);
    }

    private io.reactivex.ObservableSource queryRoleAttendees(final long eventId,
                                              final Set<Attendee.Role> roles,
                                              final String accountId,
                                              final Account account) {
        // Passes -1 as the excluded id and an empty term list. With no terms, buildSearchPredicate
        // returns null and no text filter is added. Each Result is turned into its
        // CloseableIterator and wrapped so that rows come out as AttendeeRow.
        return ((io.requery.reactivex.ReactiveResult)buildAttendeeQuery(account.getContentLocale(), eventId, -1, roles, Collections.<String>emptyList(), accountId)
                .get())
                .observableResult()
                .map((io.reactivex.functions.Function<Result, io.requery.util.CloseableIterator>) Result::iterator)
                .map((io.reactivex.functions.Function<io.requery.util.CloseableIterator<Tuple>, Iterator>) AttendeeStore::wrapIterator);
    }

    private static TransformingIterator wrapIterator(final io.requery.util.CloseableIterator<Tuple> result) {
        // Pairs the cursor with ROW_MAPPER. wrapRows and wrapStream do exactly the same.
        return new TransformingIterator(result, ROW_MAPPER);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> browseByCompany(final long eventId, final String query) {
        // The query argument ends up compared against FavoriteEntity.DEVICE_ID in buildRoleQuery.
        // It is not compared against the company column.
        return queryByField(eventId, EnumSet.allOf(Attendee.Role.class), query);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> browseByTitle(final long eventId, final String query) {
        // Same as browseByCompany, but restricted to the SPEAKER role.
        return queryByField(eventId, EnumSet.of(Attendee.Role.SPEAKER), query);
    }

    private Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> queryByField(
            final long eventId,
            final Set<Attendee.Role> roles,
            final String accountId) {
        // The same trigger as in queryAttendees: one immediate emission, then one per table-change
        // set that contains Favorite.
        final Observable filter = Observable.merge(Observable.just(0),
                entityTypes.observeTables().filter((io.reactivex.functions.Predicate<Set<Class>>) m -> m.contains(Favorite.class)));
        return filter
                .switchMap(account -> emptyForKey(eventId, account))
                .switchMap(account -> queryFieldRows(eventId, roles, accountId, (Account) account));
    }

    /**
     * The trigger object is ignored. eventId is passed to observeAccount, as in emptyFor.
     */
    private io.reactivex.ObservableSource emptyForKey(final long eventId, final Object o) {
        return provider.observeAccount(eventId);
    }

    private io.reactivex.ObservableSource queryFieldRows(final long eventId,
                                          final Set<Attendee.Role> roles,
                                          final String value,
                                          final Account account) {
        // buildRoleQuery inner-joins from FavoriteEntity, so only attendees that have a matching,
        // undeleted favorite for this device come back. This differs from the left join in
        // buildAttendeeQuery.
        return ((io.requery.reactivex.ReactiveResult)buildRoleQuery(account.getContentLocale(), eventId, roles, value)
                .get())
                .observableResult()
                .map((io.reactivex.functions.Function<Result, io.requery.util.CloseableIterator>) Result::iterator)
                .map((io.reactivex.functions.Function<io.requery.util.CloseableIterator<Tuple>, Iterator>) AttendeeStore::wrapRows);
    }

    private static TransformingIterator wrapRows(final io.requery.util.CloseableIterator<Tuple> result) {
        return new TransformingIterator(result, ROW_MAPPER);
    }

    @Override
    public Completable saveCodes(final List<String> codes) {
        // An empty list completes at once, without starting any batch or touching the database.
        if (codes.isEmpty()) {
            return Completable.complete();
        }
        // A chunk size of 1 means each code is processed as its own batch. The per-batch results
        // are discarded by ignoreElement.
        return Transactions.applyBatchesOn(codes, 1, scheduler, chunk -> countMatchingCodes((Collection) chunk))
                .ignoreElement();
    }

    /**
     * The chunk is matched against AttendeeEntity.UUID.
     */
    private io.reactivex.Single countMatchingCodes(final Collection list) {
        // Deletes the attendees whose UUID is in the chunk. single() emits the scalar that requery
        // returns for the delete, the affected row count.
        return ((io.requery.reactivex.ReactiveScalar)database.delete(AttendeeEntity.class)
                .where(AttendeeEntity.UUID.in(list))
                .get())
                .single();
    }

    @Override
    public Completable saveAttendees(final List<Attendee> list) {
        // castList widens the list for the store's Object-typed API. upsert inserts or updates
        // each entity, and the returned entities are dropped.
        return io.reactivex.Single.just((Object)CollectionEqualityKt.castList(list))
                .flatMap((io.reactivex.functions.Function) (io.reactivex.functions.Function<List, io.reactivex.SingleSource>) database::upsert)
                .ignoreElement();
    }

    @Override
    public Observable<String> findNames(final long id) {
        // id is used both to look up the account and, in queryNames, as the event id.
        return provider.observeAccount(id)
                .switchMap(account -> queryNames(id, account));
    }

    private io.reactivex.ObservableSource queryNames(final long eventId, final Account account) {
        // This single-column, limit-1 select over all attendees serves only as a trigger. Its
        // result is ignored by mapNames, and each emission reruns the initials query.
        return ((io.requery.reactivex.ReactiveResult)database.select(new io.requery.query.Expression[]{AttendeeEntity.LAST_NAME})
                .from(AttendeeEntity.class)
                .limit(1)
                .get())
                .observableResult()
                .flatMap(result -> mapNames(eventId, account, (io.requery.reactivex.ReactiveResult) result));
    }

    private io.reactivex.ObservableSource mapNames(final long eventId, final Account account, final io.requery.reactivex.ReactiveResult names) {
        // Emits the distinct upper-case first letters of last names for the event and account
        // locale. The letter stream is wrapped in StringJoinObservable.
        return new StringJoinObservable(((io.requery.reactivex.ReactiveResult)eventAttendeeQuery(eventId, account)
                .get())
                .observable());
    }

    @Override
    public Observable<String> findEmails(final long id) {
        // Same structure as findNames. Only mapSpeakers adds a role filter.
        return provider.observeAccount(id)
                .switchMap(account -> querySpeakers(id, account));
    }

    private io.reactivex.ObservableSource querySpeakers(final long eventId, final Account account) {
        // As in queryNames, this select's result is only a trigger. mapSpeakers ignores its third
        // argument.
        return ((io.requery.reactivex.ReactiveResult)database.select(new io.requery.query.Expression[]{AttendeeEntity.LAST_NAME})
                .from(AttendeeEntity.class)
                .limit(1)
                .get())
                .observableResult()
                .flatMap(result -> mapSpeakers(eventId, account, (io.requery.reactivex.ReactiveResult) result));
    }

    private io.reactivex.ObservableSource mapSpeakers(final long eventId, final Account account, final io.requery.reactivex.ReactiveResult emails) {
        // Adds ROLE = SPEAKER to the initials query. For example, speakers named "adams", "Avery"
        // and "Baker" yield the letters A and B.
        return new StringJoinObservable(((io.requery.reactivex.ReactiveResult)((WhereAndOr)eventAttendeeQuery(eventId, account)
                .and(AttendeeEntity.ROLE.eq(Attendee.Role.SPEAKER)))
                .get())
                .observable());
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> searchAttendees(final long eventId, final Collection<String> fragments, final String accountId) {
        // Passes -1 into the excluded-id slot. The accountId is compared against
        // FavoriteEntity.DEVICE_ID.
        return queryAttendeesByNames(eventId, -1, EnumSet.allOf(Attendee.Role.class), fragments, accountId);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> searchAttendeesPaged(final long eventId, final Collection<String> fragments, final String accountId, final long offset) {
        // offset travels into buildAttendeeQuery's id parameter. It is applied there as
        // AttendeeEntity.ID.ne(offset), not as a row offset.
        return queryAttendeesByNames(eventId, offset, EnumSet.allOf(Attendee.Role.class), fragments, accountId);
    }

    @Override
    public Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> searchByName(final long eventId, final Collection<String> fragments, final String query) {
        // Restricts results to SPEAKER rows. ATTENDEE_LIST_ONLY rows are then kept, by the rule in
        // buildAttendeeQuery.
        return queryAttendeesByNames(eventId, -1, EnumSet.of(Attendee.Role.SPEAKER), fragments, query);
    }

    /**
     * The query string is matched against the favorite's DEVICE_ID, not against attendee fields.
     * searchByName passes its query argument into that slot too.
     */
    private Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> queryAttendeesByNames(
            final long eventId,
            final long cursor,
            final Set<Attendee.Role> roles,
            final Collection<String> fragments,
            final String query) {
        final Observable results = Observable.merge(Observable.just(0),
                entityTypes.observeTables().filter((io.reactivex.functions.Predicate<Set<Class>>) m -> m.contains(Favorite.class)));
        // The Result-to-iterator mapping comes after the switchMaps, so it applies to whichever
        // branch queryAccountAttendees chose.
        return results
                .switchMap(recipient -> emptyForId(eventId, recipient))
                .switchMap(recipient -> queryAccountAttendees(fragments, eventId, cursor, roles, query, (Account) recipient))
                .map((io.reactivex.functions.Function<Result, io.requery.util.CloseableIterator>) Result::iterator)
                .map((io.reactivex.functions.Function<io.requery.util.CloseableIterator<Tuple>, Iterator>) AttendeeStore::wrapStream);
    }

    /**
     * The trigger object is ignored, and eventId is passed to observeAccount.
     */
    private io.reactivex.ObservableSource emptyForId(final long eventId, final Object o) {
        return provider.observeAccount(eventId);
    }

    /**
     * account.getContentLocale() is only called on the fragment branch. With no fragments, the
     * account is never read.
     */
    private io.reactivex.ObservableSource queryAccountAttendees(final Collection<String> fragments,
                                                 final long eventId,
                                                 final long cursor,
                                                 final Set<Attendee.Role> roles,
                                                 final String query,
                                                 final Account account) {
        // With no fragments, a separate query on ID and UUID runs instead. It ignores the event,
        // roles, query string and account.
        return fragments.isEmpty()
                ? ((io.requery.reactivex.ReactiveResult)database.select(new io.requery.query.Expression[]{AttendeeEntity.ID})
                .where(AttendeeEntity.UUID.isNull())
                .get())
                .observableResult()
                : ((io.requery.reactivex.ReactiveResult)buildAttendeeQuery(account.getContentLocale(), eventId, cursor, roles, fragments, query)
                .get())
                .observableResult();
    }

    private static Iterator wrapStream(final io.requery.util.CloseableIterator<Tuple> result) {
        // Identical to wrapIterator: the cursor is paired with the shared ROW_MAPPER.
        return new TransformingIterator(result, ROW_MAPPER);
    }

    /**
     * Five FavoriteEntity conditions must all hold: the attendee's event, deleted false, token as
     * DEVICE_ID, the attendee's id as ENTITY_ID, and type ATTENDEE. Any matching row maps to
     * true.
     */
    @Override
    public io.reactivex.Single<Boolean> verifyAttendee(final Attendee attendee, final String token) {
        // maybe() takes the first matching favorite, so duplicate favorites still give a single
        // true. An empty result becomes false through toSingle(false).
        return ((io.requery.reactivex.ReactiveResult)((WhereAndOr)((WhereAndOr)((WhereAndOr)((WhereAndOr)database.select(FavoriteEntity.class)
                .where(FavoriteEntity.EVENT_ID.eq(attendee.getEventId())).and(FavoriteEntity.DELETED.eq(false)))
                .and(FavoriteEntity.DEVICE_ID.eq(token)))
                .and(FavoriteEntity.ENTITY_ID.eq(attendee.getId())))
                .and(FavoriteEntity.ENTITY_TYPE.eq(Favorite.EntityType.ATTENDEE)))
                .get())
                .maybe()
                .map(entity -> true)
                .toSingle(false);
    }

    /**
     * The favorite conditions sit in the ON clause of a left join. Attendees with no matching
     * favorite still appear, with a null FavoriteEntity.ENTITY_ID. A row passes the
     * ATTENDEE_LIST_ONLY test if the flag is false, or if it differs from
     * roles.contains(ATTENDEE). With all roles, contains is true and flagged rows are dropped.
     * With SPEAKER only, contains is false and flagged rows stay.
     */
    private Return<io.requery.reactivex.ReactiveResult<Tuple>> buildAttendeeQuery(final String name, final long eventId, final long id, final Set<Attendee.Role> roles, final Collection<String> terms, final String query) {
        WhereAndOr q = (WhereAndOr)((WhereAndOr)((WhereAndOr)((WhereAndOr)((io.requery.query.JoinAndOr)((io.requery.query.JoinAndOr)((io.requery.query.JoinAndOr)((io.requery.query.JoinAndOr)attendeeColumns(database)
                .from(AttendeeEntity.class)
                .leftJoin(FavoriteEntity.class)
                .on(AttendeeEntity.ID.eq(FavoriteEntity.ENTITY_ID))
                .and(FavoriteEntity.EVENT_ID.eq(eventId)))
                .and(FavoriteEntity.DEVICE_ID.eq(query)))
                .and(FavoriteEntity.DELETED.eq(false)))
                .and(FavoriteEntity.ENTITY_TYPE.eq(Favorite.EntityType.ATTENDEE)))
                .where(AttendeeEntity.EVENT_ID.eq(eventId))
                .and(AttendeeEntity.LOCALE.eq(name)))
                .and(AttendeeEntity.ROLE.in(roles)))
                .and(AttendeeEntity.ATTENDEE_LIST_ONLY.eq(false)
                        .or(AttendeeEntity.ATTENDEE_LIST_ONLY.ne(roles.contains(Attendee.Role.ATTENDEE)))))
                .and(AttendeeEntity.ID.ne(id));
        // The predicate is null exactly when terms is empty. Only a non-null predicate is ANDed
        // on.
        final io.requery.query.LogicalCondition<?, ?> filter = buildSearchPredicate(terms);
        if (filter != null) {
            q = (WhereAndOr)q.and(filter);
        }
        // Sorts by upper-cased last name, then first name. The cast gives callers the reactive
        // Tuple result type.
        return (Return)q.orderBy(SEARCH_FIELDS);
    }

    private Return<io.requery.reactivex.ReactiveResult<Tuple>> buildRoleQuery(final String name, final long eventId, final Set<Attendee.Role> roles, final String query) {
        // Starts from FavoriteEntity with an inner join. The event filter is applied to the
        // favorite's EVENT_ID only, not to the attendee's.
        WhereAndOr qb = (WhereAndOr)((WhereAndOr)((WhereAndOr)((WhereAndOr)((WhereAndOr)((WhereAndOr)attendeeColumns(database)
                .from(FavoriteEntity.class)
                .join(AttendeeEntity.class)
                .on(AttendeeEntity.ID.eq(FavoriteEntity.ENTITY_ID))
                .where(FavoriteEntity.EVENT_ID.eq(eventId))
                .and(FavoriteEntity.DEVICE_ID.eq(query)))
                .and(FavoriteEntity.DELETED.eq(false)))
                .and(FavoriteEntity.ENTITY_TYPE.eq(Favorite.EntityType.ATTENDEE)))
                .and(AttendeeEntity.LOCALE.eq(name)))
                .and(AttendeeEntity.ROLE.in(roles)))
                .and(AttendeeEntity.ATTENDEE_LIST_ONLY.eq(false)
                        .or(AttendeeEntity.ATTENDEE_LIST_ONLY.ne(roles.contains(Attendee.Role.ATTENDEE))));
        return (Return)qb.orderBy(SEARCH_FIELDS);
    }

    // Every fragment has to match at least one of the searchable columns.
    private io.requery.query.LogicalCondition<?, ?> buildSearchPredicate(final Collection<String> fragments) {
        // Starts null and grows by AND, one term per fragment. An empty collection leaves it null.
        io.requery.query.LogicalCondition predicate = null;
        for (String key : fragments) {
            // Wraps the upper-cased fragment in percent signs. For example, "ann" becomes "%ANN%",
            // which matches any upper-cased column containing ANN.
            final String pattern = String.format("%%%s%%", key.toUpperCase());
            io.requery.query.LogicalCondition patternPredicate = null;
            // ORs the seven SEARCH_ENTITIES LIKE tests for one fragment. For example, ["ann",
            // "acme"] becomes (FIRST_NAME like %ANN% or … NOTES like %ANN%) and (FIRST_NAME like
            // %ACME% or … NOTES like %ACME%).
            for (io.requery.meta.StringAttribute typeReference : SEARCH_ENTITIES) {
                final io.requery.query.LogicalCondition fieldPredicate = typeReference.upper().like(pattern);
                if (patternPredicate != null) {
                    patternPredicate = (io.requery.query.LogicalCondition)patternPredicate.or(fieldPredicate);
                } else {
                    patternPredicate = fieldPredicate;
                }
            }
            if (predicate == null) {
                predicate = patternPredicate;
            } else {
                predicate = (io.requery.query.LogicalCondition)predicate.and(patternPredicate);
            }
        }
        // Null signals that there are no fragments. Callers must check for it before ANDing.
        return predicate;
    }

    private WhereAndOr<io.requery.reactivex.ReactiveResult<AttendeeEntity>> attendeeQuery(final long id) {
        // The id is matched against ID only. attendeeQueryByName builds on this selection.
        return database.select(AttendeeEntity.class)
                .where(AttendeeEntity.ID.eq(id));
    }

    /**
     * Narrows attendeeQuery to the given LOCALE. Both the id and the key must match.
     */
    private WhereAndOr<io.requery.reactivex.ReactiveResult<AttendeeEntity>> attendeeQueryByName(final String name, final long id) {
        return (WhereAndOr)attendeeQuery(id).and(AttendeeEntity.LOCALE.eq(name));
    }

    private WhereAndOr<io.requery.reactivex.ReactiveResult<Tuple>> eventAttendeeQuery(final long eventId, final Account account) {
        // substr starts at position 1 with length 1, so it takes the first character of the
        // upper-cased last name. Null and empty last names are excluded, so no blank initial is
        // emitted. distinct collapses repeated letters.
        return (WhereAndOr)((WhereAndOr)((WhereAndOr)((io.requery.query.DistinctSelection)database.select(new io.requery.query.Expression[]{io.requery.query.function.Substr.substr(AttendeeEntity.LAST_NAME.upper(), 1, 1)})
                .distinct()).from(AttendeeEntity.class)
                .where(AttendeeEntity.LAST_NAME.notNull())
                .and(AttendeeEntity.LAST_NAME.ne("")))
                .and(AttendeeEntity.EVENT_ID.eq(eventId)))
                .and(AttendeeEntity.LOCALE.eq(account.getContentLocale()));
    }

    /**
     * AttendeeMapper reads every one of these columns except ATTENDEE_LIST_ONLY. Change the two
     * together.
     */
    private static Selection<io.requery.reactivex.ReactiveResult<Tuple>> attendeeColumns(final io.requery.reactivex.ReactiveEntityStore<Object> database) {
        //noinspection unchecked
        return (Selection)database.select(
                AttendeeEntity.EVENT_ID,
                AttendeeEntity.ID,
                AttendeeEntity.FIRST_NAME,
                AttendeeEntity.LAST_NAME,
                AttendeeEntity.THUMBNAIL,
                AttendeeEntity.COMPANY,
                AttendeeEntity.TITLE,
                AttendeeEntity.ROLE,
                AttendeeEntity.CHECKED_IN,
                AttendeeEntity.ATTENDEE_LIST_ONLY,
                FavoriteEntity.ENTITY_ID
        );
    }

    /**
     * Holds no fields, which is why a single static instance can be shared across all streams.
     */
    private static final class AttendeeMapper implements
            Transformer<Tuple, EventDao.AttendeeDao.AttendeeRow>
    {
        @Override
        public EventDao.AttendeeDao.AttendeeRow transform(final Tuple am) {
            final AttendeeRow o = new AttendeeRow();
            o.eventId = am.get(AttendeeEntity.EVENT_ID);
            o.attendeeId = am.get(AttendeeEntity.ID);
            o.name = am.get(AttendeeEntity.FIRST_NAME);
            o.company = am.get(AttendeeEntity.LAST_NAME);
            o.title = am.get(AttendeeEntity.TITLE);
            o.email = am.get(AttendeeEntity.COMPANY);
            o.photoUrl = am.get(AttendeeEntity.THUMBNAIL);
            o.role = am.get(AttendeeEntity.ROLE);
            // A null CHECKED_IN counts as false.
            final Boolean checkedIn = am.get(AttendeeEntity.CHECKED_IN);
            o.speaker = checkedIn != null && checkedIn;
            // The value is null when the left join found no favorite. It is unboxed for the
            // comparison, so equality is numeric. For example, attendee 42 with a favorite whose
            // ENTITY_ID is 42 gives true, and no favorite row gives false.
            final Long favoriteId = am.get(FavoriteEntity.ENTITY_ID);
            o.favorite = favoriteId != null && favoriteId == o.attendeeId;
            return o;
        }
    }

    /**
     * Field names do not match their contents, so read the mapper before changing any of them.
     * name holds FIRST_NAME, company holds LAST_NAME, title holds TITLE, email holds COMPANY,
     * photoUrl holds THUMBNAIL, and speaker holds CHECKED_IN. The list rows show getEmail as the
     * position and getTitle as the photo, so getEmail returns title and getTitle photoUrl.
     * Renaming a field without updating both sides breaks the pairing.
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
        /**
         * Set by the mapper from the favorite join and exposed through isVip.
         */
        boolean favorite;

        @Override
        public long getId() {
            return this.attendeeId;
        }

        @Override
        public long getEventId() {
            return this.eventId;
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
            // Returns the field that holds CHECKED_IN, despite its name.
            return speaker;
        }

        @Override
        public boolean isVip() {
            // True only when this device has a matching favorite for the attendee.
            return favorite;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            final boolean b;
            // The getClass comparison means an instance is never equal to an object of any other
            // class, subclasses included.
            if (o == null || this.getClass() != o.getClass()) {
                b = false;
            }
            else {
                final AttendeeRow that = (AttendeeRow)o;
                // Compares all ten fields. role is an enum, so == is enough there.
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
            // Hashes the same ten fields that equals compares, which keeps equal rows hashing
            // alike.
            return Objects.hash(this.eventId, this.attendeeId, this.name, this.company,
                    this.title, this.email, this.photoUrl, this.role, this.speaker,
                    this.favorite);
        }
    }
}
