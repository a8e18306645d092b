/*
 * Drives the events list view from the data source. attach starts watching app state and loads
 * events, and every later reload replaces the running load, so only one events subscription exists
 * at a time. Loading runs on the io scheduler and results are rendered on the main thread as
 * events, the empty state or an error message. The view is nulled on detach and every view call
 * checks it, so results arriving after detach are ignored.
 */
package com.allenex.eventicious.ui.events.list;

import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.ui.events.list.EventsContract.DataSource;
import com.allenex.eventicious.ui.events.list.EventsContract.EventOpener;
import com.allenex.eventicious.ui.events.list.EventsContract.EventsView;
import com.allenex.eventicious.ui.model.events.EventItem;
import com.allenex.eventicious.ui.model.events.EventListBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ooo.shpyu.R;

final class EventsPresenter implements EventsContract.Presenter {
    private final DataSource dataSource;
    private final EventOpener router;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private EventsView view;
    /**
     * Kept out of the composite so each reload can dispose just the previous events load without
     * touching the app-state and animation subscriptions.
     */
    private Disposable eventsDisposable;

    EventsPresenter(DataSource dataSource, EventOpener router)
    {
        this.dataSource = dataSource;
        this.router     = router;
    }

    @Override
    public void attach(EventsView view) {
        this.view = view;

        disposables.add(
                dataSource.observeAppState()
                          .subscribe(this::onAppStateChanged));

        subscribeToEvents();
    }

    @Override
    public void detach() {
        view = null;

        if (eventsDisposable != null) {
            eventsDisposable.dispose();
            eventsDisposable = null;
        }

        disposables.clear();
    }

    @Override
    public void openEvent(EventItem item) {
        router.openEvent(item);
    }

    @Override
    public void retry() {
        if (view != null) {
            // Progress is hidden before loading is shown, so the loading indicator is the visible
            // state while the new load runs.
            view.hideProgress();
            view.showLoading();
        }

        subscribeToEvents();
    }

    @Override
    public void onPause() {
        if (view != null) {
            disposables.add(view.hideAnimation().subscribe());
        }
    }

    @Override
    public void onResume() {
        if (view != null) {
            // Resuming restarts the load, so the list is refreshed after a pause.
            subscribeToEvents();
            disposables.add(view.showAnimation().subscribe());
        }
    }

    private void onAppStateChanged(AppState appState) {
        // Returning to the foreground also reloads; every other state is ignored.
        if (appState == AppState.FOREGROUND)
            subscribeToEvents();
    }

    private void subscribeToEvents() {
        if (eventsDisposable != null) {
            eventsDisposable.dispose();
        }

        eventsDisposable = dataSource.loadEvents()
                                     .subscribeOn(Schedulers.io())
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe(this::showEvents, this::showError);
    }

    private void showEvents(EventListBuilder eventList) {
        if (view != null)
        {
            view.hideError();
            view.hideProgress();

            // An empty list hides the events and shows both the empty state and its hint instead
            // of the content.
            if (eventList.getOrderedItems().isEmpty()) {
                view.showEmptyState();
                view.hideEvents();
                view.showEmptyHint();
            } else {
                view.showContent();
                view.showEvents(eventList);
            }
        }
    }

    private void showError(Throwable error) {
        // The error is logged even when no view is attached.
        Logger2.error("Events", "Unable to update groupedEvents", error);

        if (view != null)
        {
            view.hideError();
            view.hideEvents();
            view.showContent();
            view.showErrorMessage(R.string.events_error);
        }
    }
}
