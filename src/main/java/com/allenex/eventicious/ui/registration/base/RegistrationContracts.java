package com.allenex.eventicious.ui.registration.base;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.ProfileHandler;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * A collection of contracts for presentation logic in the registration flow.
 */

public interface RegistrationContracts {

    /**
     * An interface to navigate within the registration process.
     */
    interface Navigator {

        /**
         * Navigates to the registration screen found in the history.
         */
        void goToRegistration();

        /**
         * In the base implementation, leaves registration towards the return target of the screen
         * key.
         */
        void goBack();

        /**
         * Leaves the registration process for the events list.
         */
        void openEvents();
    }

    /**
     * An interface for displaying visual representation of the registration process.
     */
    interface ScreenView {

        /**
         * Handles the "continue without registration" action.
         */
        void goBack();

        /**
         * Handles the exit action by leaving registration for the events list.
         */
        void openEvents();

        /**
         * Answers a back press through RegistrationView.onBackPressed. The info screen's
         * implementation only tracks the press and always returns false.
         */
        boolean isSignInClosed();

        /**
         * Handles navigation to the registration screen.
         */
        void goToRegistration();
    }

    /**
     * An interface for handling presentation logic in the registration process.
     */
    interface Presenter {

        /**
         * Returns the current analytics tracker.
         *
         * @return the existing analytics tracker
         */
        Analytics getTracker();

        /**
         * Returns the current event.
         *
         * @return a provider of the event
         */
        Maybe<ProfileHandler> getEvent();

        /**
         * Returns a flag of the registration availability.
         *
         * @return a single provider of the the flag
         */
        Single<Boolean> isRegistrationOpen();

        /**
         * Skips the registration for the current event.
         *
         * @return a completable that notifies whether the data has been stored successfully.
         */
        Completable initSession();
    }
}
