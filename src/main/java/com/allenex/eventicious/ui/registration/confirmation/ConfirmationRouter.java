/*
 * Navigates away from the confirmation screen through Flow, passing the current top history key
 * into the next screen's key.
 */
package com.allenex.eventicious.ui.registration.confirmation;

import android.content.Context;
import android.os.Parcelable;

import com.allenex.eventicious.ui.country.CountryKey;
import com.allenex.eventicious.ui.registration.base.BaseNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.signin.SignInScreen;

final class ConfirmationRouter extends BaseNavigator implements RegConfirmationContract.ConfirmationNavigator {
    ConfirmationRouter(final Context context, final RegistrationCommonKey commonKey) {
        super(context, commonKey);
    }

    @Override
    public void openSignIn() {
        // The sign-in key also gets a key derived from this screen's key.
        flow.set(new SignInScreen((Parcelable) flow.getHistory().top(), screenKey.derive(1, 1)));
    }

    @Override
    public void openCountryPicker() {
        flow.set(new CountryKey((Parcelable) flow.getHistory().top(), 1));
    }
}
