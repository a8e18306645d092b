/*
 * Contracts for the personal info screen. The view shows a title and an HTML description and
 * toggles the toolbar and continue button. The presenter handles lifecycle and clicks, the source
 * supplies the texts and the screen mode, and the navigator moves to registration or back.
 */
package com.allenex.eventicious.ui.profile.personalinfo;

import io.reactivex.Observable;

interface PersonalInfoContracts {
    interface PersonalInfoView {

        void showTitle(final String title);

        void setToolbarVisible(final boolean visible);

        void showDescription(final String details);

        void setContinueVisible(final boolean visible);

    }

    interface PersonalInfoPresenter {

        void attachView(final PersonalInfoView view);

        void detachView();

        void loadDetails();

        void cancelLoading();

        void onContinueClicked();

        void onBackClicked();

    }

    interface PersonalInfoSource {

        Observable<String> getProfileName();

        Observable<String> getProfileDetails();

        /**
         * Returns the int the screen was created with; the presenter treats 0 and 1 as layout
         * modes.
         */
        int getProfileId();

    }

    interface PersonalInfoNavigator {
        void openRegistration();

        void goBack();
    }
}
