/*
 * Starts registration on a fresh history rooted at a single MenuKey, without reading any current
 * navigation state. Both paths build the same RegistrationCommonKey, wrap it in a screen (a
 * QuickstartScreen for the given event, or a RegistrationScreen), and replace Flow's history with
 * that screen on the main thread.
 */
package com.allenex.eventicious.ui.registration.common;

import android.content.Context;

import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.HistoryParcel;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.registration.quickstart.QuickstartScreen;

import flow.Direction;
import flow.Flow;
import flow.History;

import io.reactivex.Single;

public final class DefaultStepNavigator implements RegistrationContract.StartPresenter.StepNavigator {

    private final Flow flow;

    public DefaultStepNavigator(final Context context) {
        flow = Flow.get(context);
    }

    @Override
    public io.reactivex.Completable proceedTo(final long eventId) {
        return keySource()
                .map(key -> createQuickstart(eventId, key))
                .flatMapCompletable(this::showScreen);
    }

    private static QuickstartScreen createQuickstart(final long eventId, final RegistrationCommonKey key) {
        return new QuickstartScreen(eventId, key);
    }

    @Override
    public io.reactivex.Completable proceed() {
        return keySource()
                .map(RegistrationScreen::new)
                .flatMapCompletable(this::showScreen);
    }

    private Single<RegistrationCommonKey> keySource() {
        // fromCallable defers createKey until subscription, so each subscription gets its own key
        // with newly built histories.
        return Single.fromCallable(DefaultStepNavigator::createKey);
    }

    private static RegistrationCommonKey createKey() {
        final HistoryParcel registration = new HistoryParcel(History.single(new MenuKey()));
        final HistoryParcel quickstart = new HistoryParcel(History.single(new MenuKey()));

        // The registration and quickstart histories are both just [MenuKey], and the number
        // arguments are fixed at 0, 1 and 0.
        return new RegistrationCommonKey(0, 1, 0, registration, quickstart);
    }

    private io.reactivex.Completable showScreen(final ViewCreator v) {
        // Nothing navigates until the Completable is subscribed; subscribeOn makes the Flow call
        // run on the Android main thread whichever thread subscribes.
        return io.reactivex.Completable.fromAction(() -> navigate(v))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void navigate(final ViewCreator v) {
        flow.replaceHistory(v, Direction.FORWARD);
    }
}
