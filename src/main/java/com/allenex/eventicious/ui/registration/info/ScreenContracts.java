package com.allenex.eventicious.ui.registration.info;

import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.registration.base.RegistrationContracts;

import io.reactivex.Observable;

/**
 * Contracts for the registration screen presentation.
 */

interface ScreenContracts {

    /**
     * Custom presenter for the registration screen.
     */
    interface Presenter extends RegistrationContracts.Presenter {

        @Override
        Analytics getTracker();

        /**
         * Customized title and text for the registration info screen, taken from the event
         * strings.
         */
        Observable<EventStrings.RegistrationInfo> getRegistrationInfo();
    }

    /**
     * Custom view presenter for the registration screen.
     */
    interface ScreenView extends RegistrationContracts.ScreenView {

        void onLoginClicked();

        void onRegisterClicked();

        /**
         * Starts pushing data to the given callbacks. Each attach must be followed by detach,
         * which the view calls when it leaves the window.
         */
        void attach(ScreenContracts.ViewCallbacks view);

        void detach();
    }

    /**
     * Custom view callbacks for the registration screen.
     */
    interface ViewCallbacks {

        void setTitle(String title);

        void setContent(String text);

        /**
         * Takes a string resource id, not the text itself.
         */
        void setLoginButtonText(int id);

        void setRegisterButtonVisible(boolean visible);
    }

    /**
     * Custom navigation interface for the registration screen.
     */
    interface Navigator extends RegistrationContracts.Navigator {

        void openSignIn();

        void openName();
    }
}
