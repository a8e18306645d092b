package com.allenex.eventicious.ui.registration.signup;

import android.content.Context;

import com.allenex.eventicious.ui.registration.base.BaseNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;
import com.allenex.eventicious.ui.registration.confirmation.ConfirmationScreen;

final class SignupRouter extends BaseNavigator implements SignupContract.Router {
    SignupRouter(final Context context, final RegistrationCommonKey screenKey) {
        super(context, screenKey);
    }

    @Override
    public void navigateTo(final RegConfirmationKey confirmationKey) {
        // The confirmation screen receives a key derived from this screen's key by derive(1, 1),
        // plus the entered names.
        flow.set(new ConfirmationScreen(screenKey.derive(1, 1), confirmationKey));
    }
}
