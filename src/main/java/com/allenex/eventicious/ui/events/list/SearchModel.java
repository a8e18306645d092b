/*
 * Searches events for the search screen and publishes each step as a ListState through a
 * BehaviorSubject. An online search first syncs pinned results into the current-user store. It
 * then renames the stored events from the search items, replaces them in the database and merges
 * them with local range matches into a success state. Any failure along that chain falls back to a
 * local-only query, published as a partial state. Empty query text short-circuits to an empty
 * success, and cancel disposes every running search.
 */
package com.allenex.eventicious.ui.events.list;

import android.text.TextUtils;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.api.EventApi2;
import com.allenex.eventicious.api.model.event.EventSearchItem;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.EventInfoEntity;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.locale.LocaleService;
import com.allenex.eventicious.ui.events.list.EventsListTypes.ListSource;
import com.allenex.eventicious.ui.events.list.EventsListTypes.ListState;
import com.allenex.eventicious.ui.events.list.EventsListTypes.Query;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class SearchModel implements ListSource
{
    private static final long EVENT_GROUP = 4730L;

    private final LocaleService eventService;
    private final EventApi2 eventsApi;
    private final EventDao.EventInfoDao eventsDao;
    private final AuthComponent.AuthService authSession;
    private final AuthComponent.CurrentUserStore authStore;
    private final Analytics tracker;

    /**
     * Starts as idle with no query; as a BehaviorSubject it hands its latest state to each new
     * subscriber of results().
     */
    private final BehaviorSubject<ListState> resultsSubject
            = BehaviorSubject.createDefault(ListState.idle(null));

    private final CompositeDisposable disposables = new CompositeDisposable();

    SearchModel(LocaleService eventService, EventApi2 eventsApi, EventDao.EventInfoDao eventsDao,
                             AuthComponent.AuthService authSession, AuthComponent.CurrentUserStore authStore,
                             Analytics tracker)
    {
        this.eventService = eventService;
        this.eventsApi = eventsApi;
        this.eventsDao = eventsDao;
        this.authSession = authSession;
        this.authStore = authStore;
        this.tracker = tracker;
    }

    @Override
    public Observable<ListState> results() {
        return resultsSubject;
    }

    @Override
    public void search(Query query)
    {
        // TextUtils.isEmpty covers both null and empty text, and neither case makes a request.
        if (TextUtils.isEmpty(query.text)) {
            resultsSubject.onNext(ListState.success(Collections.emptyList(), query));
            return;
        }

        // The language is read once here, so the online search, the local merge and the fallback
        // all use the same language even if it changes meanwhile.
        final String language = eventService.getLanguage().getCode();

        // Each search adds its own subscription and earlier ones keep running, so overlapping
        // searches all publish into the subject until cancel clears them. The fallback catches
        // errors from every step above it, including the pinned sync and the database writes.
        disposables.add(
                eventsApi.searchEvents(EVENT_GROUP, language, query.text)
                     .doOnSubscribe(d -> publishResults(query, d)) // Start searching
                     .flatMap(this::loadPinnedSearch) // Sync pinned events
                     .flatMap(this::mergeOnlineResults) // Apply search titles to stored events
                     .doOnError(SearchModel::logSearchFailure) // Log failure
                     .flatMap(eventsDao::replaceEvents) // Save remote result if no errors
                     .flatMap(events -> searchOnline(language, query, events)) // Merge with local matches
                     .map(entries -> toSuccessState(query, entries)) // Publish result

                     .onErrorResumeNext(e -> searchLocalFallback(language, query, e)) // Fallback
                     .subscribe(resultsSubject::onNext));
    }

    @Override
    public void cancel() {
        // Disposes all running searches but keeps the subject and its last state.
        disposables.clear();
    }

    private void publishResults(Query query, Disposable d) {
        // Runs on subscription, so the searching state for this query is published before any
        // result for it.
        resultsSubject.onNext(ListState.searching(query));
    }

    private SingleSource<List<EventSearchItem>> loadPinnedSearch(List<EventSearchItem> searchItems) {
        // Passes the search items on unchanged once every pinned item is synced; a failed sync
        // fails the whole search and triggers the local fallback.
        return syncPinnedEvents(searchItems).toSingleDefault(searchItems);
    }

    private SingleSource<List<EventInfo>> mergeOnlineResults(List<EventSearchItem> searchItems) {
        // Looks up stored events by the codes of the search items, then renames them from those
        // items.
        return eventsDao.findEventsByIds(idsOf(searchItems))
                        .map(events -> withSearchTitles(searchItems, events));
    }

    private static List<EventInfo> withSearchTitles(List<EventSearchItem> searchItems, List<EventInfo> events) {
        return applySearchTitles(events, searchItems);
    }

    private SingleSource<List<EventEntry>> searchOnline(String language, Query query, List<EventInfo> onlineEvents) {
        return eventsDao.findEventsByRange(EVENT_GROUP, language, query.text)
                        .map(localEvents -> combineWithLocal(onlineEvents, localEvents)); // Merge with local matches
    }

    private static List<EventEntry> combineWithLocal(List<EventInfo> onlineEvents, List<EventInfo> localEvents) {
        // Swaps the argument order so local matches go in first and the online events, entered
        // second, win on duplicate codes.
        return combineEvents(localEvents, onlineEvents);
    }

    private SingleSource<ListState> searchLocalFallback(String language, Query query, Throwable e) {
        // Queries local matches for the same language and text; toPinnedEvents tags them all with
        // position 0, and the state is published as partial.
        return eventsDao.findEventsByRange(EVENT_GROUP, language, query.text)
                        .map(SearchModel::toPinnedEvents) // Wrap local results
                        .map(entries -> toPartialState(query, entries));
    }

    private static void logSearchFailure(Throwable e) {
        Logger2.warn("SearchModel", "Online search failed, fallback to local: %s", e.getMessage());
    }

    private static ListState toSuccessState(Query query, List<EventEntry> entries) {
        return ListState.success(entries, query);
    }

    private static ListState toPartialState(Query query, List<EventEntry> entries) {
        return ListState.partial(entries, query);
    }

    private static List<EventEntry> toPinnedEvents(List<EventInfo> localPinned) {
        return combineEvents(localPinned, Collections.<EventInfo>emptyList());
    }

    private static boolean isPinned(EventSearchItem searchEvent) {
        // Pinned items with a null title are skipped, so this path never writes a null title to
        // the store.
        return searchEvent.getStatus() == EventSearchItem.Status.PIN && searchEvent.getTitle() != null;
    }

    private static PinnedEvent toPinnedEvent(EventSearchItem searchEvent) {
        // A name that is not a decimal long throws NumberFormatException, which fails the sync and
        // sends the search to the local fallback.
        return new PinnedEvent(Long.parseLong(searchEvent.getName()),
                               searchEvent.getTitle());
    }

    private boolean isStale(PinnedEvent pinnedEvent) {
        // An item is stale when the store has no entry for the id or holds a different title; an
        // equal title skips the authorize call.
        return !authStore.hasCurrentUser(pinnedEvent.eventId)
               || !Objects.equals(pinnedEvent.title,
                                  authStore.getCurrentUser(pinnedEvent.eventId));
    }

    private CompletableSource persistPinned(PinnedEvent pinnedEvent) {
        // The store is written and the sync tracked only after authorize completes; if authorize
        // fails, neither happens and the error fails the search.
        return authSession.authorize(pinnedEvent.eventId, true)
                          .doOnComplete(() -> savePinned(pinnedEvent))
                          .doOnComplete(this::trackSyncEvent);
    }

    private void savePinned(PinnedEvent pinnedEvent) {
        authStore.setCurrentUser(pinnedEvent.eventId, pinnedEvent.title);
    }

    private void trackSyncEvent() {
        tracker.track(4, 4);
    }

    /**
     * Stores the pinned entries that are missing or changed in the store
     *
     * @param searchEvents A SearchEvent collection which may contain a pinned entries
     * @return The Completable
     */
    private Completable syncPinnedEvents(final List<EventSearchItem> searchEvents) {
        // flatMapCompletable runs the authorize calls for all stale pinned items concurrently and
        // completes when they all finish; with no pinned items it completes at once.
        return Observable.fromIterable(searchEvents)
                         .filter(SearchModel::isPinned)
                         .map(SearchModel::toPinnedEvent)
                         .filter(this::isStale)
                         .flatMapCompletable(this::persistPinned);
    }

    private static List<EventEntry> combineEvents(List<EventInfo> localEvents,
                                                  List<EventInfo> searchEvents) {
        // A map to remove duplicated entries retrieved from different sources
        final Map<String, EventEntry> entries = new HashMap<>(searchEvents.size());

        // Put all local entries first
        for (final EventInfo event : localEvents)
            entries.put(event.getCode(), new EventEntry(event, 0));

        // Put all the searched events
        for (final EventInfo event : searchEvents)
            entries.put(event.getCode(), new EventEntry(event, 1));

        // The result follows HashMap iteration order, not input order. For example, local A and B
        // with search B and C give A tagged 0 and B and C tagged 1, the search copy of B replacing
        // the local one.
        final List<EventEntry> listValues = new ArrayList<>(entries.size());
        listValues.addAll(entries.values());

        return listValues;
    }

    private static List<EventInfo> applySearchTitles(List<EventInfo> events,
                                                     List<EventSearchItem> searchEvents) {
        // Maps each search item's code to its name and writes that name onto the stored event with
        // the same code; an event whose code matches no search item gets a null name.
        final Map<String, String> titles = new HashMap<>();

        for (final EventSearchItem searchEvent : searchEvents)
            titles.put(searchEvent.getCode(), searchEvent.getName());

        for (final EventInfoEntity event : CollectionEqualityKt.<EventInfo, EventInfoEntity>castList(events))
            event.setName(titles.get(event.getCode()));

        return events;
    }

    private static Set<String> idsOf(Collection<EventSearchItem> searchEvents) {
        final Set<String> ids = new HashSet<>();

        for (final EventSearchItem searchEvent : searchEvents)
            ids.add(searchEvent.getCode());

        return ids;
    }

    /**
     * Id and title of a pinned search item, as compared with and written to the current-user
     * store.
     */
    private static final class PinnedEvent
    {
        final long eventId;
        final String title;

        private PinnedEvent(long eventId, String title) {
            this.eventId = eventId;
            this.title = title;
        }
    }
}
