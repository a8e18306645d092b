package com.allenex.eventicious.ui.registration.common;

import android.content.Context;

import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.HistoryParcel;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.registration.quickstart.QuickstartScreen;

import flow.Flow;

import io.reactivex.s;

/**
 * The histories in each key come from this Flow, and the step count is the one given to the
 * constructor.
 */
public final class SingleStepNavigator implements RegistrationContract.StartPresenter.StepNavigator {

    private final Flow flow;
    private final int stepCount;

    public SingleStepNavigator(final Context context, final int stepCount) {
        this.flow = Flow.a(context);
        this.stepCount = stepCount;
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
        return s.b(this::createKey);
    }

    private RegistrationCommonKey createKey() {
        // Both histories are built from separate flow.a() results, not shared.
        final HistoryParcel registration = new HistoryParcel(flow.a());
        final HistoryParcel quickstart = new HistoryParcel(flow.a());

        // The step index is always 1 here, so ToolbarStateSource never shows the exit menu for
        // these keys.
        return new RegistrationCommonKey(0, 1, stepCount, registration, quickstart);
    }

    private io.reactivex.a_2 showScreen(final ViewCreator v) {
        return io.reactivex.a_2.a(() -> navigate(v))
                .b(io.reactivex.a.b.a_2.a());
    }

    private void navigate(final ViewCreator v) {
        // This is the only navigator that passes no Direction.
        flow.a(v);
    }
}
