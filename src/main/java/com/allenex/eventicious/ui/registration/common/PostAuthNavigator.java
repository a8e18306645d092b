/*
 * Navigates after sign-in by taking the registration history stored in the key, pushing one more
 * screen onto it and setting the result as Flow's whole history, moving forward. Flow is looked up
 * from the context on each call.
 */
package com.allenex.eventicious.ui.registration.common;

import android.content.Context;

import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoScreen;
import com.allenex.eventicious.ui.registration.onboarding.OnboardingScreen;

import flow.Direction;
import flow.Flow;

public final class PostAuthNavigator implements PostAuth.Navigation {

    private final Context context;
    private final RegistrationCommonKey dependencies;

    public PostAuthNavigator(final Context context, final RegistrationCommonKey dependencies) {
        this.context = context;
        this.dependencies = dependencies;
    }

    @Override
    public void toWelcome() {
        // Result: the saved registration history with OnboardingScreen on top; toInfo does the
        // same with PersonalInfoScreen(0).
        Flow.get(context)
                .setHistory(dependencies.registrationHistory.toHistory()
                        .buildUpon()
                        .push(new OnboardingScreen())
                        .build(), Direction.FORWARD);
    }

    @Override
    public void toInfo() {
        Flow.get(context)
                .setHistory(dependencies.registrationHistory.toHistory()
                        .buildUpon()
                        .push(new PersonalInfoScreen(0))
                        .build(), Direction.FORWARD);
    }
}
