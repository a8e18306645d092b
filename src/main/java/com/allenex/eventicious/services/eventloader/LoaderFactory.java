/*
 * Turns the parsed results of an event load into a list of deferred database writes, one or more
 * Completables per kind of content found in resources.components. Each loader maps API models to
 * entities inside Single.fromCallable, then runs delete and save calls on the StoreProvider DAOs
 * in a fixed order. Some loaders share mutable state. The attendee chunks fill allAttendees, and
 * the location loader fills locationMap. The advertisement and session loaders read these, so the
 * order in which the caller subscribes to the list matters.
 */
package com.allenex.eventicious.services.eventloader;

import android.annotation.SuppressLint;

import com.allenex.eventicious.api.model.map.GlobalMap;
import com.allenex.eventicious.api.model.map.IndoorMapInfo;
import com.allenex.eventicious.api.model.schedule.Schedule;
import com.allenex.eventicious.api.model.schedule.Session;
import com.allenex.eventicious.converters.AdvertisementMapperKt;
import com.allenex.eventicious.converters.AttendeeContent;
import com.allenex.eventicious.converters.AttendeeMapperKt;
import com.allenex.eventicious.converters.IndoorMaps;
import com.allenex.eventicious.converters.LocationMapperKt;
import com.allenex.eventicious.converters.MapMapperKt;
import com.allenex.eventicious.converters.SessionMapperKt;
import com.allenex.eventicious.converters.TagMapper;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.db.EventDao.AttendeeDao;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.GlobalMapEntity;
import com.allenex.eventicious.db.entities.LocationEntity;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LoaderFactory {

    /**
     * A kind with a null result or null content adds no loader, so the list can be empty; nothing
     * is mapped or written until the caller subscribes.
     */
    static List<Completable> create(StoreProvider storeProvider, EventResources resources) {
        AttendeesSource.AttendeesResult attendeesResult = null;
        ScheduleLoader.ScheduleResult scheduleResult = null;
        MapSource.MapResult mapResult = null;
        IndoorMapInfosSource.IndoorMapInfosResult indoorMapInfosResult = null;
        IndoorMapsSource.IndoorMapsResult indoorMapsResult = null;
        TagsLoader.TagsResult tagsResult = null;

        // If a kind appears more than once, the last result of that kind wins.
        for (final SourceResult result : resources.components) {
            if (result instanceof AttendeesSource.AttendeesResult) attendeesResult = (AttendeesSource.AttendeesResult) result;
            if (result instanceof ScheduleLoader.ScheduleResult) scheduleResult = (ScheduleLoader.ScheduleResult) result;
            if (result instanceof IndoorMapInfosSource.IndoorMapInfosResult) indoorMapInfosResult = (IndoorMapInfosSource.IndoorMapInfosResult) result;
            if (result instanceof MapSource.MapResult) mapResult = (MapSource.MapResult) result;
            if (result instanceof IndoorMapsSource.IndoorMapsResult) indoorMapsResult = (IndoorMapsSource.IndoorMapsResult) result;
            if (result instanceof TagsLoader.TagsResult) tagsResult = (TagsLoader.TagsResult) result;
        }

        final List<Completable> loaders = new ArrayList<>();
        String locale;
        long eventId;
        // Filled by the attendee loaders as they succeed and read by the session loader to resolve
        // speakers without a query; it is a plain ArrayList, so its contents depend on those
        // loaders having finished first.
        final List<Attendee> allAttendees = new ArrayList<>();

        // Attendees are split into lists of at most 500, each with its own loader. Example: 1,234
        // attendees give chunks of 500, 500 and 234, so three Completables are added. A chunk is
        // recorded in allAttendees before the filter, and a chunk with nothing to save or delete
        // skips the write.
        if (attendeesResult != null && attendeesResult.attendees != null)
            for (final List attendees : kotlin.collections.CollectionsKt.chunked(attendeesResult.attendees, 500))
                loaders.add(Single.fromCallable(() -> mapAttendees(attendees))
                        .doOnSuccess(attendeeContent -> addAttendees(allAttendees, attendeeContent))
                        .filter((AttendeeContent ac) -> hasAttendeeChanges(ac))
                        .flatMapCompletable((AttendeeContent ac) -> saveAttendees(storeProvider, ac)));

        // Event id and locale come from the snapshot and tag every entity written below.
        eventId = resources.snapshot.event.key.id;
        locale = resources.snapshot.event.locale;

        if (scheduleResult != null && scheduleResult.schedule != null) {
            final Schedule schedule = scheduleResult.schedule;
            // Shared by the three loaders below: the location loader's doOnSuccess copies its
            // entities in, and the advertisement and session loaders read it when they run, so
            // they see the locations only if the location loader ran first.
            final Map<Long, LocationEntity> locationMap = new HashMap<>();

            loaders.add(Single.fromCallable(() -> mapLocations(eventId, locale, schedule))
                    .doOnSuccess(locationMap::putAll)
                    .flatMapCompletable(l -> saveLocations(storeProvider, eventId, locale, l)));

            loaders.add(Single.fromCallable(() -> mapAdvertisements(eventId, locale, schedule, locationMap))
                    .flatMapCompletable(a -> saveAdvertisements(storeProvider, eventId, locale, a)));

            final long finalEventId = eventId;
            final String finalLocale = locale;

            loaders.add(Single.fromCallable(() -> buildSessions(storeProvider, schedule, allAttendees, locationMap, finalEventId, finalLocale))
                    .flatMapCompletable(s -> saveSessions(storeProvider, finalEventId, finalLocale, s)));
            // Slots are grouped by session id from the same schedule and written separately from
            // the session entities.
            loaders.add(Single.fromCallable(() -> groupSlots(schedule))
                    .flatMapCompletable(l -> saveSessionSlots(storeProvider, finalEventId, finalLocale, l)));
        }

        if (mapResult != null && mapResult.map != null) {
            final GlobalMap globalMap = mapResult.map;
            final long finalEventId = eventId;
            final String finalLocale = locale;

            // The global map and its pins are written by two independent loaders, the map per
            // event and the pins per event and locale.
            loaders.add(Single.fromCallable(() -> mapGlobalMap(globalMap, finalEventId))
                    .flatMapCompletable(m -> saveGlobalMap(storeProvider, finalEventId, m)));

            loaders.add(Single.fromCallable(() -> mapGlobalPins(globalMap, finalEventId, finalLocale))
                    .flatMapCompletable(p -> saveGlobalPins(storeProvider, finalEventId, finalLocale, p)));
        }

        if (indoorMapInfosResult != null && indoorMapInfosResult.indoorMapInfos != null) {
            final List<IndoorMapInfo> indoorMapInfos = indoorMapInfosResult.indoorMapInfos;
            final long finalEventId = eventId;
            final String finalLocale = locale;

            // The raw IndoorMapInfo list is passed along with the mapped entities because the pins
            // are mapped per map inside saveIndoorMaps.
            loaders.add(Single.fromCallable(() -> mapIndoorMapInfos(finalEventId, finalLocale, indoorMapInfos))
                    .flatMapCompletable(en -> LoaderFactory.saveIndoorMaps(storeProvider, finalEventId, finalLocale, indoorMapInfos, en)));
        }

        if (indoorMapsResult != null && indoorMapsResult.indoorMaps != null) {
            final List indoorMaps = indoorMapsResult.indoorMaps;
            final long finalEventId = eventId;
            final String finalLocale = locale;

            loaders.add(Single.fromCallable(() -> mapIndoorMaps(finalEventId, finalLocale, indoorMaps))
                    .flatMapCompletable(b -> saveIndoorMapBundle(storeProvider, finalEventId, finalLocale, b)));
        }

        if (tagsResult != null && tagsResult.tags != null) {
            final List tags = tagsResult.tags;
            final long finalEventId = eventId;
            final String finalLocale = locale;

            // Tags use the same deleteNotIn-then-save pattern as locations.
            loaders.add(Single.fromCallable(() -> mapTags(finalEventId, finalLocale, tags))
                    .flatMapCompletable(m -> saveTags(storeProvider, finalEventId, finalLocale, m)));
        }

        return loaders;
    }

    private static AttendeeContent mapAttendees(List attendees) {
        return AttendeeMapperKt.toAttendeeContent(attendees);
    }

    private static void addAttendees(List<Attendee> list, AttendeeContent ac) {
        list.addAll(ac.getAttendees());
    }

    /**
     * A chunk counts as changed when it has any attendee to save or to delete.
     */
    private static boolean hasAttendeeChanges(AttendeeContent ac) {
        return !ac.getDeletedAttendees().isEmpty() || !ac.getAttendees().isEmpty();
    }

    /**
     * The save finishes before the delete starts; both lists come from the same chunk.
     */
    private static CompletableSource saveAttendees(StoreProvider storeProvider, AttendeeContent ac) {
        return Completable.concatArray(
                storeProvider.attendeeDao().save(ac.getAttendees()),
                storeProvider.attendeeDao().delete(ac.getDeletedAttendees())
        );
    }

    private static Map<Long, LocationEntity> mapLocations(long finalEventId, String finalLocale, Schedule schedule) {
        return LocationMapperKt.toLocationEntityMap(finalEventId, finalLocale, schedule.getLocations());
    }

    /**
     * deleteNotIn receives the new map's keys with the event id and locale and completes before
     * save writes the values; advertisements, sessions and tags use the same delete-then-save
     * order.
     */
    private static CompletableSource saveLocations(StoreProvider storeProvider, long eventId, String locale, Map<Long, LocationEntity> locations) {
        return Completable
                .concatArray(
                        storeProvider.locationDao().deleteNotIn(locations.keySet(), eventId, locale),
                        storeProvider.locationDao().save(locations.values())
                );
    }

    /**
     * Advertisements are mapped against all locations in locationMap; if that map is still empty,
     * they are mapped with no locations.
     */
    private static Map mapAdvertisements(long finalEventId, String finalLocale, Schedule schedule, @SuppressLint("UseSparseArrays") Map<Long, LocationEntity> locationMap) {
        return AdvertisementMapperKt.toEntityMap(finalEventId, finalLocale, schedule.getAdvertisements(), locationMap.values());
    }

    private static CompletableSource saveAdvertisements(StoreProvider storeProvider, long eventId, String locale, Map adEntities) {
        return Completable
                .concatArray(
                        storeProvider.advertisementDao().deleteNotIn(adEntities.keySet(), eventId, locale),
                        storeProvider.advertisementDao().save(adEntities.values())
                );
    }

    /**
     * Runs inside fromCallable, so any blocking speaker query happens on the thread that
     * subscribes to this loader.
     */
    private static Map<Long, com.allenex.eventicious.db.entities.Session> buildSessions(StoreProvider storeProvider, Schedule schedule, List<Attendee> attendees, @SuppressLint("UseSparseArrays") Map<Long, LocationEntity> locationMap, long finalEventId, String finalLocale) {
        return mapSessionEntities(storeProvider.attendeeDao(), schedule.getSessions(), attendees, locationMap, finalEventId, finalLocale);
    }

    private static CompletableSource saveSessions(StoreProvider storeProvider, long eventId, String locale, Map<Long, com.allenex.eventicious.db.entities.Session> sessionEntities) {
        return Completable
                .concatArray(
                        storeProvider.sessionDao().deleteNotIn(sessionEntities.keySet(), eventId, locale),
                        storeProvider.sessionDao().save(sessionEntities.values())
                );
    }

    private static Map groupSlots(Schedule schedule) {
        return SessionMapperKt.groupSlotsBySessionId(schedule.getSessions());
    }

    /**
     * deleteSlots is keyed by the session ids of the grouped slots. The slot lists are flattened
     * into one list for saveSlots, and the two cleanUp calls, by event and by event and locale,
     * run only after both.
     */
    private static CompletableSource saveSessionSlots(StoreProvider storeProvider, long finalEventId, String finalLocale, Map slots) {
        return Completable
                .concatArray(
                        storeProvider.sessionDao().deleteSlots(slots.keySet()),
                        storeProvider.sessionDao().saveSlots(kotlin.collections.CollectionsKt.flatten(slots.values())),
                        storeProvider.sessionDao().cleanUp(finalEventId),
                        storeProvider.sessionDao().cleanUp(finalEventId, finalLocale)
                );
    }

    private static GlobalMapEntity mapGlobalMap(GlobalMap globalMap, long finalEventId) {
        return MapMapperKt.toGlobalMapEntity(globalMap, finalEventId);
    }

    private static CompletableSource saveGlobalMap(StoreProvider storeProvider, long eventId, GlobalMapEntity globalMapEntity) {
        return Completable
                .concatArray(
                        storeProvider.mapDao().deleteGlobalMap(eventId),
                        storeProvider.mapDao().saveGlobalMap(globalMapEntity)
                );
    }

    private static List mapGlobalPins(GlobalMap globalMap, long eventId, String locale) {
        return MapMapperKt.toGlobalMapPinEntities(globalMap.getPins(), eventId, locale);
    }

    private static CompletableSource saveGlobalPins(StoreProvider storeProvider, long eventId, String locale, List globalMapPinEntities) {
        return Completable
                .concatArray(
                        storeProvider.mapDao().deleteGlobalPins(eventId, locale),
                        storeProvider.mapDao().saveGlobalPins(globalMapPinEntities)
                );
    }

    private static List mapIndoorMapInfos(long eventId, String locale, List<IndoorMapInfo> indoorMapInfos) {
        return MapMapperKt.toIndoorMapInfoEntities(eventId, locale, indoorMapInfos);
    }

    /**
     * Infos are deleted and saved, then the event's indoor pins for this locale are deleted, then
     * each map's pins are mapped and saved. flatMapCompletable subscribes to the per-map saves as
     * maps arrive, may run them concurrently and completes when all have completed.
     */
    private static CompletableSource saveIndoorMaps(StoreProvider storeProvider, long eventId, String locale, List<IndoorMapInfo> indoorMapInfos, List entities) {
        return Completable
                .concatArray(
                        storeProvider.mapDao().deleteIndoorMapInfos(eventId, locale),
                        storeProvider.mapDao().saveIndoorMapInfos(entities),
                        storeProvider.mapDao().deleteIndoorPins(eventId, locale),
                        Observable.fromIterable(indoorMapInfos)
                                .map(im -> mapIndoorMapPins(eventId, locale, im))
                                .flatMapCompletable(en -> saveIndoorMapPins(storeProvider, en))
                );
    }

    private static List mapIndoorMapPins(long eventId, String locale, IndoorMapInfo im) {
        return MapMapperKt.toIndoorMapPinEntities(eventId, locale, im.getId(), im.getPins());
    }

    private static CompletableSource saveIndoorMapPins(StoreProvider storeProvider, List en) {
        return storeProvider.mapDao().saveIndoorPins(en);
    }

    private static IndoorMaps mapIndoorMaps(long eventId, String locale, List indoorMaps) {
        return MapMapperKt.toIndoorMapBundle(eventId, locale, indoorMaps);
    }

    /**
     * The bundle's maps and pins are saved together in one call after the event's indoor maps for
     * this locale are deleted.
     */
    private static CompletableSource saveIndoorMapBundle(StoreProvider storeProvider, long eventId, String locale, IndoorMaps bundle) {
        return Completable
                .concatArray(
                        storeProvider.mapDao().deleteIndoorMaps(eventId, locale),
                        storeProvider.mapDao().saveIndoorMaps(bundle.getMaps(), bundle.getPins())
                );
    }

    private static Map mapTags(long eventId, String locale, List tags) {
        return TagMapper.toTagEntityMap(eventId, locale, tags);
    }

    private static CompletableSource saveTags(StoreProvider storeProvider, long finalEventId, String finalLocale, Map tagEntities) {
        return Completable.concatArray(
                storeProvider.tagDao().deleteNotIn(tagEntities.keySet(), finalEventId, finalLocale),
                storeProvider.tagDao().save(tagEntities.values())
        );
    }

    /**
     * Builds one Session entity per API session, keyed by session id, so a repeated id keeps the
     * last entity. Each speaker id is matched by a full scan of attendees, where the last match
     * wins. Failing that, a blocking findAttendeeByCode query is tried, and ids found in neither
     * are left out. Example: three speaker ids, two in the list and one only in the database, give
     * three speakers with one query. Work grows with sessions × speakers × attendees.
     */
    private static Map<Long, com.allenex.eventicious.db.entities.Session> mapSessionEntities(AttendeeDao attendeeDao, List<Session> sessions, List<Attendee> attendees, Map<Long, LocationEntity> locationEntities, long eventId, String locale) {
        final Map<Long, com.allenex.eventicious.db.entities.Session> sessionMap = new HashMap<>(sessions.size());
        for (final Session item : sessions) {
            final List<Attendee> speakers = new ArrayList<>(item.getSpeakers().size());

            for (final Long speakerId : item.getSpeakers()) {
                Attendee speaker = null;
                for (int i = 0; i < attendees.size(); i++) {
                    final Attendee attendee = attendees.get(i);
                    if (attendee.getId() == speakerId)
                        speaker = attendee;
                }

                if (speaker == null)
                    //noinspection ConstantConditions
                    speaker = attendeeDao.findAttendeeByCode(speakerId, locale).blockingGet();

                if (speaker != null)
                    speakers.add(speaker);
            }

            final com.allenex.eventicious.db.entities.Session entity = SessionMapperKt.toSessionEntity(item, eventId, locale, speakers, locationEntities.values());

            sessionMap.put(item.getId(), entity);
        }

        return sessionMap;
    }
}
