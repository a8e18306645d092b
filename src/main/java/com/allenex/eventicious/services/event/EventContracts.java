/*
 * Interfaces for selecting an event and reading its state. EventController holds the selection and
 * publishes EventState values, and EventServices hands out the controller along with the storage,
 * tracking and updater services. EventSettingsStorage and CurrentEventStore persist settings and
 * the active event id. Many default methods are aliases that delegate to one abstract method, so
 * implementers only need to supply the abstract ones.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.ui.common.transition.TransitionDispatcher;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface EventContracts {

    interface EventController extends TransitionDispatcher.DispatchListener {

        Completable select(long eventId);

        Completable clear();

        Observable<EventState> observeState();

        Maybe<EventState> observe();

        /**
         * Alias of observeState, so overriding observeState alone changes both.
         */
        default Observable<EventState> observeComponents() {
            return observeState();
        }

        /**
         * Alias of observe.
         */
        default Maybe<EventState> observeEvents() {
            return observe();
        }

        /**
         * The states of selected events only, without the placeholder.
         */
        default Observable<EventState> observeCurrentEvent() {
            return observeState().filter(state -> state.getId() != -1L);
        }
    }

    interface EventServices {

        EventController getController();

        EventSettingsStorage getSettingsStorage();

        CurrentEventStore getCurrentEventStore();

        SessionTracker getCache();

        QuestionsUpdater getNotifier();

        /**
         * getEventController and getEventSource both return the same controller that getController
         * returns.
         */
        default EventController getEventController() {
            return getController();
        }

        default EventController getEventSource() {
            return getController();
        }

        /**
         * Alias of getNotifier.
         */
        default QuestionsUpdater getUpdater() {
            return getNotifier();
        }

        /**
         * Tracks the open session for the question and survey updaters.
         */
        default TransitionDispatcher.DispatchListener getTransitionListener() {
            return getCache();
        }

        /**
         * The selected event's state once, or nothing when no event is selected.
         */
        default Observable<EventState> observeCurrentEvent() {
            // toObservable emits at most one state and then completes, unlike observeState, which
            // keeps emitting.
            return getController().observe().toObservable();
        }
    }

    interface EventState {

        /**
         * The filters here treat an id of -1 as the placeholder meaning no event is selected.
         */
        long getId();

        Observable<EventSettings> getSettings();

        Observable<List<BaseComponentHandler>> getComponents();

        Observable<EventStrings> getStrings();
    }

    interface EventSettingsStorage {

        Single<EventSettings> loadSettings(long eventId, String locale);

        Completable saveSettings(long eventId, String locale, EventSettings settings);
    }

    interface CurrentEventStore {

        Observable<Long> observeCurrentId();

        Completable activate(long eventId);

        Completable activateWithStrings(long eventId, String locale);

        /**
         * The three defaults below rename observeCurrentId, activate and activateWithStrings;
         * updateAttendees passes its locale to activateWithStrings unchanged.
         */
        default Observable<Long> observeEventId() {
            return observeCurrentId();
        }

        default Completable setCurrentEvent(final long eventId) {
            return activate(eventId);
        }

        default Completable updateAttendees(final long eventId, final String locale) {
            return activateWithStrings(eventId, locale);
        }
    }
}
