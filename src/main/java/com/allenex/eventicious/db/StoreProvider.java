/*
 * Contract through which the app reaches each EventDao, the shared scheduler, a combined saveAll
 * and close. Only the fourteen DAO getters, getScheduler, saveAll and close are abstract. Every
 * default method is an alias that forwards, directly or through another alias, to one of them. An
 * implementation such as EventDatabase therefore supplies only those, and each alias returns
 * whatever its target returns.
 */
package com.allenex.eventicious.db;

import java.util.List;

public interface StoreProvider {
    EventDao.EventInfoDao getEventStore();

    EventDao.SessionIdDao getSyncStore();

    EventDao.SessionDao getLinkStore();

    EventDao.SpeakerDao getEntryStore();

    EventDao.AdvertisementDao getTagStore();

    EventDao.VenueDao getDataStore();

    EventDao.TrackDao getChangeSource();

    EventDao.QuestionDao getRecordStore();

    EventDao.SurveyDao getCountStore();

    EventDao.AttendeeDao getStateStore();

    EventDao.NotificationDao getPageStore();

    EventDao.FavoriteDao getRevisionStore();

    EventDao.ChatDao getCacheStore();

    EventDao.ProfileDao getRelationStore();

    io.reactivex.Scheduler getScheduler();

    /**
     * Takes already-built Completables. EventDatabase runs them through
     * Transactions.runAllInTransaction on its scheduler.
     */
    io.reactivex.Completable saveAll(List<io.reactivex.Completable> actions);

    void close();

    // The names the other parts of the app use for the same stores.

    default EventDao.NotificationDao getNotificationDao() {
        return getPageStore();
    }

    default EventDao.NotificationDao notificationDao() {
        return getPageStore();
    }

    /**
     * userDao and getUsersDao also hand back the NotificationDao from getPageStore, not a separate
     * store.
     */
    default EventDao.NotificationDao userDao() {
        return getPageStore();
    }

    default EventDao.NotificationDao getUsersDao() {
        return getPageStore();
    }

    default EventDao.AttendeeDao getAttendeeDao() {
        return getStateStore();
    }

    default EventDao.AttendeeDao attendeeDao() {
        return getStateStore();
    }

    default EventDao.AttendeeDao getAttendeeStore() {
        return getStateStore();
    }

    /**
     * mapDao and getMapStore, like the profile-named methods, return the ProfileDao from
     * getRelationStore.
     */
    default EventDao.ProfileDao mapDao() {
        return getRelationStore();
    }

    default EventDao.ProfileDao getProfileDao() {
        return getRelationStore();
    }

    default EventDao.ProfileDao getMapStore() {
        return getRelationStore();
    }

    default EventDao.ProfileDao getProfileStore() {
        return getRelationStore();
    }

    default EventDao.SessionDao sessionDao() {
        return getLinkStore();
    }

    default EventDao.SessionDao getSessionDao() {
        return getLinkStore();
    }

    default EventDao.EventInfoDao getEventInfoDao() {
        return getEventStore();
    }

    default EventDao.EventInfoDao eventInfoDao() {
        return getEventStore();
    }

    default EventDao.EventInfoDao getEventDao() {
        return getEventStore();
    }

    default EventDao.EventInfoDao eventDao() {
        return getEventStore();
    }

    default EventDao.EventInfoDao getEventsDao() {
        return getEventStore();
    }

    default EventDao.QuestionDao getQuestionDao() {
        return getRecordStore();
    }

    default EventDao.QuestionDao questionDao() {
        return getRecordStore();
    }

    default EventDao.ChatDao getChatDao() {
        return getCacheStore();
    }

    default EventDao.ChatDao chatDao() {
        return getCacheStore();
    }

    default EventDao.ChatDao getChatRoomDao() {
        return getCacheStore();
    }

    default EventDao.SessionIdDao getSessionIdDao() {
        return getSyncStore();
    }

    default EventDao.SurveyDao getSurveyDao() {
        return getCountStore();
    }

    default EventDao.SurveyDao surveys() {
        return getCountStore();
    }

    /**
     * tagDao and tags return the SpeakerDao from getEntryStore.
     */
    default EventDao.SpeakerDao tagDao() {
        return getEntryStore();
    }

    default EventDao.SpeakerDao tags() {
        return getEntryStore();
    }

    default EventDao.SpeakerDao speakerDao() {
        return getEntryStore();
    }

    /**
     * The location-named aliases return the TrackDao from getChangeSource.
     */
    default EventDao.TrackDao locationDao() {
        return getChangeSource();
    }

    default EventDao.TrackDao locations() {
        return getChangeSource();
    }

    default EventDao.TrackDao getTrackDao() {
        return getChangeSource();
    }

    default EventDao.AdvertisementDao advertisementDao() {
        return getTagStore();
    }

    default EventDao.AdvertisementDao advertisements() {
        return getTagStore();
    }

    default EventDao.FavoriteDao getFavoriteDao() {
        return getRevisionStore();
    }

    /**
     * accountDao and getStorage both return the VenueDao.
     */
    default EventDao.VenueDao accountDao() {
        return getDataStore();
    }

    default EventDao.VenueDao getStorage() {
        return getDataStore();
    }

    /**
     * getReports returns the shared scheduler, not a DAO.
     */
    default io.reactivex.Scheduler getReports() {
        return getScheduler();
    }

    // The names the sessions-by-location and sessions-by-tag screens use.
    default EventDao.SessionDao getSessionsRepository() {
        // These aliases forward to other aliases rather than to the abstract getters, so an
        // implementation that overrides getSessionDao, tagDao or similar also changes what these
        // return.
        return getSessionDao();
    }

    /**
     * Goes through getNotificationDao, so it yields the NotificationDao, not the ProfileDao.
     */
    default EventDao.NotificationDao getProfilesRepository() {
        return getNotificationDao();
    }

    default EventDao.AdvertisementDao getAdvertisementsRepository() {
        return advertisementDao();
    }

    /**
     * Yields the SpeakerDao via tagDao.
     */
    default EventDao.SpeakerDao getTagsRepository() {
        return tagDao();
    }

    /**
     * Yields the TrackDao via locationDao.
     */
    default EventDao.TrackDao getLocationsRepository() {
        return locationDao();
    }
}
