/*
 * Connects the session view to its data, favorites and navigation. attachView starts two
 * subscriptions, one for session data and one for favorite state, each run on the io scheduler and
 * delivered on the main thread. detach clears them and drops the view; attach and detach can
 * repeat because clearing leaves the composite usable. Tab selections re-read the session data
 * once to get the title for tracking, and failed favorite writes restore the previous check state.
 */
package com.allenex.eventicious.ui.session;

import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.favorites.FavoritesComponent.FavoriteInteractor;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo;
import com.allenex.eventicious.ui.session.SessionContract.Navigator;
import com.allenex.eventicious.ui.session.SessionContract.SessionInteractor;
import com.allenex.eventicious.ui.session.SessionContract.SessionInteractor.SessionData;
import com.allenex.eventicious.ui.session.SessionContract.SessionView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

import java.util.List;

final class SessionPresenter implements SessionContract.Presenter {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final FavoriteInteractor favorites;
    private final SessionInteractor interactor;
    private final Navigator navigator;
    private SessionView view;

    SessionPresenter(final SessionInteractor interactor, final Navigator navigator,
                     final FavoriteInteractor favoriteInteractor) {
        this.interactor = interactor;
        this.navigator = navigator;
        this.favorites = favoriteInteractor;
    }

    @Override
    public void attachView(final SessionView view) {
        this.view = view;
        disposables.add(
                interactor.loadSessionData()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::showSessionData, SessionPresenter::logLoadError)
        );
        disposables.add(
                favorites.observeFavorite()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(view::setFavoriteChecked)
        );
    }

    private static void logLoadError(final Throwable error) {
        Logger.error("SessionPresenter", "Unable to load event", error);
    }

    /**
     * The default tab is the first INFO tab, otherwise index 0; for example, [SURVEYS, INFO,
     * QUESTIONS] gives 1. Data that arrives with no view attached is dropped.
     */
    private void showSessionData(final SessionData data) {
        if (view != null) {
            final List<SessionTab> tabs = data.tabs;
            int defaultPosition = 0;
            for (int i = 0; tabs != null && i < tabs.size(); i++) {
                if (tabs.get(i).getType() == SessionTab.Type.INFO) {
                    defaultPosition = i;
                    break;
                }
            }
            view.showTabs(data.tabs, defaultPosition);
            view.showSession(data.session);
        }
    }

    @Override
    public void detach() {
        // The view is cleared first, so callbacks that check for a view skip their work.
        view = null;
        disposables.clear();
    }

    @Override
    public void setFavorite(final boolean value) {
        // The view already shows the new state. On error it is flipped back to !value, so a failed
        // add returns the menu item to unchecked.
        favorites.setFavorite(value)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, error -> {
                    Logger.error("SessionPresenter", "Unable to store favorite", error);
                    if (view != null) {
                        view.setFavoriteChecked(!value);
                    }
                });
    }

    @Override
    public void onTabSelected(final SessionTab.Type type) {
        // firstElement takes only the current data, so tracking runs once per selection rather
        // than on every later update.
        interactor
                .loadSessionData()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .firstElement()
                .map(SessionPresenter::getSessionTitle)
                .subscribe(title -> SessionPresenter.this.trackTab(type, title));
    }

    private static String getSessionTitle(final SessionData data) {
        return data.session.getTitle();
    }

    private void trackTab(final SessionTab.Type type, final String title) {
        interactor.trackTab(type, title);
    }

    @Override
    public void onTagClick(final TagItemInfo info) {
        // The tag's event id and tag id are passed unchanged to open the sessions list for that
        // tag.
        navigator.openTagSessions(info.getEventId(), info.getId());
    }
}
