/*
 * Sits between the sessions view and the interactor. Attach subscribes to the sessions and the
 * title on an IO thread and delivers them on the main thread; detach drops the view and cancels
 * both subscriptions. Clicks go to the schedule router, and favorite changes go to the interactor.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.ui.model.schedule.sections.SectionedItems;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.schedule.ScheduleContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Презентер сессий.
 */
final class SessionsPresenterImpl implements SessionsContract.SessionsPresenter {

    private final CompositeDisposable disposables;
    @NonNull
    private final SessionsContract.SessionsInteractor interactor;
    @NonNull
    private final ScheduleContract.ScheduleRouter navigator;
    @Nullable
    private SessionsContract.SessionsView view;

    /**
     * Конструктор презентера сессий.
     */
    SessionsPresenterImpl(
            @NonNull final SessionsContract.SessionsInteractor interactor,
            @NonNull final ScheduleContract.ScheduleRouter navigator) {
        this.disposables = new CompositeDisposable();
        this.interactor = interactor;
        this.navigator = navigator;
    }

    @Override
    public void attach(@NonNull final SessionsContract.SessionsView view) {
        this.view = view;

        // distinctUntilChanged skips a result equal to the previous one, so identical reloads do
        // not call showContent again.
        disposables.add(interactor.getSessions()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSections));

        disposables.add(interactor.getTitle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showTitle));
    }

    @Override
    public void detach() {
        view = null;
        // clear disposes the subscriptions but keeps the container usable, so a later attach can
        // add new ones; dispose would instead dispose any later additions at once.
        disposables.clear();
    }

    @Override
    public void onSessionClick(@NonNull final SessionItem item) {
        navigator.openSession(item);
    }

    @Override
    public void onAdvertisementClick(@NonNull AdvertItem advertItem) {
        final Advertisement.ActionOnTap actionOnTap = advertItem.getActionOnTap();
        // Only adverts whose tap action is OPEN_URL navigate, and any other action is ignored.
        if (actionOnTap == Advertisement.ActionOnTap.OPEN_URL) {
            navigator.openAdvertisement(advertItem);
        }
    }

    @Override
    public void onFavoriteChanged(@NonNull SessionItem item, boolean favorite) {
        // This request is not added to disposables, so detach does not cancel it, and no scheduler
        // is set here.
        interactor.setFavorite(item, favorite)
                .subscribe();
    }

    /**
     * Отображает секции.
     */
    private void showSections(@NonNull final SectionedItems items) {
        // Returns without rendering when no view is attached.
        if (view == null) return;

        view.hideProgress();
        view.showContent(items);

        // Content is shown even when empty, so the list is cleared before the empty view appears.
        if (items.getItems().isEmpty()) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
        }
    }
}
