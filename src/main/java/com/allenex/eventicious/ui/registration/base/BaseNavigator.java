/*
 * Shared navigation for registration screens, built on the Flow taken from the context. It can
 * jump back to a RegistrationScreen already in the history, restore the history stored in the
 * screen key's returnTarget, or replace the whole history with the events list.
 */
package com.allenex.eventicious.ui.registration.base;

import android.content.Context;

import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;

import flow.Direction;
import flow.Flow;

/**
 * A base implementation of the {@link RegistrationContracts.Navigator}.
 */

public abstract class BaseNavigator implements RegistrationContracts.Navigator {

    protected final Flow flow;
    protected final RegistrationCommonKey screenKey;

    protected BaseNavigator(final Context context, final RegistrationCommonKey screenKey) {
        flow = Flow.get(context);
        this.screenKey = screenKey;
    }

    @Override
    public void goToRegistration() {
        // The first RegistrationScreen found while iterating the history is set; if none is
        // present, nothing happens.
        for (final Object key : flow.getHistory()) {
            if (key instanceof RegistrationScreen) {
                flow.set(key);
                break;
            }
        }
    }

    @Override
    public void goBack() {
        // The return target is rebuilt into a History and installed in one step with a backward
        // direction.
        flow.setHistory(screenKey.returnTarget.toHistory(), Direction.BACKWARD);
    }

    @Override
    public void openEvents() {
        flow.replaceHistory(new EventsScreen(), Direction.REPLACE);
    }
}
