/*
 * Adds forward navigation from the info screen on top of BaseNavigator. The sign-in screen
 * receives the current top history key and a derived screen key, while the name screen receives
 * only the derived key. Both derive it with derive(1, 1) from this screen's key.
 */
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
        // The top key is cast to Parcelable, so it must be one, or the cast throws; SignInScreen
        // receives it along with the derived key.
        flow.set(new SignInScreen((Parcelable) flow.getHistory().top(), screenKey.derive(1, 1)));
    }

    @Override
    public void openName() {
        flow.set(new NameScreen(screenKey.derive(1, 1)));
    }
}
