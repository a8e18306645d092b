/*
 * Reads and writes map content in a requery reactive store: content versions, global maps and
 * their pins, indoor map infos and pins, and summaries built from indoor map records. Seven of the
 * reads first ask the VenueDao for the event's Account, take its content locale, and use switchMap
 * to run a query filtered by that locale, so a new locale cancels the old query and starts a new
 * one. Pin queries select explicit columns and left-join AdvertisementEntity2; toPin or
 * toIndoorPin read that table's ID back under the alias locationId and rebuild mutable entities.
 * Writes cast lists with castList and upsert them, or delete by event and locale, each returned as
 * a Completable.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.AdvertisementEntity2;
import com.allenex.eventicious.db.entities.ContentVersion;
import com.allenex.eventicious.db.entities.ContentVersionEntity;
import com.allenex.eventicious.db.entities.EventRecord;
import com.allenex.eventicious.db.entities.GlobalMapEntity;
import com.allenex.eventicious.db.entities.GlobalMapPinEntity;
import com.allenex.eventicious.db.entities.IndoorMap2;
import com.allenex.eventicious.db.entities.IndoorMapInfoEntity;
import com.allenex.eventicious.db.entities.IndoorMapLocationEntity;
import com.allenex.eventicious.db.entities.IndoorMapPinEntity;
import com.allenex.eventicious.db.entities.IndoorPin;
import com.allenex.eventicious.db.entities.MutableGlobalMapEntity;
import com.allenex.eventicious.db.entities.MutableGlobalMapPinEntity;
import com.allenex.eventicious.db.entities.MutableIndoorMapInfoEntity;
import com.allenex.eventicious.db.entities.MutableIndoorMapPinEntity;

import io.reactivex.internal.functions.Functions;
import io.requery.query.Result;
import io.requery.query.Selection;
import io.requery.query.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RequeryStorage
        implements EventDao.ProfileDao
{
    private final io.requery.reactivex.ReactiveEntityStore<Object> session;
    /**
     * Supplies the Account whose content locale filters the locale-aware queries; each new
     * emission restarts those queries through switchMap.
     */
    private final EventDao.VenueDao source;

    /**
     * Immutable ProfileSummary value built by toSummaries, toSummary and toPinSummary. getUrl
     * returns subtitle, getCount returns startHour and getTotal returns endHour, and the builders
     * fill these slots with the info's URL, width and height.
     */
    private static class LocationItem
            implements ProfileSummary
    {
        final long id;
        final long parentId;
        final String name;
        final String subtitle;
        final int startHour;
        final int endHour;

        LocationItem(final long id,
                     final long parentId,
                     final String name,
                     final String subtitle,
                     final int startHour,
                     final int endHour)
        {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.subtitle = subtitle;
            this.startHour = startHour;
            this.endHour = endHour;
        }

        @Override
        public long getId()
        {
            return id;
        }

        @Override
        public long getEventId()
        {
            return parentId;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getUrl()
        {
            return subtitle;
        }

        @Override
        public int getCount()
        {
            return startHour;
        }

        @Override
        public int getTotal()
        {
            return endHour;
        }

        @Override
        public String toString()
        {
            return name;
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj) {
                return true;
            }

            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }

            final LocationItem other = (LocationItem)obj;

            // Compares all six fields; Objects.equals boxes the primitives, which gives the same
            // result as == for them.
            return Objects.equals(id, other.id) &&
                   Objects.equals(parentId, other.parentId) &&
                   Objects.equals(name, other.name) &&
                   Objects.equals(subtitle, other.subtitle) &&
                   Objects.equals(startHour, other.startHour) &&
                   Objects.equals(endHour, other.endHour);
        }

        @Override
        public int hashCode()
        {
            // Hashes the same six fields that equals compares, so equal items get equal hash
            // codes.
            return Objects.hash(id, parentId, name, subtitle, startHour, endHour);
        }
    }

    RequeryStorage(final io.requery.reactivex.ReactiveEntityStore<Object> session,
                   final EventDao.VenueDao source)
    {
        this.session = session;
        this.source = source;
    }

    @Override
    public io.reactivex.Maybe<ContentVersion> findByKey(final long eventId, final String key)
    {
        // Emits the first ContentVersionEntity that matches both the event id and the key, or
        // completes empty; the identity map only widens the type to ContentVersion.
        return session.select(ContentVersionEntity.class)
            .where(ContentVersionEntity.EVENT_ID.eq(eventId))
                           .and(ContentVersionEntity.KEY.eq(key))
            .get()
            .maybe()
            .map(Functions.identity());
    }

    @Override
    public io.reactivex.Observable<GlobalMapEntity> findById(final long id)
    {
        // The id is compared with the EVENT_ID column, and each result is flattened so that
        // subscribers receive the entities one by one.
        return session.select(MutableGlobalMapEntity.class)
            .where(MutableGlobalMapEntity.EVENT_ID.eq(id))
            .get()
            .observableResult()
            .flatMap(io.requery.reactivex.ReactiveResult::observable);
    }

    @Override
    public io.reactivex.Completable save(final GlobalMapEntity entity)
    {
        // The cast happens inside the chain, so an entity that is not a MutableGlobalMapEntity
        // fails the Completable with ClassCastException instead of throwing here.
        return io.reactivex.Single.just(entity)
                .cast(MutableGlobalMapEntity.class)
                .flatMap(session::upsert)
                .ignoreElement();
    }

    @Override
    public io.reactivex.Completable delete(final long id)
    {
        // Deletes every global map with that EVENT_ID; the deleted-row count from single() is
        // dropped.
        return session.delete(MutableGlobalMapEntity.class)
            .where(MutableGlobalMapEntity.EVENT_ID.eq(id))
            .get()
            .single()
            .ignoreElement();
    }

    @Override
    public io.reactivex.Observable<List<GlobalMapPinEntity>> findAllLinks(final long id)
    {
        // Each Account emission yields a locale, and switchMap drops the previous pin query, so
        // the lists emitted belong to the latest locale.
        return source.findVenueMap(id)
            .map(Account::getContentLocale)
            .switchMap(key -> queryPins(id, key));
    }

    /**
     * Because of the left join, a pin with no joined row still appears, with a null locationId. A
     * pin joined to several matching rows appears once for each of them.
     */
    private io.reactivex.ObservableSource queryPins(final long eventId, final String key)
    {
        // Rows without a key match any key
        return pinColumns().from(MutableGlobalMapPinEntity.class)
            .leftJoin(AdvertisementEntity2.class)
            .on(AdvertisementEntity2.PIN_ID.eq(MutableGlobalMapPinEntity.ID))
            .where(MutableGlobalMapPinEntity.EVENT_ID.eq(eventId))
            .and(MutableGlobalMapPinEntity.LOCALE.eq(key))
            .and(AdvertisementEntity2.LOCALE.isNull().or(AdvertisementEntity2.LOCALE.eq(key)))
            .get()
            .observableResult()
            .map(this::toPins)
            .map(Transactions::castList);
    }

    /**
     * Reads the whole result eagerly and converts each tuple in row order; an empty result gives
     * an empty list, not null.
     */
    private List toPins(final io.requery.reactivex.ReactiveResult<Tuple> result)
    {
        final List<Tuple> rows = result.toList();
        final List<GlobalMapPinEntity> pins = new ArrayList<>(rows.size());

        for (final Tuple row : rows) {
            pins.add(toPin(row));
        }

        return pins;
    }

    @Override
    public io.reactivex.Observable<GlobalMapPinEntity> findPair(final long eventId, final long id)
    {
        // Emits one GlobalMapPinEntity per matching row, for the latest content locale of the
        // event.
        return source.findVenueMap(eventId)
            .map(Account::getContentLocale)
            .switchMap(key -> queryPin(id, eventId, key));
    }

    private io.reactivex.ObservableSource queryPin(final long id, final long eventId, final String key)
    {
        // Applies the same filters as queryPins plus a single pin ID; rows are flattened and
        // converted one at a time instead of as one list.
        return pinColumns().from(MutableGlobalMapPinEntity.class)
            .leftJoin(AdvertisementEntity2.class)
            .on(AdvertisementEntity2.PIN_ID.eq(MutableGlobalMapPinEntity.ID))
            .where(MutableGlobalMapPinEntity.ID.eq(id))
            .and(MutableGlobalMapPinEntity.EVENT_ID.eq(eventId))
            .and(MutableGlobalMapPinEntity.LOCALE.eq(key))
            .and(AdvertisementEntity2.LOCALE.isNull().or(AdvertisementEntity2.LOCALE.eq(key)))
            .get()
            .observableResult()
            .flatMap(io.requery.reactivex.ReactiveResult::observable)
            .map(this::toPin);
    }

    @Override
    public io.reactivex.Completable saveAll(final List<GlobalMapPinEntity> items)
    {
        // Upserts the whole list in one store call; castList runs before the Single is created.
        return io.reactivex.Single.just(CollectionEqualityKt.castList(items)).flatMap(session::upsert).ignoreElement();
    }

    @Override
    public io.reactivex.Completable deleteByKey(final long eventId, final String key)
    {
        // Removes the event's global pins in the given locale only; rows in other locales stay.
        return session.delete(MutableGlobalMapPinEntity.class)
                .where(MutableGlobalMapPinEntity.EVENT_ID.eq(eventId))
                .and(MutableGlobalMapPinEntity.LOCALE.eq(key))
                .get()
                .single()
                .ignoreElement();
    }

    @Override
    public io.reactivex.Completable deleteAll(final List<IndoorMapInfoEntity> items)
    {
        // Upserts the given indoor map info list in one store call and completes when that write
        // finishes.
        return io.reactivex.Single.just(CollectionEqualityKt.castList(items)).flatMap(session::upsert).ignoreElement();
    }

    @Override
    public io.reactivex.Completable updateKey(final long maxAge, final String maxKey)
    {
        // Deletes the indoor map infos whose EVENT_ID equals maxAge and whose LOCALE equals
        // maxKey.
        return session.delete(MutableIndoorMapInfoEntity.class)
            .where(MutableIndoorMapInfoEntity.EVENT_ID.eq(maxAge))
            .and(MutableIndoorMapInfoEntity.LOCALE.eq(maxKey))
            .get()
            .single()
            .ignoreElement();
    }

    @Override
    public io.reactivex.Observable<List<IndoorMapPinEntity>> findAllItems(final long eventId, final long id)
    {
        // Queries the indoor pins of map id again whenever the event's content locale changes.
        return source.findVenueMap(eventId)
            .map(Account::getContentLocale)
            .switchMap(key -> queryIndoorPins(id, eventId, key));
    }

    private io.reactivex.ObservableSource queryIndoorPins(final long id, final long eventId, final String key)
    {
        // The map is matched through IndoorMapLocationEntity.MAP_ID, joined on LOCATION_ID. In a
        // left join, a pin without a location row has a null MAP_ID there and so fails the where
        // clause.
        return indoorPinColumns().from(MutableIndoorMapPinEntity.class)
            .leftJoin(IndoorMapLocationEntity.class)
            .on(IndoorMapLocationEntity.LOCATION_ID.eq(MutableIndoorMapPinEntity.LOCATION_ID))
            .leftJoin(AdvertisementEntity2.class)
            .on(AdvertisementEntity2.PIN_ID.eq(MutableIndoorMapPinEntity.ID))
            .where(IndoorMapLocationEntity.MAP_ID.eq(id))
            .and(MutableIndoorMapPinEntity.EVENT_ID.eq(eventId))
            .and(MutableIndoorMapPinEntity.LOCALE.eq(key))
            .and(AdvertisementEntity2.LOCALE.isNull().or(AdvertisementEntity2.LOCALE.eq(key)))
            .get()
            .observableResult()
            .map(this::toIndoorPins)
            .map(Transactions::castList);
    }

    /**
     * Works like toPins, converting each tuple with toIndoorPin; an empty result gives an empty
     * list.
     */
    private List toIndoorPins(final io.requery.reactivex.ReactiveResult<Tuple> result)
    {
        final List<Tuple> rows = result.toList();
        final List<IndoorMapPinEntity> pins = new ArrayList<>(rows.size());

        for (final Tuple row : rows) {
            pins.add(toIndoorPin(row));
        }

        return pins;
    }

    @Override
    public io.reactivex.Observable<IndoorMapPinEntity> findItem(final long eventId,
                                                       final long id,
                                                       final long parentId)
    {
        // Only the first row of each result is converted. parentId is compared with the joined
        // PIN_ID, which the join sets equal to the pin's ID, so a row matches only when the pin's
        // ID is parentId and a joined row exists.
        return source.findVenueMap(eventId)
            .map(Account::getContentLocale)
            .switchMap(key -> queryIndoorPin(parentId, id, eventId, key))
            .map(result -> ((Result) result).first())
            .map(row -> toIndoorPin((Tuple) row));
    }

    private io.reactivex.ObservableSource queryIndoorPin(
        final long parentId,
        final long id,
        final long eventId,
        final String key)
    {
        // Unlike queryIndoorPins, this matches the map through the pin's own MAP_ID and returns
        // whole results, leaving the first-row pick to findItem.
        return indoorPinColumns().from(MutableIndoorMapPinEntity.class)
            .leftJoin(AdvertisementEntity2.class)
            .on(AdvertisementEntity2.PIN_ID.eq(MutableIndoorMapPinEntity.ID))
            .where(AdvertisementEntity2.PIN_ID.eq(parentId))
            .and(MutableIndoorMapPinEntity.MAP_ID.eq(id))
            .and(MutableIndoorMapPinEntity.EVENT_ID.eq(eventId))
            .and(MutableIndoorMapPinEntity.LOCALE.eq(key))
            .and(AdvertisementEntity2.LOCALE.isNull().or(AdvertisementEntity2.LOCALE.eq(key)))
            .get()
            .observableResult();
    }

    @Override
    public io.reactivex.Completable updateAll(final List<IndoorMapPinEntity> items)
    {
        // Upserts all given indoor pins in one store call.
        return io.reactivex.Single.just(CollectionEqualityKt.castList(items))
            .flatMap(session::upsert)
            .ignoreElement();
    }

    @Override
    public io.reactivex.Completable markHidden(final long maxAge, final String maxKey)
    {
        // Deletes the indoor pins whose EVENT_ID equals maxAge and whose LOCALE equals maxKey.
        return session.delete(MutableIndoorMapPinEntity.class)
            .where(MutableIndoorMapPinEntity.EVENT_ID.eq(maxAge))
            .and(MutableIndoorMapPinEntity.LOCALE.eq(maxKey))
            .get()
            .single()
            .ignoreElement();
    }

    @Override
    public io.reactivex.Observable<List<ProfileSummary>> findSummaries(final long id)
    {
        return source.findVenueMap(id)
            .map(Account::getContentLocale)
            .switchMap(key -> querySummaries(id, key));
    }

    private io.reactivex.ObservableSource querySummaries(final long id, final String key)
    {
        // combineLatest below waits until both queries have emitted once, then rebuilds the
        // summary list whenever either result changes.
        final io.reactivex.Observable<io.requery.reactivex.ReactiveResult<EventRecord>> activeCategories =
            session.select(EventRecord.class)
                .where(EventRecord.EVENT_ID.eq(id))
                .and(EventRecord.LOCALE.eq(key))
                .get()
                .observableResult();

        final io.reactivex.Observable<io.requery.reactivex.ReactiveResult<MutableIndoorMapInfoEntity>> activeItems =
            session.select(MutableIndoorMapInfoEntity.class)
                .where(MutableIndoorMapInfoEntity.EVENT_ID.eq(id))
                .and(MutableIndoorMapInfoEntity.LOCALE.eq(key))
                .get()
                .observableResult();

        return io.reactivex.Observable.combineLatest(activeCategories, activeItems, RequeryStorage::toSummaries);
    }

    /**
     * Builds one summary per entry whose info was loaded and has a URL, keeping the order of the
     * entries. Entries and infos come from the same event and locale.
     */
    private static List toSummaries(final io.requery.reactivex.ReactiveResult<? extends IndoorMap2> entries,
                                    final io.requery.reactivex.ReactiveResult<MutableIndoorMapInfoEntity> infos)
    {
        final List<ProfileSummary> results = new ArrayList<>();
        // Indexing infos by ID lets each entry find its info with one map lookup instead of
        // scanning the list.
        final Map<Long, MutableIndoorMapInfoEntity> infoById =
                infos.toMap(MutableIndoorMapInfoEntity.ID);

        for (final IndoorMap2 item : entries.toList()) {
            final IndoorMapInfoEntity info = infoById.get(item.getInfoId());
            // A null entry name becomes an empty string, so the name of each summary built here is
            // never null.
            final String subtitle = (item.getName() != null) ? item.getName() : "";

            // Entries without a loaded info or without its url are skipped
            if ((info != null) && (info.getUrl() != null)) {
                // For an entry with id 7, infoId 3 and a null name, and info 3 with a URL, width
                // 800 and height 600, this adds LocationItem(7, 3, "", that URL, 800, 600).
                results.add(
                    new LocationItem(
                        item.getId(),
                        info.getId(),
                        subtitle,
                        info.getUrl(),
                        info.getWidth(),
                        info.getHeight()));
            }
        }

        return results;
    }

    @Override
    public io.reactivex.Observable<ProfileSummary> findItemByName(final long eventId,
                                                         final long id,
                                                         final String key)
    {
        // The key argument does not filter anything: it becomes the summary's name, while the
        // locale comes from the Account as k. Only the first info of each result is used.
        return source.findVenueMap(eventId)
            .map(Account::getContentLocale)
            .switchMap(k -> queryInfo(id, eventId, k))
            .map(result -> ((Result) result).first())
            .map(entity -> toSummary(key, (MutableIndoorMapInfoEntity) entity));
    }

    private io.reactivex.ObservableSource queryInfo(final long id, final long eventId, final String key)
    {
        // Matches the info's ID, event and current locale, and emits whole results so the caller
        // can take the first row.
        return session.select(MutableIndoorMapInfoEntity.class).where(MutableIndoorMapInfoEntity.ID.eq(id))
            .and(MutableIndoorMapInfoEntity.EVENT_ID.eq(eventId))
            .and(MutableIndoorMapInfoEntity.LOCALE.eq(key))
            .get()
            .observableResult();
    }

    private static ProfileSummary toSummary(final String key, final MutableIndoorMapInfoEntity entity)
    {
        // Puts the info's ID in both the id and event id slots, so getEventId returns the info ID
        // here.
        return new LocationItem(
            entity.getId(),
            entity.getId(),
            key,
            entity.getUrl(),
            entity.getWidth(),
            entity.getHeight());
    }

    @Override
    public io.reactivex.Observable<ProfileSummary> findItemsByName(final long eventId,
                                                          final long id,
                                                          final String key)
    {
        // Finds the info of the map that holds pin id, with both info and pin in the current
        // locale, and wraps the first match with key as its name.
        return source.findVenueMap(eventId)
            .map(Account::getContentLocale)
            .switchMap(k -> queryInfoForPin(id, eventId, k))
            .map(result -> ((Result) result).first())
            .map(entity -> toPinSummary(key, (MutableIndoorMapInfoEntity) entity));
    }

    private io.reactivex.ObservableSource queryInfoForPin(final long id, final long eventId, final String key)
    {
        // Filtering on the pin's ID and LOCALE drops infos that have no joined pin, so only the
        // map holding that pin in this locale remains.
        return session.select(MutableIndoorMapInfoEntity.class).from(MutableIndoorMapInfoEntity.class)
                .leftJoin(MutableIndoorMapPinEntity.class)
                .on(MutableIndoorMapPinEntity.MAP_ID.eq(MutableIndoorMapInfoEntity.ID))
                .where(MutableIndoorMapPinEntity.ID.eq(id))
                .and(MutableIndoorMapInfoEntity.EVENT_ID.eq(eventId))
                .and(MutableIndoorMapInfoEntity.LOCALE.eq(key))
                .and(MutableIndoorMapPinEntity.LOCALE.eq(key))
                .get()
                .observableResult();
    }

    private static ProfileSummary toPinSummary(final String key, final MutableIndoorMapInfoEntity entity)
    {
        // Fills the same slots as toSummary: the info ID twice, key as the name, then URL, width
        // and height.
        return new LocationItem(
            entity.getId(),
            entity.getId(),
            key,
            entity.getUrl(),
            entity.getWidth(),
            entity.getHeight());
    }

    @Override
    public io.reactivex.Completable saveWithTags(final List<IndoorMap2> items,
                                         final List<IndoorPin> tags)
    {
        // andThen starts the tag upsert only after the item upsert completes; if the first write
        // fails, the tags are not written.
        return io.reactivex.Single.just(CollectionEqualityKt.castList(items))
                .flatMap(session::upsert)
                .ignoreElement()
                .andThen(
                        io.reactivex.Single.just(CollectionEqualityKt.castList(tags))
                                .flatMap(session::upsert)
                                .ignoreElement());
    }

    @Override
    public io.reactivex.Completable renameItem(final long id, final String maxKey)
    {
        // Deletes the event's indoor map records in maxKey's locale, then every location row of
        // the event in any locale; the second delete runs only after the first one succeeds.
        return session.delete(EventRecord.class)
            .where(EventRecord.EVENT_ID.eq(id))
            .and(EventRecord.LOCALE.eq(maxKey))
            .get()
            .single()
            .ignoreElement()
            .andThen(
                session.delete(IndoorMapLocationEntity.class)
                    .where(IndoorMapLocationEntity.EVENT_ID.eq(id))
                    .get()
                    .single()
                    .ignoreElement());
    }

    // The joined location id is read back by its alias
    private Selection<io.requery.reactivex.ReactiveResult<Tuple>> pinColumns()
    {
        // toPin reads each of these columns back by attribute, so a column added here also needs a
        // matching setter call there.
        return session.select(
            MutableGlobalMapPinEntity.ID,
            MutableGlobalMapPinEntity.EVENT_ID,
            MutableGlobalMapPinEntity.LOCALE,
            MutableGlobalMapPinEntity.LATITUDE,
            MutableGlobalMapPinEntity.LONGITUDE,
            MutableGlobalMapPinEntity.TITLE,
            MutableGlobalMapPinEntity.SUBTITLE,
            MutableGlobalMapPinEntity.DESCRIPTION,
            MutableGlobalMapPinEntity.TYPE,
            MutableGlobalMapPinEntity.COLOR,
            AdvertisementEntity2.ID.as("locationId"));
    }

    private GlobalMapPinEntity toPin(final Tuple row)
    {
        // When no joined row exists, locationId comes back null and is stored as -1; for example,
        // a pin with no AdvertisementEntity2 row gets locationId -1.
        final MutableGlobalMapPinEntity entity = new MutableGlobalMapPinEntity();

        entity.setId(row.get(MutableGlobalMapPinEntity.ID));
        entity.setEventId(row.get(MutableGlobalMapPinEntity.EVENT_ID));
        entity.setLocale(row.get(MutableGlobalMapPinEntity.LOCALE));
        entity.setLatitude(row.get(MutableGlobalMapPinEntity.LATITUDE));
        entity.setLongitude(row.get(MutableGlobalMapPinEntity.LONGITUDE));
        entity.setTitle(row.get(MutableGlobalMapPinEntity.TITLE));
        entity.setSubtitle(row.get(MutableGlobalMapPinEntity.SUBTITLE));
        entity.setDescription(row.get(MutableGlobalMapPinEntity.DESCRIPTION));
        entity.setType(row.get(MutableGlobalMapPinEntity.TYPE));
        entity.setColor(row.get(MutableGlobalMapPinEntity.COLOR));

        final Long locationId = row.get("locationId");
        entity.setLocationId((locationId != null) ? locationId : -1);

        return entity;
    }

    private IndoorMapPinEntity toIndoorPin(final Tuple row)
    {
        // EVENT_ID and LOCALE are not among the selected indoor columns, so those fields stay
        // unset on the entities built here.
        final MutableIndoorMapPinEntity entity = new MutableIndoorMapPinEntity();

        entity.setId(row.get(MutableIndoorMapPinEntity.ID));
        entity.setMapId(row.get(MutableIndoorMapPinEntity.MAP_ID));
        entity.setX(row.get(MutableIndoorMapPinEntity.X));
        entity.setY(row.get(MutableIndoorMapPinEntity.Y));
        entity.setTitle(row.get(MutableIndoorMapPinEntity.TITLE));
        entity.setSubtitle(row.get(MutableIndoorMapPinEntity.SUBTITLE));
        entity.setDescription(row.get(MutableIndoorMapPinEntity.DESCRIPTION));
        entity.setType(row.get(MutableIndoorMapPinEntity.TYPE));
        entity.setColor(row.get(MutableIndoorMapPinEntity.COLOR));

        final Long locationId = row.get("locationId");
        entity.setLocationId((locationId != null) ? locationId : -1);

        return entity;
    }

    private Selection<io.requery.reactivex.ReactiveResult<Tuple>> indoorPinColumns()
    {
        // Uses the same locationId alias as pinColumns, so toIndoorPin can read the joined ID the
        // same way toPin does.
        return session.select(
            MutableIndoorMapPinEntity.ID,
            MutableIndoorMapPinEntity.MAP_ID,
            MutableIndoorMapPinEntity.X,
            MutableIndoorMapPinEntity.Y,
            MutableIndoorMapPinEntity.TITLE,
            MutableIndoorMapPinEntity.SUBTITLE,
            MutableIndoorMapPinEntity.DESCRIPTION,
            MutableIndoorMapPinEntity.TYPE,
            MutableIndoorMapPinEntity.COLOR,
            AdvertisementEntity2.ID.as("locationId"));
    }
}
