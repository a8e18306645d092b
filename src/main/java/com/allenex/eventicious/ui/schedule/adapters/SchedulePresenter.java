/*
 * Connects the schedule view to the data source. attachView starts the data source and subscribes
 * to five streams, each de-duplicated, computed on the io scheduler and delivered on the main
 * thread to the view. User actions go back to the data source, the router or analytics. Every view
 * call checks listView, because selection handlers can run with no view attached. detachView drops
 * the view, the presenter's subscriptions and the data source's feeds, so attach and detach should
 * alternate.
 */
package com.allenex.eventicious.ui.schedule.adapters;

import android.annotation.SuppressLint;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItem;
import com.allenex.eventicious.ui.model.schedule.items.DayItem;
import com.allenex.eventicious.ui.model.schedule.items.LocationItem;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.schedule.ScheduleContract;
import com.allenex.eventicious.ui.schedule.ScheduleContract.SessionsContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class SchedulePresenter implements SessionsContract.SessionsPresenter {

    private final SessionsContract.SessionsDataSource interactor;
    private final ScheduleContract.ScheduleRouter navigator;

    /**
     * Null while detached.
     */
    private SessionsContract.SessionsListView listView;

    /**
     * Holds the stream subscriptions from attachView; cleared in detachView.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public SchedulePresenter(SessionsContract.SessionsDataSource interactor,
                             ScheduleContract.ScheduleRouter navigator) {
        this.interactor = interactor;
        this.navigator = navigator;
    }

    @Override
    public void attachView(SessionsContract.SessionsListView view) {
        listView = view;
        // Starts the data source's feeds before its streams are subscribed.
        interactor.subscribe();

        disposables.add(
                interactor.getDays()
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showDays, SchedulePresenter::logLoadError));

        disposables.add(
                interactor.getLocations()
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showLocations));

        disposables.add(
                interactor.getSessions()
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showSessions));

        disposables.add(
                interactor.isLocationFilterVisible()
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setLocationSelectorVisible));

        disposables.add(
                interactor.isDayFilterVisible()
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setDaysSelectorVisible));
    }

    private static void logLoadError(Throwable t) {
        Logger.error("SessionsPresenter", "Unable to get schedule days", t);
    }

    @Override
    public void detachView() {
        // Order: the view first, then this presenter's streams, then the data source's feeds.
        listView = null;
        disposables.clear();
        interactor.unsubscribe();
    }

    @Override
    public void onDaySelected(final DayItem day) {
        // Analytics and selection still run without a view; only scrolling needs one.
        interactor.getAnalytics().trackDaySelected();
        interactor.selectDate(day.getDay());
        if (listView == null) {
            return;
        }
        listView.scrollToTop();
    }

    @Override
    public void onLocationSelected(final long locationId) {
        interactor.getAnalytics().trackLocationSelected();
        interactor.selectLocation(locationId);
        if (listView == null) {
            return;
        }
        listView.scrollToTop();
    }

    @Override
    public void onSessionClicked(final SessionItem item) {
        navigator.openSession(item);
    }

    @Override
    public void onAdvertisementClicked(final AdvertItem item) {
        // Taps with any other action are ignored.
        if (item.getActionOnTap() == Advertisement.ActionOnTap.OPEN_URL) {
            navigator.openAdvertisement(item);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onFavoriteToggled(final SessionItem session, final boolean isFavorite) {
        // The Completable is not added to disposables, so detachView does not cancel it; analytics
        // run only when it completes.
        interactor.toggleFavorite(session, isFavorite)
                .subscribe(() -> updateFavorite(isFavorite, session));
    }

    private void updateFavorite(boolean isFavorite, SessionItem session) {
        if (isFavorite) {
            interactor.getAnalytics().trackFavoriteAdded(session.getTitle(), "fromSchedule");
        } else {
            interactor.getAnalytics().trackFavoriteRemoved(session.getTitle(), "fromSchedule");
        }
    }

    private void showDays(final List<DayItem> days) {
        if (listView == null) {
            return;
        }
        listView.setDays(days);
    }

    private void showLocations(final List<LocationItem> locations) {
        if (listView == null) {
            return;
        }
        listView.setLocations(locations);
    }

    private void showSessions(final List<ScheduleItem> sessions) {
        if (listView == null) {
            return;
        }

        // Progress is hidden on every emission; an empty list shows the empty state instead.
        listView.hideProgress();
        if (sessions.size() > 0) {
            listView.setSessions(sessions);
        } else {
            listView.showEmpty();
        }
    }

    private void setLocationSelectorVisible(boolean visible) {
        if (listView == null) {
            return;
        }

        if (visible) {
            listView.showLocationSelector();
        } else {
            listView.hideLocationSelector();
        }
    }

    private void setDaysSelectorVisible(boolean visible) {
        if (listView == null) {
            return;
        }

        if (visible) {
            listView.showDaySelector();
        } else {
            listView.hideDaySelector();
        }
    }
}
