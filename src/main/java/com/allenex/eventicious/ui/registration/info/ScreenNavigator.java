package com.allenex.eventicious.ui.registration.info;

import android.content.Context;
import android.os.Parcelable;

import com.allenex.eventicious.ui.registration.base.BaseNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.name.NameScreen;
import com.allenex.eventicious.ui.registration.signin.SignInScreen;

/**
 * An implementation of the {@link ScreenContracts.Navigator} for the registration screen.
 */

final class ScreenNavigator extends BaseNavigator implements ScreenContracts.Navigator {

    ScreenNavigator(final Context context, final RegistrationCommonKey screenKey) {
        super(context, screenKey);
    }

    @Override
    public void openSignIn() {
        // The cast throws ClassCastException if flow.a().d() is not Parcelable.
        flow.a(new SignInScreen((Parcelable) flow.a().d(), screenKey.withStep(1, 1)));
    }

    @Override
    public void openName() {
        // The register path opens the name screen at the same step as the sign-in path.
        flow.a(new NameScreen(screenKey.withStep(1, 1)));
    }
}
