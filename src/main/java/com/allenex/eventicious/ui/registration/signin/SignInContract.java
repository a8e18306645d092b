/*
 * Declares the four roles of the PIN sign-in screen: the view the presenter drives, the presenter
 * the view calls, the router for leaving the screen, and the data source that answers questions
 * about the attendee and performs authentication. The data source returns RxJava Maybe and Single
 * types, so the presenter chooses threads and owns the subscriptions.
 */
package com.allenex.eventicious.ui.registration.signin;

import com.allenex.eventicious.api.model.user.PinStatus;
import com.allenex.eventicious.ui.registration.base.RegistrationContracts;
import com.allenex.eventicious.ui.registration.common.PostAuth;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

interface SignInContract {

    interface SignInView {
        /**
         * Shortcut for a message with no follow-up action; it delegates to showMessage with a null
         * Runnable.
         */
        default void showErrorResId(int errorRes) {
            showMessage(errorRes, null);
        }

        Observable<String> textChanges();

        void setAnalyticsScreen(String name);

        void setNextEnabled(boolean isEnabled);

        void showFormattedMessage(int messageRes, Object... formatArgs);

        void showMessage(int messageRes, Runnable action);

        void setHint(String name);

        void setProgressVisible(boolean visible);

        void setTitleRes(int textRes);

        void showLoading();

        void setInputEnabled(boolean enabled);

        void hideLoading();

        void clearInput();

        void clearPinInput();

        void resendPin();

        void setPinLength(int pinLength);
    }

    interface SignInPresenter extends RegistrationContracts.ScreenView {

        void bindView(SignInView view);

        void unbindView();

        void onResendPin();

        void onViewResumed();
    }

    interface SignInRouter extends RegistrationContracts.Navigator {

        void navigateToName();
    }

    interface SignInDataSource extends RegistrationContracts.Presenter {

        /**
         * Can complete empty when there is no name to show as a hint.
         */
        Maybe<String> attendeeName();

        Single<Boolean> hasNoAttendee();

        Single<Boolean> hasNoAttendeeId();

        Single<Boolean> isPhoneContact();

        Single<Boolean> canSendPin();

        Single<PinStatus> pinStatus();

        /**
         * Takes the entered PIN and resolves to the action to run once authentication succeeds.
         */
        Single<PostAuth.Action> requestAuth(String pin);
    }
}
