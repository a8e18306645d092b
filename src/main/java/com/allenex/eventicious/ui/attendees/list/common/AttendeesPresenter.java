/*
 * Shared presenter for the attendee list screens. It registers itself on the adapter as click,
 * load and item-check listener. It turns the adapter's has-rows signal into a loading or empty
 * state through a BehaviorRelay, and it saves favorite toggles through the data source off the
 * main thread. Subclasses override toggleFavorite to add analytics after the save starts.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.annotation.SuppressLint;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
import com.allenex.eventicious.ui.common.view.PlaceholderView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

abstract class AttendeesPresenter implements AttendeeListContract.ListPresenter,
        AttendeesAdapter.ClickListener<EventDao.AttendeeDao.AttendeeRow>,
        AttendeesAdapter.LoadListener, ItemCheckListener {

    private final PlaceholderView.Builder placeholder;
    protected final AttendeeListContract.DataSource model;
    private final AttendeeListContract.ItemClickListener navigator;
    private final AttendeesAdapter adapter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Keeps the latest has-rows value, so a view attached later receives the current state at
     * once.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<Boolean> emptyState = com.jakewharton.rxrelay2.BehaviorRelay.create();

    private AttendeeListContract.ListScreen view;

    AttendeesPresenter(AttendeeListContract.DataSource model,
                       AttendeeListContract.ItemClickListener navigator, AttendeesAdapter adapter,
                       PlaceholderView.Builder placeholder) {

        this.model = model;
        this.navigator = navigator;
        this.adapter = adapter;
        this.placeholder = placeholder;

        // The adapter's setCheckListener takes the LoadListener, so this line routes onHasMore
        // here; item checks arrive through setItemCheckListener.
        adapter.setCheckListener(this);
        adapter.setClickListener(this);
        adapter.setItemCheckListener(this);
    }

    @Override
    public void attachView(AttendeeListContract.ListScreen view) {
        // The view is held until stop() clears it, and start() does nothing while it is null.
        this.view = view;

        this.view.setPlaceholder(placeholder);

        // This subscription lives until stop() clears disposables.
        disposables.add(emptyState.subscribe(state -> showState(view, state)));
    }

    private static void showState(AttendeeListContract.ListScreen view, Boolean state) {
        // true means the adapter has rows, so the loading indicator is shown and then hidden at
        // once; false shows the empty state.
        if (state) {
            view.showLoading();
            view.hideLoading();
        } else {
            view.showEmptyState();
        }
    }

    @Override
    public void stop() {
        disposables.clear();
        view = null;
    }

    @Override
    public void start() {
        if (view == null) {
            return;
        }

        view.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        return model.getTitle();
    }

    @Override
    public void onHasMore(boolean hasData) {
        emptyState.accept(hasData);
    }

    @SuppressWarnings("checkstyle:HiddenField")
    @Override
    public void onClick(EventDao.AttendeeDao.AttendeeRow item) {
        navigator.onItemClick(item);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onItemCheck(Object row, boolean selected) {
        // The row must be an AttendeeRow; any other type throws ClassCastException.
        toggleFavorite((EventDao.AttendeeDao.AttendeeRow) row, selected);
    }

    @SuppressLint("CheckResult")
    public void toggleFavorite(EventDao.AttendeeDao.AttendeeRow item, boolean checked) {
        // Nothing waits on the save: its completion and any error are both discarded, and the
        // subscription is not kept in disposables.
        model
                .setFavorite(item, checked)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }
}
