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
import io.reactivex.b.g;
import io.reactivex.b.m;
import io.reactivex.i;
import io.reactivex.internal.functions.Functions;
import io.reactivex.o;
import io.reactivex.w;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one ChatSession per event whose settings hold a chat component visible to the profile's
 * groups, and publishes the current sessions.
 */
public final class SessionManager implements ChatServices.SessionRegistry {

    private final Map<Long, ChatSession> activeSessions = new HashMap<>();

    private final com.jakewharton.rxrelay2.b_2<List<ChatServices.Session>> sessionsRelay = com.jakewharton.rxrelay2.b_2.a(Collections.emptyList());

    public SessionManager(EventController eventController,
            EventSettingsStorage settingsStorage,
            VenueDao venueDao,
            NotificationDao notificationDao,
            ChatDao chatDao,
            LocaleService localeService,
            StateStore stateStore,
            AppStateProvider appStateProvider) {
        final LocaleProvider localeProvider = new LocaleProvider(localeService, stateStore, venueDao);

        // Every app state change recomputes the eligible profiles and reconciles the sessions.
        appStateProvider.getState()
                .a(io.reactivex.f.a_2.b())
                .k((appState) -> roomsForState(eventController, notificationDao, localeProvider, settingsStorage, appState))
                .d((g<List>) (rooms) -> updateSessions(chatDao, stateStore, rooms));
    }

    private static o roomsForState(EventController eventController, NotificationDao notificationDao, LocaleProvider localeProvider, EventSettingsStorage settingsStorage, AppState appState) {
        // Only the foreground keeps sessions. Any other state maps to an empty list, which
        // disconnects every session in updateSessions.
        if (appState == AppState.FOREGROUND) {
            // The components value is discarded. It is combined in only so that a change in event
            // components triggers a recompute.
            return Observable
                .a(eventController.observeState()
                    .k(EventState::getComponents)
                    .j(), notificationDao.findAll()
                    .j(), (components, rooms) -> rooms)
                .a(io.reactivex.f.a_2.b())
                .l(rooms -> pairEvents(localeProvider, settingsStorage, rooms));
        } else {
            return Observable.b(Collections.emptyList());
        }
    }

    /**
     * For each profile, loads the event settings in its content locale and keeps profiles whose
     * event has a matching chat component.
     */
    private static w pairEvents(LocaleProvider localeProvider, EventSettingsStorage settingsStorage, List rooms) {
        return Observable
            .b(rooms)
            .e(Functions.a())
            .g(profile -> loadPair(localeProvider, settingsStorage, profile))
            .a((m<Pair>) pair -> hasChatComponent(pair))
            .h(pair -> eventOf(pair))
            .p();
    }

    private static w loadPair(LocaleProvider localeProvider, EventSettingsStorage settingsStorage, ProfileEntity profile) {
        final io.reactivex.s<String> localeSource = localeProvider.observeContentLocale(profile.getEventId());

        return localeSource
            .a(tag -> loadSettingsFor(settingsStorage, profile, tag))
            .e(EventSettings::getComponents)
            .e(list -> createPair(profile, list));
    }

    private static w loadSettingsFor(EventSettingsStorage settingsStorage, ProfileEntity profile, String tag) {
        return settingsStorage.loadSettings(profile.getEventId(), tag);
    }

    private static Pair createPair(ProfileEntity profile, List settings) {
        return new Pair(profile, settings);
    }

    /**
     * True if any ChatComponent's groups match the profile's group ids according to
     * TagFilter.matchesIds.
     */
    private static boolean hasChatComponent(Pair pair) {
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

    /**
     * Reconciles by event id. Sessions for ids in removeIds are disconnected and dropped, and ids
     * in addIds get a new connected session. Events already holding a session are left untouched,
     * even if their room id changed.
     */
    private void updateSessions(ChatDao chatDao, StateStore stateStore, List events) {
        synchronized (this.activeSessions) {
            final List eventIds = kotlin.collections.k.c(events, ProfileEntity::getEventId);
            final Set currentIds = this.activeSessions.keySet();

            final Collection removeIds = kotlin.collections.k.d(currentIds, eventIds);
            final Collection addIds = kotlin.collections.k.d(eventIds, currentIds);

            for (final Long eventId : (Collection<Long>)removeIds) {
                // Disconnect before removing, so no session leaves the map while still connected.
                this.activeSessions.get(eventId).disconnect();

                this.activeSessions.remove(eventId);
            }

            for (final Long eventId : (Collection<Long>)addIds) {
                final ProfileEntity rooms = kotlin.collections.k.a((Iterable) events, (profile) -> matchesEvent(eventId, profile));

                // Without a matching profile, no session is created for that id.
                if (rooms != null) {
                    final ChatConfig config = new ChatConfig(String.format(Locale.US, "%s://%s", new Object[]{"https", "messaging.example"}), eventId, rooms.getRoomId());
                    final ChatSession session = new ChatSession(config, chatDao, stateStore);
                    this.activeSessions.put(eventId, session);
                    // Registered in the map before connect runs.
                    session.connect();
                }
            }

            // Publishes a copy, so later map changes never alter a list subscribers already hold.
            this.sessionsRelay.accept(new ArrayList<>(this.activeSessions.values()));
        }
    }

    private static Boolean matchesEvent(Long eventId, ProfileEntity profile) {

        // eventId is unboxed for this comparison, so values are compared, not references.
        return profile.getEventId() == eventId;
    }

    private ChatServices.Session sessionById(long eventId) {
        return activeSessions.get(eventId);
    }

    @Override
    public i<ChatServices.Session> findSession(long eventId) {
        return i.a(() -> sessionById(eventId));
    }

    @Override
    public Observable<List<ChatServices.Session>> sessionsFlow() {
        return sessionsRelay;
    }

}
