/*
 * Navigation for the search screen: each method builds the next screen's key and sets it on Flow.
 * flow and screenKey come from BaseNavigator, and every target gets a key derived the same way
 * from screenKey. Only sign-up receives the attendee id given at construction.
 */
package com.allenex.eventicious.ui.registration.search;

import android.content.Context;
import android.os.Parcelable;

import com.allenex.eventicious.ui.registration.base.BaseNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.signin.SignInScreen;
import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;
import com.allenex.eventicious.ui.registration.confirmation.ConfirmationScreen;
import com.allenex.eventicious.ui.registration.signup.SignupScreen;

final class SearchRouter extends BaseNavigator implements SearchScreenContract.SearchViewContract {
    private final String attendeeId;

    SearchRouter(Context context, RegistrationCommonKey commonKey, String attendeeId) {
        super(context, commonKey);
        this.attendeeId = attendeeId;
    }

    @Override
    public void goToSignup() {
        Parcelable key = new SignupScreen(screenKey.derive(1, 1), attendeeId);
        flow.set(key);
    }

    @Override
    public void goToConfirmation(RegConfirmationKey confirmationKey) {
        Parcelable key = new ConfirmationScreen(screenKey.derive(1, 1), confirmationKey);
        flow.set(key);
    }

    @Override
    public void goToSignIn() {
        // The top of the history is read before flow.set changes it, and is passed to the sign-in
        // screen along with the derived key.
        Parcelable key = new SignInScreen((Parcelable) flow.getHistory().top(), screenKey.derive(1, 1));
        flow.set(key);
    }
}
