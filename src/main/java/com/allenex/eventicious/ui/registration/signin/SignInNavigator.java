/*
 * Routes from the sign-in screen to the name-entry step by setting Flow to a NameScreen whose key
 * is derived from this screen's registration key.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.content.Context;

import com.allenex.eventicious.ui.registration.base.BaseNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.name.NameScreen;

final class SignInNavigator extends BaseNavigator implements SignInContract.SignInRouter {

    SignInNavigator(Context context, RegistrationCommonKey params) {
        super(context, params);
    }

    @Override
    public void navigateToName() {
        flow.set(new NameScreen(screenKey.derive(1, 1)));
    }
}
