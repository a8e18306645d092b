/*
 * Connects the tag filter view to the model. attachView starts the model's loading and subscribes
 * to the item, selected-count and select-all streams, doing the work on the io scheduler and
 * rendering on the main thread. User actions go to the model or the router, and apply and skip
 * wait for their Completable to finish before opening the schedule. detachView drops the view and
 * stops every subscription, including the model's own.
 */
package com.allenex.eventicious.ui.schedule.filters;

import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemSelection;
import com.allenex.eventicious.ui.schedule.adapters.SchedulePreferences;
import com.brarotix.adapter.AdapterItem;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

class TagsPresenter implements TagsSelectionContract.Presenter {

    private final TagsSelectionContract.Model model;

    private final TagsSelectionContract.Router router;

    private final SchedulePreferences scheduleProvider;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private TagsSelectionContract.View2 view;

    TagsPresenter(final TagsSelectionContract.Model model,
                  final TagsSelectionContract.Router router,
                  final SchedulePreferences scheduleProvider) {
        this.model = model;
        this.router = router;
        this.scheduleProvider = scheduleProvider;
    }

    @Override
    public void attachView(final TagsSelectionContract.View2 view) {
        this.view = view;

        // load is started before the streams below are subscribed; both it and getTags work on the
        // same selection relay.
        model.load();

        disposables.add(
                model.getTags()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::renderItems)
        );

        // distinctUntilChanged skips re-rendering the confirm button when a toggle leaves the
        // count unchanged.
        disposables.add(
                model.getSelectedCount()
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::renderCount)
        );

        disposables.add(
                model.isSelectAllVisible()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::renderSelectAll)
        );
    }

    @Override
    public void detachView() {
        this.view = null;

        disposables.clear();
        model.dispose();
    }

    @Override
    public void onTagToggled(final TagItemSelection tag) {
        model.toggleTag(tag);
    }

    @Override
    public void onApplyClicked() {
        // The schedule opens only after selectAll completes.
        disposables.add(model.selectAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(router::openSchedule));
    }

    @Override
    public void onBackClicked() {
        // Navigates straight away without calling the model.
        router.openSchedule();
    }

    @Override
    public void onSkipClicked() {
        // Saves the selection, clears the schedule preferences, then opens the schedule
        disposables.add(model.saveSelection()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.fromAction(scheduleProvider::clear))
                .subscribe(router::openSchedule));
    }

    private void renderItems(final List<AdapterItem> tags) {
        // Each render method returns without work when no view is attached.
        if (view == null) {
            return;
        }

        // The list always starts with the header item, so a size of 1 means there are no tags. For
        // example, a list holding only the header shows the empty view, while a header plus one
        // tag shows the items.
        if (tags.size() > 1) {
            view.hideEmptyView();
            view.showItems(tags);
        } else {
            view.hideItems();
            view.showEmptyView();
        }
    }

    private void renderCount(final int tagCount) {
        if (view == null) {
            return;
        }

        // A count of 0 resets the confirm button; a count of 3 shows it with 3.
        if (tagCount > 0) {
            view.setConfirmCount(tagCount);
        } else {
            view.resetConfirm();
        }
    }

    private void renderSelectAll(final boolean selectAllVisible) {
        if (view == null) {
            return;
        }

        if (selectAllVisible) {
            view.showNotNow();
        } else {
            view.showSelectAll();
        }
    }

}
