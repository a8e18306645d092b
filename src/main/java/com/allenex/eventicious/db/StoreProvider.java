package com.allenex.eventicious.db;

import java.util.List;

/**
 * Single access point to every event DAO, the shared scheduler and batched saves.
 */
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
     * The given actions are run together in one call rather than one by one.
     */
    io.reactivex.Completable saveAll(List<io.reactivex.a_2> actions);

    void close();
}
