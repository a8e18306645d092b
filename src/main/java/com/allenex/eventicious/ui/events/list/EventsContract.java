/*
 * Declares the contract of the events list screen: a data source of event lists and app state, a
 * passive view that the presenter drives, a navigator that opens one event, and the presenter's
 * lifecycle calls.
 */
package com.allenex.eventicious.ui.events.list;

import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.ui.model.events.EventItem;
import com.allenex.eventicious.ui.model.events.EventListBuilder;

import io.reactivex.Completable;
import io.reactivex.Observable;

interface EventsContract
{
    interface DataSource
    {
        Observable<EventListBuilder> loadEvents();

        Observable<AppState> observeAppState();
    }

    interface EventsView
    {
        void showEvents(EventListBuilder groupedEvents);

        void showLoading();

        void showContent();

        void hideProgress();

        /**
         * The animations are returned as Completables; the presenter subscribes to them itself and
         * clears those subscriptions on detach.
         */
        Completable showAnimation();

        Completable hideAnimation();

        void showEmptyState();

        void hideEvents();

        void showEmptyHint();

        void showErrorMessage(int messageResId);

        void hideError();
    }

    interface EventOpener
    {
        void openEvent(EventItem event);
    }

    interface Presenter
    {
        void attach(EventsView view);

        void detach();

        void openEvent(EventItem event);

        void retry();

        void onPause();

        void onResume();
    }
}
