/*
 * Maps the quickstart presenter's navigation requests onto Flow history changes. It builds the
 * next screen's key from the registration key passed in by QuickstartScreen.
 */
package com.allenex.eventicious.ui.registration.quickstart;

import android.content.Context;

import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.base.BaseNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;

import flow.Direction;

final class QuickstartRouterImpl extends BaseNavigator implements QuickstartContract.QuickstartRouter {

    QuickstartRouterImpl(final Context context, final RegistrationCommonKey screenKey) {
        super(context, screenKey);
    }

    @Override
    public void openMenu() {
        // replaceHistory drops the whole back stack, so going back from the menu does not return
        // to sign-in.
        flow.replaceHistory(new MenuKey(), Direction.REPLACE);
    }

    @Override
    public void openRegistration() {
        // Both registration routes use derive(1, 1). Only replaceWithRegistration passes
        // Direction.REPLACE.
        flow.set(new RegistrationScreen(screenKey.derive(1, 1)));
    }

    @Override
    public void replaceWithRegistration() {
        // replaceTop swaps out the quickstart screen itself, so back skips it; the presenter calls
        // this after an unauthorized load error.
        flow.replaceTop(new RegistrationScreen(screenKey.derive(1, 1)), Direction.REPLACE);
    }
}
