package com.allenex.eventicious.ui.registration.common;

import android.content.Context;

import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.HistoryParcel;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.registration.quickstart.QuickstartScreen;

import flow.Direction;
import flow.Flow;
import flow.e;

import io.reactivex.s;

/**
 * Needs no event state. Every key has MenuKey-only histories and fixed numbers.
 */
public final class DefaultStepNavigator implements RegistrationContract.StartPresenter.StepNavigator {

    private final Flow flow;

    public DefaultStepNavigator(final Context context) {
        flow = Flow.a(context);
    }

    @Override
    public io.reactivex.a_2 proceedTo(final long eventId) {
        return keySource()
                .e(key -> createQuickstart(eventId, key))
                .d(this::showScreen);
    }

    private static QuickstartScreen createQuickstart(final long eventId, final RegistrationCommonKey key) {
        return new QuickstartScreen(eventId, key);
    }

    @Override
    public io.reactivex.a_2 proceed() {
        return keySource()
                .e(RegistrationScreen::new)
                .d(this::showScreen);
    }

    private s<RegistrationCommonKey> keySource() {
        return s.b(DefaultStepNavigator::createKey);
    }

    private static RegistrationCommonKey createKey() {
        final HistoryParcel registration = new HistoryParcel(e.a(new MenuKey()));
        final HistoryParcel quickstart = new HistoryParcel(e.a(new MenuKey()));

        // Each key carries the same values. The step index is 1, so the toolbar offers a back icon
        // on step kind 1 and no exit menu.
        return new RegistrationCommonKey(0, 1, 0, registration, quickstart);
    }

    private io.reactivex.a_2 showScreen(final ViewCreator v) {
        return io.reactivex.a_2.a(() -> navigate(v))
                .b(io.reactivex.a.b.a_2.a());
    }

    private void navigate(final ViewCreator v) {
        // Always moves forward with the screen alone, with no rebuilt history.
        flow.a(v, Direction.FORWARD);
    }
}
