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
import io.requery.query.ae;
import io.requery.query.aj;
import io.requery.query.am;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RequeryStorage
        implements EventDao.ProfileDao
{
    private final io.requery.c.b_2<Object> session;
    private final EventDao.VenueDao source;

    /**
     * Immutable value behind the ProfileSummary getters. The getters map onto differently named
     * fields: getEventId returns parentId, getUrl returns subtitle, getCount returns startHour and
     * getTotal returns endHour.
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

        /**
         * In summaries built here, subtitle holds the info url. For example, url "a.png" comes
         * back from getUrl as "a.png".
         */
        @Override
        public String getUrl()
        {
            return subtitle;
        }

        /**
         * Holds the info width in summaries built here. For example, width 800 gives getCount 800
         * and height 600 gives getTotal 600.
         */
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

        /**
         * Only the name is shown, so two items with the same name print alike even when equals
         * says they differ.
         */
        @Override
        public String toString()
        {
            return name;
        }

        /**
         * Compares all six fields. hashCode uses the same six, so a field added to one must be
         * added to the other.
         */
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
            return Objects.hash(id, parentId, name, subtitle, startHour, endHour);
        }
    }

    RequeryStorage(final io.requery.c.b_2<Object> session,
                   final EventDao.VenueDao source)
    {
        this.session = session;
        this.source = source;
    }

    @Override
    public io.reactivex.i<ContentVersion> findByKey(final long eventId, final String key)
    {
        return session.a(ContentVersionEntity.class)
            .a_(ContentVersionEntity.EVENT_ID.b(eventId))
                           .a(ContentVersionEntity.KEY.b(key))
            .get()
            .f()
            .e(Functions.a());
    }

    @Override
    public io.reactivex.l<GlobalMapEntity> findById(final long id)
    {
        return session.a(MutableGlobalMapEntity.class)
            .a_(MutableGlobalMapEntity.ID.b(id))
            .get()
            .h()
            .c(io.requery.c.d::g);
    }

    @Override
    public io.reactivex.a_2 save(final GlobalMapEntity entity)
    {
        return io.reactivex.s.a(entity)
                .a(MutableGlobalMapEntity.class)
                .a(session::c)
                .c();
    }

    @Override
    public io.reactivex.a_2 delete(final long id)
    {
        return session.b(MutableGlobalMapEntity.class)
            .a_(MutableGlobalMapEntity.ID.b(id))
            .get()
            .a()
            .c();
    }

    /**
     * The pins are queried under the key of the event's venue map. The caller's id serves both to
     * find that map and as the pin event id.
     */
    @Override
    public io.reactivex.l<List<GlobalMapPinEntity>> findAllLinks(final long id)
    {
        return source.findVenueMap(id)
            .h(Account::getKey)
            .k(key -> queryPins(id, key));
    }

    /**
     * Pins are filtered by event id and by the venue key on both the pin and the joined row.
     */
    private io.reactivex.o queryPins(final long eventId, final String key)
    {
        // Rows without a key match any key
        return pinColumns().a(MutableGlobalMapPinEntity.class)
            .b(AdvertisementEntity2.class)
            .a(AdvertisementEntity2.PIN_ID.b(MutableGlobalMapPinEntity.ID))
            .a_(MutableGlobalMapPinEntity.EVENT_ID.b(eventId))
            .a(MutableGlobalMapPinEntity.KEY.b(key))
            .a(AdvertisementEntity2.KEY.N().b(AdvertisementEntity2.KEY.b(key)))
            .get()
            .h()
            .h(this::toPins)
            .h(Transactions::castList);
    }

    /**
     * Converts every row in order. An empty result gives an empty list.
     */
    private List toPins(final io.requery.c.d<am> result)
    {
        final List<am> rows = result.a();
        final List<GlobalMapPinEntity> pins = new ArrayList<>(rows.size());

        for (final am row : rows) {
            pins.add(toPin(row));
        }

        return pins;
    }

    /**
     * findPair takes the event id first, but queryPin takes the pin id first.
     */
    @Override
    public io.reactivex.l<GlobalMapPinEntity> findPair(final long eventId, final long id)
    {
        return source.findVenueMap(eventId)
            .h(Account::getKey)
            .k(key -> queryPin(id, eventId, key));
    }

    private io.reactivex.o queryPin(final long id, final long eventId, final String key)
    {
        return pinColumns().a(MutableGlobalMapPinEntity.class)
            .b(AdvertisementEntity2.class)
            .a(AdvertisementEntity2.PIN_ID.b(MutableGlobalMapPinEntity.ID))
            .a_(MutableGlobalMapPinEntity.ID.b(id))
            .a(MutableGlobalMapPinEntity.EVENT_ID.b(eventId))
            .a(MutableGlobalMapPinEntity.KEY.b(key))
            .a(AdvertisementEntity2.KEY.N().b(AdvertisementEntity2.KEY.b(key)))
            .get()
            .h()
            .c(io.requery.c.d::g)
            .h(this::toPin);
    }

    @Override
    public io.reactivex.a_2 saveAll(final List<GlobalMapPinEntity> items)
    {
        return io.reactivex.s.a(CollectionEqualityKt.castList(items)).a(session::b).c();
    }

    /**
     * Removes every pin of the event under this key. Pins under other keys stay.
     */
    @Override
    public io.reactivex.a_2 deleteByKey(final long eventId, final String key)
    {
        return session.b(MutableGlobalMapPinEntity.class)
                .a_(MutableGlobalMapPinEntity.EVENT_ID.b(eventId))
                .a(MutableGlobalMapPinEntity.KEY.b(key))
                .get()
                .a()
                .c();
    }

    @Override
    public io.reactivex.a_2 deleteAll(final List<IndoorMapInfoEntity> items)
    {
        return io.reactivex.s.a(CollectionEqualityKt.castList(items)).a(session::b).c();
    }

    /**
     * maxAge is matched as an event id and maxKey as a key.
     */
    @Override
    public io.reactivex.a_2 updateKey(final long maxAge, final String maxKey)
    {
        return session.b(MutableIndoorMapInfoEntity.class)
            .a_(AdvertisementEntity2.EVENT_ID.b(maxAge))
            .a(AdvertisementEntity2.KEY.b(maxKey))
            .get()
            .a()
            .c();
    }

    /**
     * Here id is matched against the location map id, not against a pin id.
     */
    @Override
    public io.reactivex.l<List<IndoorMapPinEntity>> findAllItems(final long eventId, final long id)
    {
        return source.findVenueMap(eventId)
            .h(Account::getKey)
            .k(key -> queryIndoorPins(id, eventId, key));
    }

    private io.reactivex.o queryIndoorPins(final long id, final long eventId, final String key)
    {
        return indoorPinColumns().a(MutableIndoorMapPinEntity.class)
            .b(IndoorMapLocationEntity.class)
            .a(IndoorMapLocationEntity.PIN_ID.b(MutableIndoorMapPinEntity.ID))
            .b(AdvertisementEntity2.class)
            .a(AdvertisementEntity2.PIN_ID.b(MutableIndoorMapPinEntity.ID))
            .a_(IndoorMapLocationEntity.MAP_ID.b(id))
            .a(MutableIndoorMapPinEntity.EVENT_ID.b(eventId))
            .a(MutableIndoorMapPinEntity.KEY.b(key))
            .a(AdvertisementEntity2.KEY.N().b(AdvertisementEntity2.KEY.b(key)))
            .get()
            .h()
            .h(this::toIndoorPins)
            .h(Transactions::castList);
    }

    private List toIndoorPins(final io.requery.c.d<am> result)
    {
        final List<am> rows = result.a();
        final List<IndoorMapPinEntity> pins = new ArrayList<>(rows.size());

        for (final am row : rows) {
            pins.add(toIndoorPin(row));
        }

        return pins;
    }

    /**
     * parentId is matched against the joined pin id and id against the pin's map id.
     */
    @Override
    public io.reactivex.l<IndoorMapPinEntity> findItem(final long eventId,
                                                       final long id,
                                                       final long parentId)
    {
        return source.findVenueMap(eventId)
            .h(Account::getKey)
            .k(key -> queryIndoorPin(parentId, id, eventId, key))
            .h(ae::b)
            .h(this::toIndoorPin);
    }

    private io.reactivex.o queryIndoorPin(
        final long parentId,
        final long id,
        final long eventId,
        final String key)
    {
        return indoorPinColumns().a(MutableIndoorMapPinEntity.class)
            .b(AdvertisementEntity2.class)
            .a(AdvertisementEntity2.PIN_ID.b(MutableIndoorMapPinEntity.ID))
            .a_(AdvertisementEntity2.PIN_ID.b(parentId))
            .a(MutableIndoorMapPinEntity.MAP_ID.b(id))
            .a(MutableIndoorMapPinEntity.EVENT_ID.b(eventId))
            .a(MutableIndoorMapPinEntity.KEY.b(key))
            .a(AdvertisementEntity2.KEY.N().b(AdvertisementEntity2.KEY.b(key)))
            .get()
            .h();
    }

    @Override
    public io.reactivex.a_2 updateAll(final List<IndoorMapPinEntity> items)
    {
        return io.reactivex.s.a(CollectionEqualityKt.castList(items))
            .a(session::b)
            .c();
    }

    /**
     * maxAge is matched as an event id and maxKey as a key, as in updateKey.
     */
    @Override
    public io.reactivex.a_2 markHidden(final long maxAge, final String maxKey)
    {
        return session.b(MutableIndoorMapPinEntity.class)
            .a_(AdvertisementEntity2.EVENT_ID.b(maxAge))
            .a(AdvertisementEntity2.KEY.b(maxKey))
            .get()
            .a()
            .c();
    }

    /**
     * Both summary sources are filtered by this event id and by the venue map's key.
     */
    @Override
    public io.reactivex.l<List<ProfileSummary>> findSummaries(final long id)
    {
        return source.findVenueMap(id)
            .h(Account::getKey)
            .k(key -> querySummaries(id, key));
    }

    /**
     * The two queries are combined, so the summaries see the records and the infos under the same
     * key.
     */
    private io.reactivex.o querySummaries(final long id, final String key)
    {
        final io.reactivex.l<io.requery.c.d<EventRecord>> activeCategories =
            session.a(EventRecord.class)
                .a_(EventRecord.EVENT_ID.b(id))
                .a(EventRecord.KEY.b(key))
                .get()
                .h();

        final io.reactivex.l<io.requery.c.d<MutableIndoorMapInfoEntity>> activeItems =
            session.a(MutableIndoorMapInfoEntity.class)
                .a_(MutableIndoorMapInfoEntity.EVENT_ID.b(id))
                .a(MutableIndoorMapInfoEntity.KEY.b(key))
                .get()
                .h();

        return io.reactivex.l.a(activeCategories, activeItems, RequeryStorage::toSummaries);
    }

    /**
     * Output order follows entries. Two entries pointing at the same info each yield their own
     * item.
     */
    private static List toSummaries(final io.requery.c.d<? extends IndoorMap2> entries,
                                    final io.requery.c.d<MutableIndoorMapInfoEntity> infos)
    {
        final List<ProfileSummary> results = new ArrayList<>();
        final Map<Long, MutableIndoorMapInfoEntity> infoById =
                infos.a(MutableIndoorMapInfoEntity.ID);

        for (final IndoorMap2 item : entries.a()) {
            // Infos are looked up by the entry's info id. An entry whose info is not among the
            // loaded infos gets null here.
            final IndoorMapInfoEntity info = infoById.get(item.getInfoId());
            // A null entry name becomes "", so the summary name is never null.
            final String subtitle = (item.getName() != null) ? item.getName() : "";

            // Entries without a loaded info or without its url are skipped
            if ((info != null) && (info.getUrl() != null)) {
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

    /**
     * The lambda takes k because key already names the caller's value. Queries use the venue key
     * k, while key becomes the summary name.
     */
    @Override
    public io.reactivex.l<ProfileSummary> findItemByName(final long eventId,
                                                         final long id,
                                                         final String key)
    {
        return source.findVenueMap(eventId)
            .h(Account::getKey)
            .k(k -> queryInfo(id, eventId, k))
            .h(ae::b)
            .h(entity -> toSummary(key, entity));
    }

    private io.reactivex.o queryInfo(final long id, final long eventId, final String key)
    {
        return session.a(MutableIndoorMapInfoEntity.class).a_(MutableIndoorMapInfoEntity.ID.b(id))
            .a(MutableIndoorMapInfoEntity.EVENT_ID.b(eventId))
            .a(MutableIndoorMapInfoEntity.KEY.b(key))
            .get()
            .h();
    }

    /**
     * Both id and parent id are the info id, so getId and getEventId return the same value.
     */
    private static ProfileSummary toSummary(final String key, final MutableIndoorMapInfoEntity entity)
    {
        return new LocationItem(
            entity.getId(),
            entity.getId(),
            key,
            entity.getUrl(),
            entity.getWidth(),
            entity.getHeight());
    }

    /**
     * The info is found through a pin whose id is id. The venue key is k, and key only becomes the
     * summary name.
     */
    @Override
    public io.reactivex.l<ProfileSummary> findItemsByName(final long eventId,
                                                          final long id,
                                                          final String key)
    {
        return source.findVenueMap(eventId)
            .h(Account::getKey)
            .k(k -> queryInfoForPin(id, eventId, k))
            .h(ae::b)
            .h(entity -> toPinSummary(key, entity));
    }

    /**
     * Both the info and the pin must carry the key, and the pin's map id must equal the info id.
     */
    private io.reactivex.o queryInfoForPin(final long id, final long eventId, final String key)
    {
        return session.a(MutableIndoorMapInfoEntity.class).a(MutableIndoorMapInfoEntity.class)
                .b(MutableIndoorMapPinEntity.class)
                .a(MutableIndoorMapPinEntity.MAP_ID.b(MutableIndoorMapInfoEntity.ID))
                .a_(MutableIndoorMapPinEntity.ID.b(id))
                .a(MutableIndoorMapInfoEntity.EVENT_ID.b(eventId))
                .a(MutableIndoorMapInfoEntity.KEY.b(key))
                .a(MutableIndoorMapPinEntity.KEY.b(key))
                .get()
                .h();
    }

    /**
     * Builds the same fields as toSummary. Id and parent id are both the info id.
     */
    private static ProfileSummary toPinSummary(final String key, final MutableIndoorMapInfoEntity entity)
    {
        return new LocationItem(
            entity.getId(),
            entity.getId(),
            key,
            entity.getUrl(),
            entity.getWidth(),
            entity.getHeight());
    }

    @Override
    public io.reactivex.a_2 saveWithTags(final List<IndoorMap2> items,
                                         final List<IndoorPin> tags)
    {
        return io.reactivex.s.a(CollectionEqualityKt.castList(items))
                .a(session::b)
                .c()
                .b(
                        io.reactivex.s.a(CollectionEqualityKt.castList(tags))
                                .a(session::b)
                                .c());
    }

    /**
     * Records are matched by event id and key. The location rows are matched by event id alone, so
     * locations under every key of that event are included.
     */
    @Override
    public io.reactivex.a_2 renameItem(final long id, final String maxKey)
    {
        return session.b(EventRecord.class)
            .a_(AdvertisementEntity2.EVENT_ID.b(id))
            .a(AdvertisementEntity2.KEY.b(maxKey))
            .get()
            .a()
            .c()
            .b(
                session.b(IndoorMapLocationEntity.class)
                    .a_(IndoorMapLocationEntity.EVENT_ID.b(id))
                    .get()
                    .a()
                    .c());
    }

    // The joined location id is read back by its alias
    private aj<io.requery.c.d<am>> pinColumns()
    {
        // Every column toPin reads must be listed here, including the "locationId" alias.
        return session.a(
            MutableGlobalMapPinEntity.ID,
            MutableGlobalMapPinEntity.EVENT_ID,
            MutableGlobalMapPinEntity.KEY,
            MutableGlobalMapPinEntity.LATITUDE,
            MutableGlobalMapPinEntity.LONGITUDE,
            MutableGlobalMapPinEntity.TITLE,
            MutableGlobalMapPinEntity.SUBTITLE,
            MutableGlobalMapPinEntity.DESCRIPTION,
            MutableGlobalMapPinEntity.TYPE,
            AdvertisementEntity2.LOCATION_ID.c("locationId"));
    }

    /**
     * Expects a row shaped by pinColumns. Each field is copied from its column.
     */
    private GlobalMapPinEntity toPin(final am row)
    {
        final MutableGlobalMapPinEntity entity = new MutableGlobalMapPinEntity();

        entity.setId(row.a(MutableGlobalMapPinEntity.ID));
        entity.setEventId(row.a(MutableGlobalMapPinEntity.EVENT_ID));
        entity.setKey(row.a(MutableGlobalMapPinEntity.KEY));
        entity.setLatitude(row.a(MutableGlobalMapPinEntity.LATITUDE));
        entity.setLongitude(row.a(MutableGlobalMapPinEntity.LONGITUDE));
        entity.setTitle(row.a(MutableGlobalMapPinEntity.TITLE));
        entity.setSubtitle(row.a(MutableGlobalMapPinEntity.SUBTITLE));
        entity.setDescription(row.a(MutableGlobalMapPinEntity.DESCRIPTION));
        entity.setType(row.a(MutableGlobalMapPinEntity.TYPE));

        // The alias must match the one in pinColumns. A null value, as with no joined row, is
        // stored as -1.
        final Long locationId = row.a("locationId");
        entity.setLocationId((locationId != null) ? locationId : -1);

        return entity;
    }

    /**
     * Expects a row shaped by indoorPinColumns. Event id and key are not among those columns and
     * are not set here.
     */
    private IndoorMapPinEntity toIndoorPin(final am row)
    {
        final MutableIndoorMapPinEntity entity = new MutableIndoorMapPinEntity();

        entity.setId(row.a(MutableIndoorMapPinEntity.ID));
        entity.setMapId(row.a(MutableIndoorMapPinEntity.MAP_ID));
        entity.setX(row.a(MutableIndoorMapPinEntity.X));
        entity.setY(row.a(MutableIndoorMapPinEntity.Y));
        entity.setTitle(row.a(MutableIndoorMapPinEntity.TITLE));
        entity.setSubtitle(row.a(MutableIndoorMapPinEntity.SUBTITLE));
        entity.setDescription(row.a(MutableIndoorMapPinEntity.DESCRIPTION));
        entity.setType(row.a(MutableIndoorMapPinEntity.TYPE));

        // The alias must match the one in indoorPinColumns. A null value is stored as -1.
        final Long locationId = row.a("locationId");
        entity.setLocationId((locationId != null) ? locationId : -1);

        return entity;
    }

    /**
     * Must list every column toIndoorPin reads, including the "locationId" alias.
     */
    private aj<io.requery.c.d<am>> indoorPinColumns()
    {
        return session.a(
            MutableIndoorMapPinEntity.ID,
            MutableIndoorMapPinEntity.MAP_ID,
            MutableIndoorMapPinEntity.X,
            MutableIndoorMapPinEntity.Y,
            MutableIndoorMapPinEntity.TITLE,
            MutableIndoorMapPinEntity.SUBTITLE,
            MutableIndoorMapPinEntity.DESCRIPTION,
            MutableIndoorMapPinEntity.TYPE,
            AdvertisementEntity2.LOCATION_ID.c("locationId"));
    }
}
