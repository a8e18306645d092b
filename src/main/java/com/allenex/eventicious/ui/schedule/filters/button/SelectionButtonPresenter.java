/*
 * Drives the filter button view from two data source streams: the selected flag decides whether
 * the button is shown at all, and the tag list decides its label text. Subscriptions live from
 * attach to detach, and clicks go straight to the navigator.
 */
package com.allenex.eventicious.ui.schedule.filters.button;

import io.reactivex.functions.Consumer;

import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemSelection;

import java.util.List;

public final class SelectionButtonPresenter implements SelectionButtonContract.SelectionPresenter {
    private SelectionButtonContract.SelectionView view;
    private final SelectionButtonContract.SelectionDataSource dataSource;
    private final SelectionButtonContract.SelectionNavigator navigator;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public SelectionButtonPresenter(SelectionButtonContract.SelectionDataSource dataSource, SelectionButtonContract.SelectionNavigator navigator) {
        this.dataSource = dataSource;
        this.navigator = navigator;
    }

    @Override
    public void attach(SelectionButtonContract.SelectionView view) {
        this.view = view;

        // distinctUntilChanged skips repeated equal values, so the show and hide animations are
        // not replayed; the data is fetched on the io scheduler and rendered on the main thread,
        // as view calls require.
        disposables.add(dataSource.observeSelected()
                .distinctUntilChanged()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) this::renderSelected));
        disposables.add(dataSource.observeTags()
                .distinctUntilChanged()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<TagItemSelection>>) this::renderTags));
    }

    @Override
    public void detach() {
        this.view = null;

        // clear disposes both subscriptions but, unlike dispose, leaves the container reusable for
        // the next attach.
        disposables.clear();
    }

    @Override
    public void onClick() {
        navigator.openScreen();
    }

    private void renderSelected(boolean selected) {
        if (view == null) {
            return;
        }

        if (selected) {
            view.show();
        } else {
            view.hide();
        }
    }

    private void renderTags(List<TagItemSelection> tags) {
        if (view == null) {
            return;
        }

        // One tag shows its name and several show the count, for example three tags give
        // setLabelMany(3); an empty list hides the labels.
        if (tags.isEmpty()) {
            view.hideLabels();
            return;
        }

        if (tags.size() == 1) {
            view.setLabelOne(tags.get(0).getName());
            view.showLabels();
        } else {
            view.setLabelMany(tags.size());
            view.showLabels();
        }
    }
}
