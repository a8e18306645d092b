/*
 * Declares the contract for the profile editing screen as four interfaces: a presenter driven by
 * lifecycle callbacks and field clicks, a model that loads and saves profile data through RxJava
 * types, a view that renders sections and dialogs, and a navigator for progress, errors and
 * leaving the screen. EditProfileKey builds the model, navigator and presenter together and hands
 * the presenter to the layout.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.os.Bundle;

import com.brarotix.adapter.AdapterItem;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileEditor;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;
import com.allenex.eventicious.ui.profile.notifications.NotificationSettingsData;

import io.reactivex.Single;

import java.util.List;

interface EditProfileContract {

    interface Presenter {
        void onStart();
        void onStop();
        void onResume();
        void onPause();
        void onSaveState(Bundle state);
        boolean onBackPressed();
        void onRestoreState(Bundle state);
        void bindView(ProfileView view);
        void onDestroy();
        void onFieldClick(ProfileField field);
    }

    interface Model {
        int getMode();
        Single<ProfileEditEvent> observePhoneCountry();
        Single<List<ProfileSection>> observeProfileSections();
        /**
         * EditProfileModel returns an empty list for any field without rules; rules exist only for
         * the phone and email keys, and only once the sections have been built.
         */
        List<Action> getFieldRules(ProfileField field);
        ProfileEditor getFormState();
        void setFormState(ProfileEditor formState);
        Analytics getAnalytics();
        io.reactivex.Completable saveProfile();
        io.reactivex.Completable refreshAuthorization();
        Single<NotificationSettingsData> observeProfileHeader();
        /**
         * EditProfileModel answers false while the form is still editing, and otherwise compares
         * against the phone recorded when the sections were last built.
         */
        boolean isPhoneChanged();
        void setSelectedPhone(ProfileEditEvent code);
    }

    interface ProfileView {
        io.reactivex.Observable<ProfileField> observeFieldClicks();

        void showCountries(List<AdapterItem> countries);
        void setLoading(boolean loading);
        void showTitle(int title);
        void showCloseButton();
        void showKeyboard();
        void clearFocus();
        void scrollToField(int id);
        void hideSections();
        void showSections(ProfileEditEvent phoneToSelect);
        void showDiscardDialog();
    }

    interface Navigator {
        void showProgress();
        void hideProgress();
        void showError(String title, String message);
        void finish();
        void showSavedMessage();
        void dismiss();
    }
}
