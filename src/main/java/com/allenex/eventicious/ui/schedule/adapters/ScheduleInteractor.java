/*
 * Builds the schedule screen's data as reactive streams. Sessions and advertisements from the DAOs
 * are merged and grouped by day into daysRelay, then turned into day tabs, location tabs and the
 * item list for the selected day and location. The selection lives in the selectedDate and
 * selectedLocationId relays, is mirrored into SchedulePreferences, and is restored from there
 * whenever the app state is not BACKGROUND. subscribe() feeds daysRelay, locationModeRelay and
 * filterActiveRelay, so the getters only emit once it has run; unsubscribe() stops those feeds,
 * but the relays keep their last values. filterActiveRelay switches the session source to tag ids,
 * and its turning from true to false resets the saved selection.
 */
package com.allenex.eventicious.ui.schedule.adapters;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.Location;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.Tag2;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ScheduleItemProvider;
import com.allenex.eventicious.services.event.TagFilter;
import com.allenex.eventicious.services.favorites.FavoritesComponent;
import com.allenex.eventicious.ui.model.schedule.items.DayItem;
import com.allenex.eventicious.ui.model.schedule.items.LocationItem;
import com.allenex.eventicious.ui.model.schedule.items.LocationMode;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.model.schedule.mapping.LocationMapper;
import com.allenex.eventicious.ui.schedule.ScheduleContract;
import com.allenex.eventicious.ui.schedule.common.ScheduleDay;
import com.allenex.eventicious.ui.schedule.common.ScheduleDaysKt;
import com.allenex.eventicious.ui.schedule.common.ScheduleItemMapper;
import com.allenex.eventicious.utils.DateUtils2;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import ooo.shpyu.R;

public final class ScheduleInteractor implements ScheduleContract.SessionsContract.SessionsDataSource {
    /**
     * Source of advertisements, both for the merged day lists in combineSessions and for the
     * totals in countSessions.
     */
    private final EventDao.AdvertisementDao scheduleRepository;
    /**
     * Gives all event sessions for eventTag when the filter is off, or only the sessions with
     * given ids when it is on.
     */
    private final EventDao.SessionDao sessionRepository;
    /**
     * Only handed to TagFilter for both sessions and advertisements.
     */
    private final EventDao.NotificationDao userRepository;
    /**
     * observeTags(eventId) supplies the ids for the filtered session query and is also one input
     * to filterActiveRelay.
     */
    private final EventDao.SpeakerDao tagRepository;
    /**
     * Only its location count is read: it is passed to the item mapper and decides whether the
     * location filter is visible.
     */
    private final EventDao.TrackDao locationRepository;

    /**
     * Its components set locationModeRelay and, together with the tags, filterActiveRelay.
     */
    private final EventContracts.EventController eventController;
    private final FavoritesComponent.FavoritesRemoteSource favoritesManager;

    private final AppApi.AppStateProvider appStateProvider;

    private final Analytics analytics;
    private final Resources resources;
    /**
     * Persists the selected date and location so that onAppStateChanged can restore them.
     */
    private final SchedulePreferences selectionStorage;

    private final long eventId;
    /**
     * Passed to both session queries to narrow their results.
     */
    protected final String eventTag;

    // -1 means that nothing is selected yet
    private final BehaviorRelay<Date> selectedDate = BehaviorRelay.createDefault(new Date(-1L));

    // -1 means that nothing is selected yet, -2 stands for all locations
    private final BehaviorRelay<Long> selectedLocationId = BehaviorRelay.createDefault(-1L);

    /**
     * Number of day items from the last createDayItems run; isDayFilterVisible waits on it.
     */
    private final BehaviorRelay<Integer> itemCountRelay = BehaviorRelay.create();

    /**
     * Days grouped from sessions plus advertisements; the day, location and session streams all
     * derive from it.
     */
    private final BehaviorRelay<List<ScheduleDay>> daysRelay = BehaviorRelay.create();
    /**
     * SINGLE gives no location tabs and shows every item of the day; only HALLS allows the
     * location filter to be visible.
     */
    private final BehaviorRelay<LocationMode> locationModeRelay = BehaviorRelay.create();
    /**
     * True when a schedule component has the floor plan enabled and at least one tag exists; it
     * switches the session source and turns off filtering by location.
     */
    private final BehaviorRelay<Boolean> filterActiveRelay = BehaviorRelay.create();

    /**
     * clear() rather than dispose() is used in unsubscribe(), so a later subscribe() can add to it
     * again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    ScheduleInteractor(long eventId, String eventTag,
                       EventDao.AdvertisementDao scheduleRepository,
                       EventDao.SessionDao sessionRepository,
                       EventDao.NotificationDao userRepository,
                       EventDao.SpeakerDao tagRepository,
                       EventDao.TrackDao locationRepository,
                       EventContracts.EventController eventController,
                       FavoritesComponent.FavoritesRemoteSource favoritesManager,
                       AppApi.AppStateProvider appStateProvider,
                       Analytics analytics,
                       Resources resources,
                       SchedulePreferences selectionStorage
    ) {
        this.eventId = eventId;
        this.eventTag = eventTag;
        this.scheduleRepository = scheduleRepository;
        this.sessionRepository = sessionRepository;
        this.userRepository = userRepository;
        this.tagRepository = tagRepository;
        this.locationRepository = locationRepository;
        this.eventController = eventController;
        this.favoritesManager = favoritesManager;
        this.appStateProvider = appStateProvider;
        this.analytics = analytics;
        this.resources = resources;
        this.selectionStorage = selectionStorage;
    }

    /**
     * Each call adds a new set of feeds, so it should run once per attach and be paired with
     * unsubscribe().
     */
    @Override
    public void subscribe() {
        disposables.add(
                appStateProvider.getState().subscribe(this::onAppStateChanged));

        disposables.add(
                combineSessions()
                        .map(ScheduleDaysKt::groupByDay)
                        .subscribeOn(Schedulers.io())
                        .subscribe(daysRelay)
        );

        // Every ScheduleItemProvider component in each event state pushes its mode; with several
        // providers, the one emitted last is what the relay holds.
        disposables.add(
                eventController.observeState()
                        .switchMap(EventContracts.EventState::getComponents)
                        .flatMapIterable(Functions.identity())
                        .filter(ScheduleInteractor::isSessionEvent)
                        .map(ScheduleInteractor::extractLocationMode)
                        .subscribeOn(Schedulers.io())
                        .subscribe(locationModeRelay)
        );

        // The flag of each provider is paired with the latest tag list. Example: flag true with 0
        // tags gives false, and flag true with 2 tags gives true.
        disposables.add(
                Observable
                        .combineLatest(
                                eventController.observeState()
                                        .switchMap(EventContracts.EventState::getComponents)
                                        .flatMapIterable(Functions.identity())
                                        .filter(ScheduleInteractor::isSessionEntry)
                                        .map(ScheduleInteractor::isFloorPlanItem),
                                tagRepository.observeTags(eventId),
                                ScheduleInteractor::hasVisibleSessions)
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.io())
                        .subscribe(filterActiveRelay)
        );
        // The comparer runs on each consecutive pair only for onFilterChanged's reset; the values
        // that pass are ignored by the empty subscribe().
        disposables.add(
                filterActiveRelay.distinctUntilChanged(this::onFilterChanged)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
    }

    private static boolean isSessionEvent(BaseComponentHandler component) {
        return component instanceof ScheduleItemProvider;
    }

    /**
     * The HALLS fallback covers other components, which isSessionEvent already removes upstream.
     */
    private static LocationMode extractLocationMode(BaseComponentHandler component) {
        if (component instanceof ScheduleItemProvider) {
            return ((ScheduleItemProvider) component).getLocationMode();
        }

        return LocationMode.HALLS;
    }

    private static boolean isSessionEntry(BaseComponentHandler component) {
        return component instanceof ScheduleItemProvider;
    }

    private static Boolean isFloorPlanItem(BaseComponentHandler component) {
        return component instanceof ScheduleItemProvider && ((ScheduleItemProvider) component).isFloorPlanEnabled();
    }

    /**
     * Example: enabled true with a 3-element list gives true; enabled false or an empty list gives
     * false.
     */
    private static Boolean hasVisibleSessions(Boolean enabled, List list) {
        return enabled && list.size() > 0;
    }

    /**
     * The reset runs only when the value goes from true to false. Re-emitting the current days
     * makes getDays and getLocations pick a default day and location again from the -1
     * placeholders.
     */
    private Boolean onFilterChanged(Boolean previous, Boolean current) {
        if (previous && !current) {
            selectionStorage.clear();
            selectedDate.accept(new Date(-1L));
            selectedLocationId.accept(-1L);

            if (daysRelay.hasValue()) {
                daysRelay.accept(daysRelay.getValue());
            }
        }

        // Used as the comparer's answer; the empty subscriber does not care what passes.
        return current;
    }

    @Override
    public void unsubscribe() {
        disposables.clear();
    }

    @Override
    public Observable<List<DayItem>> getDays() {
        // The default day is picked as a side effect, each selectedDate change rebuilds the items,
        // and short lists are delayed.
        return daysRelay
                .map(this::selectDefaultDay)
                .switchMap(this::toDayItems)
                .switchMap(ScheduleInteractor::delayIfSingleDay);
    }

    private ObservableSource<ArrayList<DayItem>> toDayItems(List<ScheduleDay> list) {
        // hasDayGap is computed once per day list, and only date changes rebuild the items for
        // that same list.
        return Observable.combineLatest(
                selectedDate.distinctUntilChanged(),
                Observable.just(ScheduleDaysKt.hasDayGap(list)),
                (date, hasGap) -> createDayItems(list, date, hasGap));
    }

    private ArrayList<DayItem> createDayItems(List<ScheduleDay> list, Date date, Boolean hasGap) {
        // Compared against list.size(), which counts every day, even the empty ones skipped below;
        // 3 or more days sets the flag on each item.
        final int itemCount = 3;

        final ArrayList<DayItem> result = new ArrayList<>(list.size());

        for (final ScheduleDay day: list) {
            // Days with no items get no tab, so result can be shorter than list.
            if (day.getItems().isEmpty()) {
                continue;
            }

            result.add(new DayItem(day.getDate(),
                    day.getDate().equals(date),
                    list.size() >= itemCount,
                    hasGap));
        }

        // Side effect: isDayFilterVisible only emits after getDays has produced items at least
        // once.
        itemCountRelay.accept(result.size());

        return result;
    }

    private static ObservableSource<ArrayList<DayItem>> delayIfSingleDay(ArrayList<DayItem> list) {
        // Zero or one day is emitted 300 ms late; two or more pass at once.
        if (list.size() < 2) {
            return Observable
                    .just(list)
                    .delay(300L, TimeUnit.MILLISECONDS);
        } else {
            return Observable.just(list);
        }
    }

    @Override
    public Observable<List<LocationItem>> getLocations() {
        // Locations come from the selected day, or from the first day when no day matches. The
        // default location is set as a side effect, and the items rebuild on a change of location
        // id or mode.
        return Observable
                .combineLatest(daysRelay,
                        selectedDate.distinctUntilChanged(),
                        this::findSelectedDay)
                .map(this::collectLocations)
                .map(this::selectDefaultLocation)
                .switchMap(this::createLocationItems)
                .switchMap(ScheduleInteractor::delayIfEmptyLocations);
    }

    private ObservableSource<ArrayList<LocationItem>> createLocationItems(List<LocationEntity> list) {
        return Observable.combineLatest(
                selectedLocationId.distinctUntilChanged(),
                locationModeRelay.distinctUntilChanged(),
                (locationId, mode) -> createLocationItemList(list, locationId, mode));
    }

    private ArrayList<LocationItem> createLocationItemList(List<LocationEntity> list, Long locationId, LocationMode mode) {
        if (mode == LocationMode.SINGLE) {
            return new ArrayList<>();

        } else {
            final ArrayList<LocationItem> locationItems = new ArrayList<>(list.size());

            // With several locations, a leading "all locations" entry with id -2 is added,
            // selected when the current id is -2.
            if (list.size() > 1) {
                final Location dummy = new Location();
                dummy.setId(-2L);
                dummy.setTitle(resources.getString(R.string.schedule_all_locations));

                locationItems.add(LocationMapper.fromLocation(dummy, locationId == -2L));
            }

            for (final LocationEntity location: list) {
                // Each real location is marked selected when its id equals the current selection.
                final LocationItem item = LocationMapper.toLocationItem(location, location.getId() == locationId);
                locationItems.add(item);
            }

            return locationItems;
        }
    }

    private static ObservableSource<ArrayList<LocationItem>> delayIfEmptyLocations(ArrayList<LocationItem> list) {
        // An empty list, as in SINGLE mode, is emitted 300 ms late.
        if (list.isEmpty()) {
            return Observable
                    .just(list)
                    .delay(300L, TimeUnit.MILLISECONDS);
        } else {
            return Observable.just(list);
        }
    }

    @Override
    public Observable<List<ScheduleItem>> getSessions() {
        // Recomputes when any of the six inputs changes; the location count goes on to the item
        // mapper.
        return Observable.combineLatest(daysRelay,
                selectedDate.distinctUntilChanged(),
                selectedLocationId.distinctUntilChanged(),
                locationModeRelay.distinctUntilChanged(),
                locationRepository.observeCount(eventId).distinctUntilChanged(),
                filterActiveRelay,
                (list, date, locationId, mode, integer, filterActive) -> createSessionItems(list, date, locationId, mode, integer, filterActive))
                .switchMap(ScheduleInteractor::delayIfEmptySessions);
    }

    private List<ScheduleItem> createSessionItems(List<ScheduleDay> list, Date date, Long locationId, LocationMode mode,
                                                  Integer integer, Boolean filterActive) {
        // Dates that match no day, the -1 placeholder among them, fall back to the first day.
        final ScheduleDay day = findSelectedDay(list, date);

        // Narrows to one location only outside SINGLE mode, with a real location id and the filter
        // off. Example: HALLS, id 5, filter off keeps only entities that list location 5.
        if (mode != LocationMode.SINGLE && locationId != -2L && !filterActive) {
            final List<ScheduleItem> items = new ArrayList<>();

            for (final Entity entity : day.getItems()) {
                for (final LocationEntity location : entity.getLocations()) {
                    if (location.getId() == locationId) {
                        final ScheduleItem item = ScheduleItemMapper.mapItem(entity, mode, integer);
                        items.add(item);
                        // An entity that lists the same location twice is still added once.
                        break;
                    }
                }
            }

            return items;

        } else {
            // All items of the day are mapped as SINGLE, whatever the actual mode.
            return ScheduleItemMapper.mapItems(day.getItems(), LocationMode.SINGLE, integer);
        }
    }

    private static ObservableSource<List<ScheduleItem>> delayIfEmptySessions(List<ScheduleItem> list) {
        if (list.isEmpty()) {
            return Observable
                    .just(list)
                    .delay(300L, TimeUnit.MILLISECONDS);
        } else {
            return Observable.just(list);
        }
    }

    @Override
    public Observable<Boolean> isLocationFilterVisible() {
        return Observable.combineLatest(locationModeRelay,
                locationRepository.observeCount(eventId),
                filterActiveRelay,
                (mode, integer, filterActive) -> computeLocationFilterVisible(mode, integer, filterActive))
                .distinctUntilChanged();
    }

    private static Boolean computeLocationFilterVisible(LocationMode mode, Integer integer, Boolean filterActive) {
        // Example: filter off, HALLS, 2 locations gives true; 1 location or an active filter gives
        // false.
        return !filterActive && mode == LocationMode.HALLS && integer > 1;
    }

    @Override
    public Observable<Boolean> isDayFilterVisible() {
        return Observable.combineLatest(itemCountRelay,
                countSessions(),
                filterActiveRelay,
                (itemCount, sessionCount, filterActive) -> computeDayFilterVisible(itemCount, sessionCount, filterActive));
    }

    private static Boolean computeDayFilterVisible(Integer itemCount, Integer sessionCount, Boolean filterActive) {
        // Counts all sessions and advertisements, without tags. Example: 5 items on 1 day with the
        // filter off gives hidden; with the filter on, shown.
        return sessionCount > 1 && (itemCount > 1 || filterActive);
    }

    @Override
    public Completable toggleFavorite(SessionItem sessionToToggle, boolean newFavoriteState) {
        return favoritesManager.setSessionFavorite(sessionToToggle.getEventId(), sessionToToggle.getServerId(), newFavoriteState);
    }

    @Override
    public void selectDate(Date date) {
        // The relay and storage are written together, so a later restore gives back the same date.
        selectedDate.accept(date);
        selectionStorage.saveDate(date);
    }

    @Override
    public void selectLocation(long locationId) {
        selectedLocationId.accept(locationId);
        selectionStorage.saveLocationId(locationId);
    }

    @Override
    public Analytics getAnalytics() {
        return analytics;
    }

    @SuppressLint("CheckResult")
    private void onAppStateChanged(AppState newState) {
        // BACKGROUND changes are ignored; any other state reloads the stored selection, and -1 in
        // storage means nothing was saved.
        if (newState.equals(AppState.BACKGROUND)) {
            return;
        }

        final long currentDay = selectionStorage.getDateMillis();
        if (currentDay != -1) {
            selectedDate.accept(new Date(currentDay));
        }

        final long locationId = selectionStorage.getLocationId();
        if (locationId != -1) {
            selectedLocationId.accept(locationId);
        }
    }


    private Observable<List<Session>> getSessionsStream() {
        // The source is switched on each filter change, and the result of either source passes
        // through TagFilter.
        return filterActiveRelay.switchMap(this::loadSessionsFor)
                .compose(TagFilter.forSessions(eventId, userRepository));
    }

    private ObservableSource<List<Session>> loadSessionsFor(Boolean filterActive) {
        if (filterActive) {
            // In filtered mode, empty tag lists are dropped and each non-empty list reloads the
            // sessions whose ids are the tags' ids.
            return tagRepository.observeTags(eventId)
                    .filter(ScheduleInteractor::hasItems)
                    .switchMap(this::loadSessionsOfIds);
        } else {
            return sessionRepository.observeSessions(eventId, eventTag);
        }
    }

    private static boolean hasItems(List list) {
        return !list.isEmpty();
    }

    private ObservableSource<List<Session>> loadSessionsOfIds(List list) {
        return sessionRepository.observeSessionsWithIds(eventId, eventTag, CollectionsKt.map(list, Tag2::getId));
    }

    private Observable<List<Entity>> combineSessions() {
        // Emits only after both sources have emitted; a later change in either rebuilds the merged
        // list.
        return Observable.combineLatest(getSessionsStream(),
                scheduleRepository.observeAdvertisements(eventId).compose(TagFilter.forAdvertisements(eventId, userRepository)),
                (list, list1) -> concatSessions(list, list1));
    }

    private static List concatSessions(List list, List list1) {
        // Sessions first, then advertisements, in that order.
        final List<Entity> result = new ArrayList<>(list.size() + list1.size());
        result.addAll(list);
        result.addAll(list1);
        return result;
    }

    /**
     * Linear search by exact Date equality; unmatched dates give the first day, so an empty list
     * makes get(0) throw.
     */
    private ScheduleDay findSelectedDay(final List<ScheduleDay> days, final Date date) {
        for (final ScheduleDay day : days) {
            if (day.getDate().equals(date)) {
                return day;
            }
        }

        return days.get(0);
    }

    /**
     * Distinct locations by equals, in first-seen order across the day's items, then stable-sorted
     * by sortOrder.
     */
    private List<LocationEntity> collectLocations(ScheduleDay day) {
        final List<LocationEntity> locations = new ArrayList<>();

        for (final Entity item : day.getItems()) {
            for (final LocationEntity location : item.getLocations()) {
                if (!locations.contains(location)) {
                    locations.add(location);
                }
            }
        }

        Collections.sort(
                locations,
                (first, second) -> compareLocationsByOrder(first, second));

        return locations;
    }

    private static int compareLocationsByOrder(LocationEntity first, LocationEntity second) {
        // Ascending by sortOrder cast to int; e.g. 3 against 7 gives -4, so 3 sorts first.
        return (int) first.getSortOrder() - (int) second.getSortOrder();
    }

    private List<ScheduleDay> selectDefaultDay(final List<ScheduleDay> days) {
        if (days.isEmpty()) {
            return days;
        }

        // dates is complete only when no day matches and the loop does not break, which is the
        // only case where it is read.
        boolean shouldSelectDefaultDay = true;
        final List<Date> dates = new ArrayList<>(days.size());
        for (final ScheduleDay day: days) {
            if (day.getDate().equals(selectedDate.getValue())) {
                shouldSelectDefaultDay = false;
                break;
            }

            dates.add(day.getDate());
        }

        if (shouldSelectDefaultDay) {
            final Date defaultDay = DateUtils2.findCurrent(dates);
            // Falls back to the first day when findCurrent returns null; selectDate also persists
            // the choice and re-emits it for toDayItems.
            selectDate(defaultDay == null ? dates.get(0) : defaultDay);
        }

        return days;
    }

    private List<LocationEntity> selectDefaultLocation(final List<LocationEntity> locations) {
        if (locations.isEmpty()) {
            return locations;
        }

        // With several locations, -2 is kept and -1 becomes -2. Otherwise the current id is kept
        // if present, or else -2 or the only location's id is chosen. Example: ids [4] with -2
        // selected gives 4.
        if (locations.size() > 1 && selectedLocationId.getValue() == -2L) {
            return locations;

        } else if (locations.size() > 1 && selectedLocationId.getValue() == -1L) {
            selectLocation(-2L);
            return locations;

        } else {
            boolean notFound = true;

            for (final LocationEntity location: locations) {
                if (location.getId() == selectedLocationId.getValue()) {
                    notFound = false;
                    break;
                }
            }


            if (notFound) {
                if (locations.size() > 1) {
                    selectLocation(-2L);
                } else {
                    selectLocation(locations.get(0).getId());
                }
            }
        }

        return locations;
    }

    private Observable<Integer> countSessions() {
        // Totals all event sessions and advertisements, without tags or the filter.
        return Observable.combineLatest(sessionRepository.observeAllSessions(eventId),
                scheduleRepository.observeAllAdvertisements(eventId),
                (sessions, advertisements) -> countCommonSessions(sessions, advertisements));
    }

    private static Integer countCommonSessions(List sessions, List advertisements) {
        return CollectionsKt.plus((Iterable) sessions, (Iterable) advertisements).size();
    }
}
