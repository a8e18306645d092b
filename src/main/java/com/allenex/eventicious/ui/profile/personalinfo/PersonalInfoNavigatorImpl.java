/*
 * Navigation for the personal info screen over the context's Flow history.
 */
package com.allenex.eventicious.ui.profile.personalinfo;

import android.content.Context;

import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoContracts.PersonalInfoNavigator;
import com.allenex.eventicious.ui.registration.onboarding.OnboardingScreen;

import flow.Direction;
import flow.Flow;

final class PersonalInfoNavigatorImpl implements PersonalInfoNavigator {
    private final Context context;

    PersonalInfoNavigatorImpl(final Context context) {
        this.context = context;
    }

    @Override
    public void openRegistration() {
        // replaceTop swaps the current screen for onboarding, moving forward, so back does not
        // return here.
        Flow.get(context)
                .replaceTop(new OnboardingScreen(), Direction.FORWARD);
    }

    @Override
    public void goBack() {
        MenuKey.goBack(Flow.get(context));
    }
}
