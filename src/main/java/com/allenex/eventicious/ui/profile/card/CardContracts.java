/*
 * Contracts for the profile card screen. The view renders the profile, the code bitmap and errors.
 * The presenter receives user actions and lifecycle calls. The source supplies reactive data, and
 * the navigator performs screen changes. The presenter is the only piece that works with all three
 * of the others.
 */
package com.allenex.eventicious.ui.profile.card;

import android.graphics.Bitmap;

import com.allenex.eventicious.db.entities.ProfileEntity;

import io.reactivex.Observable;

interface CardContracts {
    interface CardView {
        void showQrCode(final Bitmap qrCode);

        void showProfile(final ProfileEntity profile);

        /**
         * error is a string resource id; the presenter passes
         * R.string.profile_card_profile_not_available.
         */
        void showError(final int error);
    }

    interface CardPresenter {
        void attachView(final CardView view);

        void detachView();

        void onBackClicked();

        void onEditClicked();

        void onTermsClicked();

        void onCloseClicked();
    }

    interface CardSource {
        Observable<String> getTermsText();

        Observable<ProfileEntity> getProfile();

        Observable<Bitmap> getQrCode();

        /**
         * Any emission means the screen should be left; the emitted value itself is ignored.
         */
        Observable<Object> watchProfileLoaded();
    }

    interface CardNavigator {
        void openTerms(final String terms);

        void openEditProfile();

        void goBack();

        void exitScreen();
    }
}
