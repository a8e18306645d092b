/*
 * Starts registration from wherever the user is in Flow. The key stores a snapshot of the current
 * history as both the registration and the quickstart history, and the target screen is shown with
 * flow.set instead of replacing the history. The caller supplies stepCount, which goes into the
 * key.
 */
package com.allenex.eventicious.ui.registration.common;

import android.content.Context;

import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.HistoryParcel;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.registration.quickstart.QuickstartScreen;

import flow.Flow;

import io.reactivex.Single;

public final class SingleStepNavigator implements RegistrationContract.StartPresenter.StepNavigator {

    private final Flow flow;
    private final int stepCount;

    public SingleStepNavigator(final Context context, final int stepCount) {
        this.flow = Flow.get(context);
        this.stepCount = stepCount;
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
        // createKey runs at subscription on the subscriber's thread, before showScreen switches to
        // the main thread, and reads Flow's history as it is at that moment.
        return Single.fromCallable(this::createKey);
    }

    private RegistrationCommonKey createKey() {
        final HistoryParcel registration = new HistoryParcel(flow.getHistory());
        final HistoryParcel quickstart = new HistoryParcel(flow.getHistory());

        return new RegistrationCommonKey(0, 1, stepCount, registration, quickstart);
    }

    private io.reactivex.Completable showScreen(final ViewCreator v) {
        return io.reactivex.Completable.fromAction(() -> navigate(v))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void navigate(final ViewCreator v) {
        // Flow.set goes to v: pushed on top of the history, or, if an equal key is already in it,
        // back to that key.
        flow.set(v);
    }
}
