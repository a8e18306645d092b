/*
 * Starts registration with a step index taken from the event's profile setting: 0 when the profile
 * is hidden or no primary component exists, otherwise 1. The index is read once per subscription,
 * goes into the RegistrationCommonKey, and also chooses how Flow's history changes: index 1
 * replaces the history with the target screen, index 0 sets it to [MenuKey, screen]. proceedTo
 * targets a QuickstartScreen for the given event, proceed a RegistrationScreen.
 */
package com.allenex.eventicious.ui.registration.common;

import android.content.Context;

import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.card.CardScreen;
import com.allenex.eventicious.ui.registration.HistoryParcel;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.registration.quickstart.QuickstartScreen;

import flow.Direction;
import flow.Flow;
import flow.History;

import io.reactivex.CompletableSource;
import io.reactivex.Single;

public final class FlowStepNavigator implements RegistrationContract.StartPresenter.StepNavigator {

    private final Flow flow;
    private final EventContracts.EventController stepsProvider;

    public FlowStepNavigator(final Context context, final EventContracts.EventController stepsProvider) {
        this.flow = Flow.get(context);
        this.stepsProvider = stepsProvider;
    }

    @Override
    public io.reactivex.Completable proceedTo(final long eventId) {
        // stepIndex resolves first; its value then drives both the key contents and the navigation
        // mode for this run.
        return stepIndex().flatMapCompletable(index -> proceedToIndex(eventId, index));
    }

    /**
     * The same index reaches showStep and showQuickstart, so the key and the history change agree.
     */
    private CompletableSource proceedToIndex(final long eventId, final Integer index) {
        return showStep(index)
                .map(key -> createQuickstart(eventId, key))
                .flatMapCompletable(quickstart -> showQuickstart(index, quickstart));
    }

    private static QuickstartScreen createQuickstart(final long eventId, final RegistrationCommonKey key) {
        return new QuickstartScreen(eventId, key);
    }

    private CompletableSource showQuickstart(final Integer index, final QuickstartScreen quickstart) {
        return showScreen(index, quickstart);
    }

    @Override
    public io.reactivex.Completable proceed() {
        return stepIndex().flatMapCompletable(this::proceedToStep);
    }

    private CompletableSource proceedToStep(final Integer index) {
        return showStep(index)
                .map(RegistrationScreen::new)
                .flatMapCompletable(v -> showRegistration(index, v));
    }

    private CompletableSource showRegistration(final Integer index, final RegistrationScreen v) {
        return showScreen(index, v);
    }

    // 0 when the profile is hidden or unavailable, otherwise 1
    private Single<Integer> stepIndex() {
        // An empty result becomes hidden through toSingle(true); for example a visible profile
        // maps to false and then to 1.
        return stepsProvider.observeState()
                .to(EventComponents.PrimaryComponentSource.create())
                .map(FlowStepNavigator::isHidden)
                .toSingle(Boolean.valueOf(true))
                .map(FlowStepNavigator::toStepIndex);
    }

    private static Boolean isHidden(final ProfileHandler handler) {
        return !handler.isProfileVisible();
    }

    private static Integer toStepIndex(final Boolean hidden) {
        return hidden ? 0 : 1;
    }

    private Single<RegistrationCommonKey> showStep(final int index) {
        return Single.fromCallable(() -> createKey(index));
    }

    private static RegistrationCommonKey createKey(final int index) {
        // The registration history is [MenuKey, CardScreen] and the quickstart history is
        // [MenuKey] for every index; only the middle number argument varies.
        final HistoryParcel registration = new HistoryParcel(History.emptyBuilder()
                .push(new MenuKey())
                .push(new CardScreen())
                .build());

        final HistoryParcel quickstart = new HistoryParcel(History.single(new MenuKey()));

        return new RegistrationCommonKey(0, index, 1, registration, quickstart);
    }

    private io.reactivex.Completable showScreen(final int index, final ViewCreator v) {
        // subscribeOn moves the Flow call onto the Android main thread regardless of the
        // subscriber's thread.
        return io.reactivex.Completable.fromAction(() -> navigate(index, v))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void navigate(final int index, final ViewCreator v) {
        // Index 1: the history becomes just [screen]. Index 0: the history becomes [MenuKey,
        // screen], so going back from the screen reaches the menu.
        if (index != 0) {
            flow.replaceHistory(v, Direction.FORWARD);
        } else {
            flow.setHistory(History.emptyBuilder()
                    .push(new MenuKey())
                    .push(v)
                    .build(), Direction.FORWARD);
        }
    }
}
