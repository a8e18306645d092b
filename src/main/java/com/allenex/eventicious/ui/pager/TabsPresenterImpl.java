/*
 * Presenter for the tabbed screen: it holds the attached view, sends back presses and resume to
 * the router, and gives subclasses getSource so they can feed tab lists to showTabs. showTabs
 * hands the tabs to the view and sets the header from their count: with no tabs it hides the tab
 * bar and title, with one it hides the tab bar and shows that tab's title as it changes, and with
 * two or more it shows the tab bar and hides the title.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;
import android.support.annotation.Nullable;

import com.allenex.eventicious.ui.pager.TabsContract.TabsPresenter;
import com.allenex.eventicious.ui.pager.TabsContract.TabsRouter;
import com.allenex.eventicious.ui.pager.TabsContract.TabsSource;
import com.allenex.eventicious.ui.pager.TabsContract.TabsView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.List;

public class TabsPresenterImpl implements TabsPresenter {
    private final Context context;
    private final TabsSource source;
    private final TabsRouter router;
    private final CompositeDisposable disposables = new CompositeDisposable();
    @Nullable
    private TabsView view;

    public TabsPresenterImpl(final Context context, final TabsSource source, final TabsRouter router) {
        this.context = context;
        this.source = source;
        this.router = router;
    }

    @Override
    public void attach(final TabsView view) {
        this.view = view;
    }

    @Override
    public void detach() {
        // Disposing before dropping the view stops a pending title emission from reaching
        // showTitle afterwards.
        disposables.clear();
        view = null;
    }

    @Override
    public void onBackPressed() {
        router.navigateToAttendees();
    }

    @Override
    public void onResume() {
        router.reset();
    }

    protected TabsSource getSource() {
        return source;
    }

    protected void showTabs(final List<Tab> tabs) {
        if (view == null) {
            return;
        }
        final TabsView view = this.view;

        view.setTabs(tabs);

        // Clearing first disposes any title subscription from an earlier tab list, so an old tab
        // cannot overwrite the title for the current list.
        disposables.clear();

        if (tabs.size() <= 1) {
            view.hideTabBar();
            if (tabs.isEmpty()) {
                view.hideTitle();
            } else {
                // The single tab's title stream is delivered on the main thread: a
                // ConstantTitleSource sets the title once, while a FallbackTitleSource sets it
                // again for each matching state.
                disposables.add(Single.just(tabs.get(0))
                        .flatMapObservable(this::observeTitle)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<CharSequence>) this::showTitle)
                );
            }
        } else {
            view.showTabBar();
            view.hideTitle();
        }
    }

    /**
     * Returns the tab's title stream as a raw ObservableSource; the Consumer cast in showTabs
     * gives the subscriber its CharSequence type.
     */
    private ObservableSource observeTitle(final Tab tab) {
        return tab.getTitleSource(context).observe();
    }

    private void showTitle(final CharSequence title) {
        view.setTitle(title);
    }

}
