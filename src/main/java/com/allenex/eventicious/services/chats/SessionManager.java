/*
 * Keeps one running ChatSession per event whose settings give the user a chat, and publishes the
 * current set of sessions. App state drives everything: in the foreground, each change to event
 * components or to the notification profiles re-resolves which profiles have a chat component in
 * their settings; in the background the list is empty. updateSessions then compares that list with
 * the running sessions, stops the ones no longer listed, starts new ones and pushes a snapshot to
 * sessionsFlow. The session map is shared with lookups and guarded by its own monitor.
 */
package com.allenex.eventicious.services.chats;

import android.util.Pair;

import com.allenex.eventicious.api.model.event.ChatComponent;
import com.allenex.eventicious.api.model.event.EventComponent;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.db.EventDao.ChatDao;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.db.EventDao.VenueDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.services.app.AppApi.AppStateProvider;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.event.EventContracts.EventSettingsStorage;
import com.allenex.eventicious.services.event.EventContracts.EventState;
import com.allenex.eventicious.services.event.TagFilter;
import com.allenex.eventicious.services.locale.LocaleProvider;
import com.allenex.eventicious.services.locale.LocaleService;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Maybe;
import io.reactivex.internal.functions.Functions;
import io.reactivex.ObservableSource;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SessionManager implements ChatServices.SessionRegistry {

    /**
     * Keyed by event id; every read and write synchronizes on this map.
     */
    private final Map<Long, ChatSession> activeSessions = new HashMap<>();

    /**
     * Starts with an empty list so a subscriber to sessionsFlow gets a value at once, then each
     * later snapshot.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<List<ChatServices.Session>> sessionsRelay = com.jakewharton.rxrelay2.BehaviorRelay.createDefault(Collections.emptyList());

    public SessionManager(EventController eventController,
            EventSettingsStorage settingsStorage,
            VenueDao venueDao,
            NotificationDao notificationDao,
            ChatDao chatDao,
            LocaleService localeService,
            StateStore stateStore,
            AppStateProvider appStateProvider) {
        // A single LocaleProvider serves the settings lookups for every profile.
        final LocaleProvider localeProvider = new LocaleProvider(localeService, stateStore, venueDao);

        // switchMap abandons the lookups for the previous app state whenever the state changes, so
        // stale results cannot reach updateSessions.
        appStateProvider.getState()
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .switchMap((appState) -> roomsForState(eventController, notificationDao, localeProvider, settingsStorage, appState))
                .subscribe((Consumer<List>) (rooms) -> updateSessions(chatDao, stateStore, rooms));
    }

    private static ObservableSource roomsForState(EventController eventController, NotificationDao notificationDao, LocaleProvider localeProvider, EventSettingsStorage settingsStorage, AppState appState) {
        if (appState == AppState.FOREGROUND) {
            // combineLatest waits until both sources have emitted once; the component value only
            // acts as a trigger and is discarded, while the profile list is passed on.
            // switchMapSingle cancels an unfinished resolution when new input arrives.
            return Observable
                .combineLatest(eventController.observeState()
                    .switchMap(EventState::getComponents)
                    .distinctUntilChanged(), notificationDao.findAll()
                    .distinctUntilChanged(), (components, rooms) -> rooms)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .switchMapSingle(rooms -> pairEvents(localeProvider, settingsStorage, rooms));
        } else {
            // An empty list makes updateSessions stop and remove every running session.
            return Observable.just(Collections.emptyList());
        }
    }

    private static SingleSource pairEvents(LocaleProvider localeProvider, EventSettingsStorage settingsStorage, List<ProfileEntity> rooms) {
        // Splits the profile list and loads each profile's settings; onErrorComplete drops a
        // profile whose locale or settings load fails instead of failing the whole list, and
        // toList gathers the survivors into one Single.
        return Observable
            .just(rooms)
            .flatMapIterable(Functions.identity())
            .flatMapMaybe(profile -> Maybe.fromSingle(loadPair(localeProvider, settingsStorage, profile)).onErrorComplete())
            .filter((Predicate<Pair>) pair -> hasChatComponent(pair))
            .map(pair -> eventOf(pair))
            .toList();
    }

    private static SingleSource<Pair> loadPair(LocaleProvider localeProvider, EventSettingsStorage settingsStorage, ProfileEntity profile) {
        // The content locale tag picks which language version of the event settings gets loaded.
        final io.reactivex.Single<String> localeSource = localeProvider.observeContentLocale(profile.getEventId());

        return localeSource
            .flatMap(tag -> loadSettingsFor(settingsStorage, profile, tag))
            .map(EventSettings::getComponents)
            .map(list -> createPair(profile, list));
    }

    private static SingleSource<EventSettings> loadSettingsFor(EventSettingsStorage settingsStorage, ProfileEntity profile, String tag) {
        return settingsStorage.loadSettings(profile.getEventId(), tag);
    }

    private static Pair createPair(ProfileEntity profile, List settings) {
        return new Pair(profile, settings);
    }

    private static boolean hasChatComponent(Pair pair) {
        // True when any component is a ChatComponent whose groups match the profile's group ids;
        // an empty component list gives false.
        for (EventComponent key : (List<EventComponent>) pair.second) {
            if (key instanceof ChatComponent && TagFilter.matchesIds(((ProfileEntity) pair.first).getGroupIds(), key.getGroups())) {
                return true;
            }
        }

        return false;
    }

    private static ProfileEntity eventOf(Pair pair) {
        return (ProfileEntity) pair.first;
    }

    private void updateSessions(ChatDao chatDao, StateStore stateStore, List events) {
        synchronized (this.activeSessions) {
            // Both differences are computed before either loop runs, because currentIds is a live
            // view of the map that the loops change. Example: running events {1, 2} and new list
            // {2, 3} give removeIds {1} and addIds {3}; event 2 keeps its session even if its room
            // id changed.
            final List eventIds = kotlin.collections.CollectionsKt.map(events, ProfileEntity::getEventId);
            final Set currentIds = this.activeSessions.keySet();

            final Collection removeIds = kotlin.collections.CollectionsKt.minus(currentIds, eventIds);
            final Collection addIds = kotlin.collections.CollectionsKt.minus(eventIds, currentIds);

            for (final Long eventId : (Collection<Long>)removeIds) {
                // The session is stopped before it leaves the map.
                this.activeSessions.get(eventId).stop();

                this.activeSessions.remove(eventId);
            }

            for (final Long eventId : (Collection<Long>)addIds) {
                // If several profiles share the event id, the first one in the list supplies the
                // room id.
                final ProfileEntity rooms = kotlin.collections.CollectionsKt.firstOrNull((Iterable<ProfileEntity>) events, (profile) -> matchesEvent(eventId, profile));

                if (rooms != null) {
                    // Each session config pairs a fixed https endpoint with the event id and the
                    // profile's room id.
                    final ChatConfig config = new ChatConfig(String.format(Locale.US, "%s://%s", new Object[]{"https", "messaging.example"}), eventId, rooms.getRoomId());
                    final ChatSession session = new ChatSession(config, chatDao, stateStore);
                    this.activeSessions.put(eventId, session);
                    session.start();
                }
            }

            // Publishes a fresh list of the map's values, so later map changes do not show up in a
            // snapshot already emitted.
            this.sessionsRelay.accept(new ArrayList<>(this.activeSessions.values()));
        }
    }

    private static Boolean matchesEvent(Long eventId, ProfileEntity profile) {

        return profile.getEventId() == eventId;
    }

    private ChatServices.Session sessionById(long eventId) {
        synchronized (this.activeSessions) {
            // Gives null for an unknown event id, which findSession turns into an empty Maybe.
            return activeSessions.get(eventId);
        }
    }

    @Override
    public Maybe<ChatServices.Session> findSession(long eventId) {
        // The lookup runs at subscription, not when the Maybe is built, so it sees sessions
        // started in between.
        return Maybe.fromCallable(() -> sessionById(eventId));
    }

    @Override
    public Observable<List<ChatServices.Session>> sessionsFlow() {
        return sessionsRelay;
    }

}
