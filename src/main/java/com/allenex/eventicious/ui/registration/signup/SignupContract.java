/*
 * Declares the roles in the signup name step. The view exposes name text streams and takes a
 * continue state and a last name, the presenter handles next clicks and attach/detach, the router
 * navigates with a confirmation key, and the contact source supplies the contact.
 */
package com.allenex.eventicious.ui.registration.signup;

import io.reactivex.Observable;

import com.allenex.eventicious.ui.registration.base.RegistrationContracts;
import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;

interface SignupContract {
    interface View {
        void setContinueEnabled(boolean enabled);

        Observable<String> getFirstNameChanges();

        Observable<String> getLastNameChanges();

        void setLastName(String lastName);
    }

    interface Router extends RegistrationContracts.Navigator {

        void navigateTo(RegConfirmationKey key);
    }

    interface Presenter extends RegistrationContracts.ScreenView {
        void onNextClick();

        void attachView(View view);

        void detachView();

    }

    interface ContactSource extends RegistrationContracts.Presenter {
        String getContact();
    }
}
