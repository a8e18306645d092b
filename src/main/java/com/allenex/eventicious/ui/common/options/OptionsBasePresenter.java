/*
 * Base presenter for an options control. On attach it feeds the items source into a relay that
 * holds the latest list, and a second subscription shows or hides the view on the main thread
 * depending on whether that list is empty. loadItems takes the held list once and passes it to the
 * view as popup items. detach closes the popup, drops the view and clears every subscription, so
 * attach must run again before lists flow. selectItem is not implemented here, so subclasses
 * supply it.
 */
package com.allenex.eventicious.ui.common.options;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public abstract class OptionsBasePresenter implements OptionsContract.Presenter {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A behavior relay replays its latest list to new subscribers, so loadItems gets items that
     * arrived before the click. If no list has arrived yet, it waits for the first one.
     */
    private final com.jakewharton.rxrelay2.Relay<List<OptionsItem>> itemsRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();

    private final OptionsContract.ItemsSource itemsSource;

    private OptionsContract.View view;

    public OptionsBasePresenter(OptionsContract.ItemsSource itemsSource) {
        this.itemsSource = itemsSource;
    }

    protected OptionsContract.View getView() {
        return view;
    }

    @Override
    public void attach(OptionsContract.View view2) {
        this.view = view2;

        disposables.add(
                itemsSource
                        .getItems()
                        .subscribe((Consumer<List<OptionsItem>>) itemsRelay)
        );

        disposables.add(
                itemsRelay
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((Consumer<List<OptionsItem>>) items -> updateState(view2, items))
        );
    }

    private static void updateState(OptionsContract.View view, List items) {
        if (items.isEmpty()) {
            view.hide();
        } else {
            view.show();
        }
    }

    @Override
    public void detach() {
        if (view != null) {
            view.dismissPopup();
            view = null;
        }

        // clear rather than dispose keeps the container usable, so the next attach can add
        // subscriptions to it.
        disposables.clear();
    }

    @Override
    public void loadItems() {
        // Without an attached view the click is ignored. render checks again because the view may
        // detach before the list arrives.
        if (view != null)
            disposables.add(itemsRelay.firstElement()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::render)
            );
    }

    private void render(List<OptionsItem> items) {
        if (view != null)
            view.showItems(items);
    }
}
