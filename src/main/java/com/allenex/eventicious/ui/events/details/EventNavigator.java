/*
 * Translates event screen actions into changes of the Flow history obtained from the given
 * context. Opening a web page goes through Flow.set. Back navigation either pops one entry or
 * resets to the event list. The registration and profile targets replace the whole history with a
 * fixed stack rooted at the menu.
 */
package com.allenex.eventicious.ui.events.details;

import android.content.Context;

import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoScreen;
import com.allenex.eventicious.ui.registration.onboarding.OnboardingScreen;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;

import flow.Direction;
import flow.Flow;
import flow.History;

import ooo.shpyu.R;

final class EventNavigator implements Event.Navigation {

    private final Flow flow;
    private final Context context;

    EventNavigator(final Context context) {
        this.flow = Flow.get(context);
        this.context = context;
    }

    @Override
    public void openWebPage(final String url) {
        // The URL is wrapped in a web link titled with the registration string and shown in the
        // CONTENT web environment.
        flow.set(new WebScreen(
                WebResources.createLink(url, context.getString(R.string.event_registration)),
                WebEnvironment.CONTENT));
    }

    @Override
    public boolean goBack() {
        final History history = flow.getHistory();

        // With more than one entry the top is popped; otherwise the stack is rebuilt as just the
        // event list so it never becomes empty. For example, [EventsScreen, EventKey] becomes
        // [EventsScreen], and [EventKey] alone also becomes [EventsScreen].
        if (history.size() > 1) {
            flow.setHistory(history.buildUpon().pop(1).build(), Direction.BACKWARD);
        } else {
            final History newHistory = history.buildUpon()
                    .clear()
                    .push(new EventsScreen())
                    .build();
            flow.setHistory(newHistory, Direction.BACKWARD);
        }

        // Always reports the back press as handled.
        return true;
    }

    @Override
    public void openRegistration() {
        flow.replaceHistory(new MenuKey(), Direction.FORWARD);
    }

    @Override
    public void openRegistrationRoot() {
        // The menu is pushed under onboarding, so going back from onboarding lands on the menu.
        final History newHistory = History.emptyBuilder()
                .push(new MenuKey())
                .push(new OnboardingScreen())
                .build();

        flow.setHistory(newHistory, Direction.REPLACE);
    }

    @Override
    public void openProfileRoot() {
        // Same layout as the registration root, with the personal info screen on top of the menu.
        final History newHistory = History.emptyBuilder()
                .push(new MenuKey())
                .push(new PersonalInfoScreen(0))
                .build();

        flow.setHistory(newHistory, Direction.REPLACE);
    }
}
