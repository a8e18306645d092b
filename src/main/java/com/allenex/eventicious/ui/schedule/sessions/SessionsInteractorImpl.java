/*
 * Builds the sessions screen data from the database. Sessions and advertisements for one event and
 * key are each tag-filtered, then merged, sorted and mapped into sectioned schedule items, and the
 * result is emitted again whenever either source changes. The title comes from the track found for
 * the same event and key. Favorite changes go to the remote favorites source, and analytics are
 * recorded only after that call completes.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.support.annotation.NonNull;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.ScheduleEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.TagFilter;
import com.allenex.eventicious.services.favorites.FavoritesComponent.FavoritesRemoteSource;
import com.allenex.eventicious.ui.model.schedule.sections.SectionedItems;
import com.allenex.eventicious.ui.model.schedule.items.LocationMode;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.schedule.common.ScheduleItemMapper;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Интерактор сессий.
 */
final class SessionsInteractorImpl implements SessionsContract.SessionsInteractor {

    private final long eventId;
    /**
     * keyId scopes the sessions, the advertisements and the title, while keyValue is used only by
     * the session query.
     */
    private final long keyId;
    @NonNull
    private final String keyValue;
    @NonNull
    private final EventDao.SessionDao sessionQueries;
    @NonNull
    private final EventDao.NotificationDao tagQueries;
    @NonNull
    private final EventDao.AdvertisementDao advertisementQueries;
    @NonNull
    private final EventDao.TrackDao titleQueries;
    @NonNull
    private final FavoritesRemoteSource favoritesRepository;
    @NonNull
    private final Analytics analytics;

    /**
     * Конструктор интерактора сессий.
     */
    SessionsInteractorImpl(
            final long eventId,
            final long keyId,
            @NonNull String keyValue,
            @NonNull final EventDao.SessionDao sessionQueries,
            @NonNull final EventDao.NotificationDao tagQueries,
            @NonNull final EventDao.AdvertisementDao advertisementQueries,
            @NonNull final EventDao.TrackDao titleQueries,
            @NonNull final FavoritesRemoteSource favoritesRepository,
            @NonNull final Analytics analytics) {
        this.eventId = eventId;
        this.keyId = keyId;
        this.keyValue = keyValue;
        this.titleQueries = titleQueries;
        this.favoritesRepository = favoritesRepository;
        this.sessionQueries = sessionQueries;
        this.tagQueries = tagQueries;
        this.advertisementQueries = advertisementQueries;
        this.analytics = analytics;
    }

    @NonNull
    @Override
    public Observable<SectionedItems> getSessions() {
        // combineLatest emits nothing until both queries have emitted once. After that it
        // recomputes the whole list whenever either side emits; for example, a new advert list is
        // merged with the last session list.
        return Observable
                .combineLatest(
                        sessionQueries.findSessionsByRoom(eventId, keyValue, keyId)
                                .compose(TagFilter.forSessions(eventId, tagQueries)),
                        advertisementQueries.findAdvertisementsInEvent(eventId, keyId)
                                .compose(TagFilter.forAdvertisements(eventId, tagQueries)),
                        SessionsInteractorImpl::mergeLists
                )
                .map(SessionsInteractorImpl::sortSessions)
                .map(SessionsInteractorImpl::filterSingleLocation)
                .map(SectionedItems::new);
    }

    private static ArrayList mergeLists(@NonNull final List sessions, @NonNull final List advertisements) {
        // Sessions come first, then advertisements. The sort below is stable, so this order
        // settles ties between equal sort keys.
        final ArrayList itemList = new ArrayList(sessions.size() + advertisements.size());

        itemList.addAll(sessions);
        itemList.addAll(advertisements);
        return itemList;
    }

    /**
     * Сортирует сессии.
     */
    @NonNull
    private static List sortSessions(@NonNull final ArrayList sessions) {
        // Every element, session or advert, must be a ScheduleEntity or the casts fail. Items
        // compare by primary key, then by secondary key, with null keys first; for example, keys
        // (9, 2) sort before (10, 1), and (10, 1) sorts before (10, 2). A new list is returned.
        return CollectionsKt.sortedWith(sessions, kotlin.comparisons.ComparisonsKt.compareBy(new Function1[]{
                (Function1<ScheduleEntity, Comparable<?>>) ScheduleEntity::getPrimarySortKey,
                (Function1<ScheduleEntity, Comparable<?>>) ScheduleEntity::getSecondarySortKey}));
    }

    /**
     * Преобразует элементы в модели расписания с одиночным режимом локаций.
     */
    @NonNull
    private static List filterSingleLocation(@NonNull final List sessions) {
        // Maps the sorted entities to schedule items through ScheduleItemMapper in single-location
        // mode, and SectionedItems is then built from the result.
        return ScheduleItemMapper.mapItems(sessions, LocationMode.SINGLE, 1);
    }

    @NonNull
    @Override
    public Observable<String> getTitle() {
        // Each emission of the track query is mapped to the track's name.
        return titleQueries.findTrack(eventId, keyId)
                .map(LocationEntity::getName);
    }

    @NonNull
    @Override
    public Completable setFavorite(@NonNull final SessionItem item, final boolean favorite) {
        // Tracking sits in doOnComplete, so a failed request records nothing and each successful
        // change is logged once.
        return favoritesRepository.setSessionFavorite(item.getEventId(), item.getServerId(), favorite)
                .doOnComplete(() -> trackFavorite(favorite, item));
    }

    private void trackFavorite(final boolean favorite, @NonNull final SessionItem item) {
        // Both events carry the session title and the fromSchedule source label; they differ only
        // in added versus removed.
        if (favorite) {
            analytics.trackFavoriteAdded(item.getTitle(), "fromSchedule");
        } else {
            analytics.trackFavoriteRemoved(item.getTitle(), "fromSchedule");
        }
    }
}
