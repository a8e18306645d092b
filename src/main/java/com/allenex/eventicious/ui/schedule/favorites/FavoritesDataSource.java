/*
 * Supplies the favorites tab with its sessions and sends favorite changes to the remote favorites
 * service. Two database streams for the schedule and the device key, both run through the tag
 * filter, are merged with combineLatest. One stream is grouped into days. The other yields a count
 * of distinct locations. Each time either stream emits, the full list of schedule items is
 * rebuilt, so callers get a fresh list rather than changes.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.TagFilter;
import com.allenex.eventicious.services.favorites.FavoritesComponent;
import com.allenex.eventicious.ui.model.schedule.items.LocationMode;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.schedule.ScheduleContract;
import com.allenex.eventicious.ui.schedule.common.ScheduleDay;
import com.allenex.eventicious.ui.schedule.common.ScheduleDaysKt;
import com.allenex.eventicious.ui.schedule.common.ScheduleItemMapper;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

final class FavoritesDataSource implements ScheduleContract.TabContract.TabDataSource
{
    private final long scheduleId;

    /**
     * The lookup key for this user's sessions; FavoritesTab passes the device's Android id.
     */
    protected final String key;

    protected final EventDao.SessionDao sessionDao;

    protected final EventDao.NotificationDao notificationDao;

    private final FavoritesComponent.FavoritesRemoteSource remoteSource;

    private final Analytics analytics;

    FavoritesDataSource(final long scheduleId,
                        final String key,
                        final EventDao.SessionDao sessionDao,
                        final EventDao.NotificationDao notificationDao,
                        final FavoritesComponent.FavoritesRemoteSource remoteSource,
                        final Analytics analytics)
    {
        this.scheduleId = scheduleId;
        this.key = key;
        this.sessionDao = sessionDao;
        this.notificationDao = notificationDao;
        this.remoteSource = remoteSource;
        this.analytics = analytics;
    }

    /**
     * Only sends the change to the remote source and emits nothing; the presenter records
     * analytics when the Completable completes.
     */
    @Override
    public Completable setFavorite(final SessionItem session, final boolean isFavorite)
    {
        return remoteSource.setSessionFavorite(scheduleId,
                                               session.getServerId(),
                                               isFavorite);
    }

    /**
     * combineLatest emits nothing until both streams have emitted once, then emits on each later
     * emission of either. distinctUntilChanged on the count stops an unchanged count from
     * rebuilding the list.
     */
    @Override
    public Observable<List<ScheduleItem>> loadSessions()
    {
        return Observable.combineLatest(observeDays(),
                   observeLocationCount().distinctUntilChanged(),
                   FavoritesDataSource::toScheduleItems);
    }

    @Override
    public Analytics getFavoritesService()
    {
        return analytics;
    }

    /**
     * Consecutive equal filtered lists are dropped before grouping, so repeated database emissions
     * with the same content do not regroup.
     */
    private Observable<List<ScheduleDay>> observeDays()
    {
        return sessionDao.findSessionsByName(scheduleId, key)
                         .compose(TagFilter.forSessions(scheduleId, notificationDao))
                         .distinctUntilChanged()
                         .map(FavoritesDataSource::groupDays);
    }

    /**
     * Uses a second query, findSessionsByDay, and counts locations across the whole filtered
     * result.
     */
    private Observable<Integer> observeLocationCount()
    {
        return sessionDao.findSessionsByDay(scheduleId, key)
                         .compose(TagFilter.forSessions(scheduleId, notificationDao))
                         .map(FavoritesDataSource::countLocations);
    }

    private static List<ScheduleDay> groupDays(final List<?> widgets)
    {
        // The raw cast hands the wildcard list on as the element type groupByDay expects; each
        // element must in fact be of that type.
        return ScheduleDaysKt.groupByDay(CollectionEqualityKt.uncheckedCastList((List) widgets));
    }

    // Number of distinct locations among the sessions
    private static Integer countLocations(final List<?> sessionEntities)
    {
        // Distinctness relies on LocationEntity.equals through contains. For example, sessions at
        // [A, B] and [B, C] give a count of 3; an empty list gives 0.
        final List<LocationEntity> sessionLocations = new ArrayList<>();
        for (Object session : sessionEntities)
        {
            for (LocationEntity sessionLocation : ((Entity) session).getLocations())
            {
                if (!sessionLocations.contains(sessionLocation))
                {
                    sessionLocations.add(sessionLocation);
                }
            }
        }

        return sessionLocations.size();
    }

    /**
     * Days are flattened in order, with each day's items in order. Every entity is mapped in
     * SINGLE location mode with the shared count, and the result is cast to ScheduleItem.
     */
    private static List<ScheduleItem> toScheduleItems(final List<ScheduleDay> days,
                                                      final Integer locationCount)
    {
        final List<ScheduleItem> items = new ArrayList<>();
        for (ScheduleDay scheduleDay : days)
        {
            for (Entity entity : scheduleDay.getItems())
            {
                items.add((ScheduleItem) ScheduleItemMapper.mapItem(
                    entity, LocationMode.SINGLE, locationCount));
            }
        }

        return items;
    }
}
