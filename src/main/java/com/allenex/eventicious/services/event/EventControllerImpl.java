package com.allenex.eventicious.services.event;

import android.content.Context;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.eventloader.EventContentManager;
import com.allenex.eventicious.services.eventloader.FontResolver;
import com.allenex.eventicious.services.locale.LocaleService;
import com.allenex.eventicious.ui.events.details.EventKey;
import com.allenex.eventicious.ui.events.list.EventsScreen;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;

import java.util.Objects;

/**
 * <pre>
 * Entry point to event selection process.
 *
 * The class provides ability to:
 *
 * <ul>
 * <li>observe the current state of a selected event.
 * <li>schedule the event for selection and execute that logic
 * <li>clear current selection
 * </ul>
 *
 * </pre>
 */

final class EventControllerImpl implements EventContracts.EventController {

    private final AuthComponent.AuthService authChecker;

    // Snapshot of the currently selected event
    private final BehaviorRelay<EventModel> state;
    private final Context context;
    private final EventContracts.EventSettingsStorage settingsStorage;
    private final EventContentManager eventsService;
    private final StoreProvider database;
    private final LocaleService componentStore;
    private final StateStore preferences;
    private final AppApi.AppStateProvider appState;

    EventControllerImpl(
        final Context context,
        final EventContracts.EventSettingsStorage settingsStorage,
        final EventContentManager eventsService,
        final StoreProvider database,
        final LocaleService componentStore,
        final StateStore preferences,
        final AppApi.AppStateProvider appState,
        final AuthComponent.AuthService authChecker
    ) {

        this.context = context;
        this.settingsStorage = settingsStorage;
        this.eventsService = eventsService;
        this.database = database;
        this.componentStore = componentStore;
        this.preferences = preferences;
        this.appState = appState;
        this.authChecker = authChecker;
        // The relay starts with a placeholder model of id -1, so it always holds a value and -1
        // means nothing is selected.
        state = BehaviorRelay.createDefault(
            new EventModel(context, settingsStorage, database, eventsService, preferences, componentStore, appState, authChecker, -1L)
        );
    }

    @Override
    public Completable select(final long eventId) {

        // The model is resolved per subscription, so the check against the current model happens
        // when the Completable runs, not when select is called.
        return Single.just(eventId)
            .map(this::resolveEvent)
            .flatMapCompletable(this::activate);
    }

    private EventModel resolveEvent(final Long t) {
        // The current state is reused for the same event,
        // otherwise a new one is created and the old one is disposed once the new one is opened.
        final EventModel currentValue = state.getValue();
        final EventModel model;
        // getId() is boxed here, so Objects.equals compares the ids by value. A null current model
        // is treated as a different event.
        if ((currentValue == null) || !Objects.equals(currentValue.getId(), t)) {
            model = new EventModel(context, settingsStorage, database, eventsService, preferences, componentStore, appState, authChecker, t);
        } else {
            model = currentValue;
        }
        return model;
    }

    /**
     * releaseOnError disposes the model with the failure, and persist saves the id and publishes
     * the model.
     */
    private CompletableSource activate(final EventModel state) {

        return state.open(true)
            .doOnError(e -> releaseOnError(state, e))
            .andThen(
                Completable.fromAction(() -> persist(state))
            );
    }

    private static void releaseOnError(final EventModel state, final Throwable e) {

        state.dispose();
    }

    private void persist(final EventModel state) {
        // The key current_event is shared with loadCurrentId and reset and must stay the same in
        // all three.
        preferences.putLong("current_event", state.getId());
        // The previous model is disposed only after the new one has opened
        final EventModel previous = this.state.getValue();
        if (previous != null && previous != state) {
            previous.dispose();
        }
        // Set the current value of the event state and emit a new value
        this.state.accept(state);
    }

    @Override
    public Completable clear() {

        return Single
            .fromCallable(this::loadCurrentId)
            .filter(EventControllerImpl::isSet)
            .flatMapCompletable(this::select);
    }

    /**
     * Returns -1 when no event id has been stored.
     */
    private Long loadCurrentId() {
        return preferences.getLong("current_event", -1L);
    }

    private static boolean isSet(final Long eventId) {
        return eventId != -1L;
    }

    public Completable clear2() {
        return Completable.fromAction(this::reset);
    }

    private void reset() {
        final EventModel eventModel = state.getValue();
        final long currentId = eventModel != null ? eventModel.getId() : -1L;
        // Skip actual execution and reset event state only if there's an active event
        if (currentId != -1L) {
            // eventModel cannot be null here because currentId differs from -1 only when it came
            // from eventModel.
            eventModel.dispose();
            FontResolver.clearCache(context);
            // Settings and stored value clean up
            preferences.remove("current_event");
            // Set the current value of the event state and emit it
            state.accept(new EventModel(context, settingsStorage, database, eventsService, preferences, componentStore, appState, authChecker, -1L));
        }
    }

    @Override
    public Maybe<EventContracts.EventState> observe() {
        return state.firstElement()
            .filter(EventControllerImpl::isActive)
            .map(Functions.identity());
    }

    private static boolean isActive(EventModel e) {
        // A model with id -1 is the placeholder for no selected event.
        return e.getId() != -1L;
    }

    @Override
    public Observable<EventContracts.EventState> observeState() {
        return state.map(Functions.identity());
    }

    @Override
    public void onTransitionStarted(final flow.Traversal t) {

    }

    @Override
    public void onTransitionFinished(final flow.Traversal t) {
        final Object destination = t.destination.top();
        // Leaving to the events list or event details resets the selection
        if (destination instanceof EventsScreen || destination instanceof EventKey) {
            clear2().subscribe();
        }
    }

}
