/*
 * Contract for the confirmation screen, split into interactor (data and network), presenter (user
 * actions and saved state), form view (what the presenter draws) and navigator (where it can go).
 */
package com.allenex.eventicious.ui.registration.confirmation;

import android.os.Bundle;

import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.ui.registration.RegistrationInfo;
import com.allenex.eventicious.ui.registration.base.RegistrationContracts;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.EnumSet;

interface RegConfirmationContract {
    interface ConfirmationInteractor extends RegistrationContracts.Presenter {
        Single<String> observeCountryCode();

        void setConfirmationType(final ProfileComponent.ConfirmationType type);

        void setPhone(final String phone);

        void setEmail(final String email);

        void saveContact(final String contact);

        void saveCountryCode(final String countryCode);

        Observable<EnumSet<ProfileComponent.ConfirmationType>> observeSupportedTypes();

        /**
         * Empty when no type has been chosen.
         */
        Maybe<ProfileComponent.ConfirmationType> observeConfirmationType();

        /**
         * Sends the registration; errors when the chosen type's field is blank, the event is
         * missing or the call fails.
         */
        Single<RegistrationInfo> observeRegistration();
    }

    interface ConfirmationPresenter extends RegistrationContracts.ScreenView {
        void attachFormView(final ConfirmationFormView formView);

        void onCountryClick();

        void onConfirmClick();

        void onResendClick();

        void saveState(final Bundle outState);

        /**
         * Reads back what saveState wrote under the same key.
         */
        void restoreState(final Bundle savedState);

        void detach();
    }

    interface ConfirmationFormView {
        void setTitle(int titleRes);

        /**
         * Raw text streams; the presenter filters them by the active mode before using them.
         */
        Observable<String> observePhoneInput();

        Observable<String> observeEmailInput();

        void setCountryCode(final String countryCode);

        void setEmailMode(final boolean enable);

        void setPhoneMode(final boolean enable);

        void setSubmitEnabled(final boolean enable);

        void setInputEnabled(final boolean enable);

        void showProgress();

        void showError(int messageRes);

        void setHint(int messageRes);

        void setSwitchChecked(boolean checked);

        /**
         * The presenter toggles this together with input: off while registering, back on after
         * errors.
         */
        void setActionsEnabled(final boolean enable);

        void showPremoderation();

        void hideProgress();
    }

    interface ConfirmationNavigator extends RegistrationContracts.Navigator {
        void openSignIn();

        void openCountryPicker();
    }
}
