/*
 * Opens the app's SQLite database through DatabaseHelper, wraps it in one reactive requery store
 * and builds each DAO that StoreProvider hands out. A single-thread executor, exposed as an RxJava
 * scheduler, is shared by several DAOs and by saveAll, so work scheduled on it runs one task at a
 * time. One TableChangeSource and one Revision are shared by the DAOs that take them.
 * VenueRepository is passed into several others, so it is built before them. close releases the
 * cache, store, helper and executor in a fixed order.
 */
package com.allenex.eventicious.db;

import android.content.Context;

import com.allenex.eventicious.db.entities.Models;

import java.util.List;
import java.util.concurrent.Executors;

public final class EventDatabase implements StoreProvider {
    /**
     * One thread, so tasks given to the scheduler below run one at a time, in the order they were
     * submitted.
     */
    private final java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();
    private final io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(executor);

    private final DatabaseHelper database;
    private final io.requery.reactivex.ReactiveEntityStore<Object> requeryData;

    private final EventDao.EventInfoDao eventStore;
    private final EventDao.SessionDao linkStore;
    private final EventDao.SpeakerDao entryStore;
    private final EventDao.VenueDao dataStore;
    private final EventDao.AdvertisementDao tagStore;
    private final EventDao.QuestionDao recordStore;
    private final EventDao.NotificationDao pageStore;
    private final EventDao.FavoriteDao revisionStore;
    private final EventDao.AttendeeDao stateStore;
    private final EventDao.ProfileDao relationStore;
    private final EventDao.SurveyDao countStore;
    private final EventDao.TrackDao changeSource;
    private final EventDao.SessionIdDao syncStore;
    private final EventDao.ChatDao cacheStore;

    public EventDatabase(final Context context) {
        // Schema version 15. Raising it makes SQLite call DatabaseHelper.onUpgrade with the stored
        // and new versions the next time the database is opened.
        database = openDatabase(context, Models.DEFAULT, "eventicious-db", 15);

        // Every DAO shares this one store, built from the helper's configuration, so all of them
        // use the helper's cache and transaction listeners.
        requeryData = io.requery.reactivex.ReactiveSupport.toReactiveStore(new io.requery.sql.EntityDataStore<>(database.getConfiguration()));

        // One change source, fed by the helper's shared listeners, is handed to every DAO that
        // takes one.
        final TableChangeSource tables = new TableChangeSource(database);
        final Revision minRevision = createRevision();

        // Built first because six of the DAOs below receive it as a constructor argument.
        dataStore = new VenueRepository(requeryData, scheduler);
        eventStore = new RequeryEventStore(requeryData, scheduler);
        syncStore = new RequerySyncStore(requeryData);
        linkStore = new SessionStore(requeryData, minRevision, dataStore, tables);
        entryStore = new RequeryEntityStore(requeryData, minRevision, dataStore);
        tagStore = new AdvertisementRepository(requeryData, minRevision, dataStore);
        changeSource = new LocationRepository(requeryData, minRevision, dataStore, tables);
        recordStore = new RequeryDataSource(requeryData, tables);
        countStore = new SurveyStore(requeryData, minRevision);
        stateStore = new AttendeeStore(requeryData, minRevision, dataStore, tables);
        pageStore = new RequeryLocationStorage(requeryData, tables);
        revisionStore = new FavoriteRepository(requeryData, tables, scheduler);
        cacheStore = new ChatRoomRepository(requeryData, scheduler, tables);
        relationStore = new RequeryStorage(requeryData, dataStore);
    }

    @Override
    public EventDao.VenueDao getDataStore() {
        return dataStore;
    }

    @Override
    public EventDao.EventInfoDao getEventStore() {
        return eventStore;
    }

    @Override
    public EventDao.SessionIdDao getSyncStore() {
        return syncStore;
    }

    @Override
    public EventDao.SessionDao getLinkStore() {
        return linkStore;
    }

    @Override
    public EventDao.SpeakerDao getEntryStore() {
        return entryStore;
    }

    @Override
    public EventDao.AdvertisementDao getTagStore() {
        return tagStore;
    }

    @Override
    public EventDao.TrackDao getChangeSource() {
        return changeSource;
    }

    @Override
    public EventDao.QuestionDao getRecordStore() {
        return recordStore;
    }

    @Override
    public EventDao.SurveyDao getCountStore() {
        return countStore;
    }

    @Override
    public EventDao.AttendeeDao getStateStore() {
        return stateStore;
    }

    @Override
    public EventDao.NotificationDao getPageStore() {
        return pageStore;
    }

    @Override
    public EventDao.FavoriteDao getRevisionStore() {
        return revisionStore;
    }

    @Override
    public EventDao.ChatDao getCacheStore() {
        return cacheStore;
    }

    @Override
    public EventDao.ProfileDao getRelationStore() {
        return relationStore;
    }

    @Override
    public io.reactivex.Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public io.reactivex.Completable saveAll(final List<io.reactivex.Completable> actions) {
        // Hands the actions to Transactions.runAllInTransaction with the shared store and the
        // single-thread scheduler. RequeryEventStore uses the same path for its
        // delete-then-insert.
        return Transactions.runAllInTransaction(requeryData, scheduler, actions);
    }

    @Override
    public void close() {
        // close clears the helper's shared cache, then releases the store, the helper and the executor.
        database.getCache().clear();
        requeryData.close();
        database.close();
        // shutdown lets tasks already queued run, but the executor accepts no new ones, so the
        // scheduler cannot be used after close.
        executor.shutdown();
    }

    private static DatabaseHelper openDatabase(final Context context, final io.requery.meta.EntityModel model,
                                               final String databaseName,
                                               final int version) {
        final DatabaseHelper database = new DatabaseHelper(context, model, databaseName, version);
        // Turns off requery's SQL statement logging for this source.
        database.setLoggingEnabled(false);

        return database;
    }

    private static Revision createRevision() {
        // Only builder defaults are used, so this Revision carries the builder's value of 999.
        return new Revision.Builder()
                .build();
    }
}
