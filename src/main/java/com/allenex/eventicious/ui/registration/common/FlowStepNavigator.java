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
import flow.e;

import io.reactivex.e_2;
import io.reactivex.s;

/**
 * The step index here depends on whether the primary component's profile is visible. That index
 * shapes both the key and the history change.
 */
public final class FlowStepNavigator implements RegistrationContract.StartPresenter.StepNavigator {

    private final Flow flow;
    private final EventContracts.EventController stepsProvider;

    public FlowStepNavigator(final Context context, final EventContracts.EventController stepsProvider) {
        this.flow = Flow.a(context);
        this.stepsProvider = stepsProvider;
    }

    @Override
    public io.reactivex.a_2 proceedTo(final long eventId) {
        // The index is read once and passed along, so the key and the navigation always agree.
        return stepIndex().d(index -> proceedToIndex(eventId, index));
    }

    private e_2 proceedToIndex(final long eventId, final Integer index) {
        return showStep(index)
                .e(key -> createQuickstart(eventId, key))
                .d(quickstart -> showQuickstart(index, quickstart));
    }

    private static QuickstartScreen createQuickstart(final long eventId, final RegistrationCommonKey key) {
        return new QuickstartScreen(eventId, key);
    }

    private e_2 showQuickstart(final Integer index, final QuickstartScreen quickstart) {
        return showScreen(index, quickstart);
    }

    @Override
    public io.reactivex.a_2 proceed() {
        return stepIndex().d(this::proceedToStep);
    }

    private e_2 proceedToStep(final Integer index) {
        return showStep(index)
                .e(RegistrationScreen::new)
                .d(v -> showRegistration(index, v));
    }

    private e_2 showRegistration(final Integer index, final RegistrationScreen v) {
        return showScreen(index, v);
    }

    // 0 when the profile is hidden or unavailable, otherwise 1
    private s<Integer> stepIndex() {
        return stepsProvider.observeState()
                .m(EventComponents.PrimaryComponentSource.create())
                .e(FlowStepNavigator::isHidden)
                .c(Boolean.valueOf(true))
                .e(FlowStepNavigator::toStepIndex);
    }

    private static Boolean isHidden(final ProfileHandler handler) {
        return !handler.isProfileVisible();
    }

    private static Integer toStepIndex(final Boolean hidden) {
        return hidden ? 0 : 1;
    }

    private s<RegistrationCommonKey> showStep(final int index) {
        return s.b(() -> createKey(index));
    }

    private static RegistrationCommonKey createKey(final int index) {
        // Registration history is MenuKey then CardScreen. Quickstart history is MenuKey alone.
        // Both are rebuilt on every call.
        final HistoryParcel registration = new HistoryParcel(e.a()
                .a(new MenuKey())
                .a(new CardScreen())
                .d());

        final HistoryParcel quickstart = new HistoryParcel(e.a(new MenuKey()));

        // Unlike SingleStepNavigator, the third argument is fixed at 1 rather than taken from a
        // constructor.
        return new RegistrationCommonKey(0, index, 1, registration, quickstart);
    }

    private io.reactivex.a_2 showScreen(final int index, final ViewCreator v) {
        return io.reactivex.a_2.a(() -> navigate(index, v))
                .b(io.reactivex.a.b.a_2.a());
    }

    private void navigate(final int index, final ViewCreator v) {
        // Index 1 (profile visible) passes only the screen. Index 0 passes a new history of
        // MenuKey followed by the screen.
        if (index != 0) {
            flow.a(v, Direction.FORWARD);
        } else {
            flow.a(e.a()
                    .a(new MenuKey())
                    .a(v)
                    .d(), Direction.FORWARD);
        }
    }
}
