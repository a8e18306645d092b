/*
 * Turns splash commands into Flow history changes. The user policy replaces the whole history with
 * the terms screen. Events and menu either drop the top history entry, when there is more than
 * one, or replace the history with their own screen.
 */
package com.allenex.eventicious.ui.splash;

import android.content.Context;

import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.terms.TermsScreen;

import flow.Direction;
import flow.Flow;
import flow.History;

final class SplashNavigatorImpl implements Splash.Navigator {
    private final Context context;

    SplashNavigatorImpl(final Context context) {
        this.context = context;
    }

    @Override
    public void openUserPolicy() {
        Flow.get(context).replaceHistory(new TermsScreen(), Direction.FORWARD);
    }

    @Override
    public void openEvents() {
        final Flow flow = Flow.get(context);
        final History history = flow.getHistory();
        // For example, history [A, B] becomes [A] with REPLACE direction, so the screen underneath
        // comes back instead of a new events screen.
        if (history.size() > 1) {
            flow.setHistory(history.buildUpon().pop(1).build(), Direction.REPLACE);
        } else {
            flow.replaceHistory(new EventsScreen(), Direction.FORWARD);
        }
    }

    @Override
    public void openMenu() {
        final Flow flow = Flow.get(context);
        final History history = flow.getHistory();
        // Same rule as openEvents, with the menu as the fallback screen.
        if (history.size() > 1) {
            flow.setHistory(history.buildUpon().pop(1).build(), Direction.REPLACE);
        } else {
            flow.replaceHistory(new MenuKey(), Direction.FORWARD);
        }
    }

}
