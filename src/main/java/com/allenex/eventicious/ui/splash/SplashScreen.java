/*
 * Flow key for the splash screen. It builds the view and wires up the splash model, navigator and
 * presenter from the app component. The same event controller and notification DAO are handed to
 * both the registration presenter and the model. The key holds no state, so parceling writes
 * nothing and restoring just creates a new instance.
 */
package com.allenex.eventicious.ui.splash;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.common.DefaultStepNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;

/**
 * Splash screen is displayed when application is started.
 */

public final class SplashScreen extends flow.ClassKey implements Parcelable, ViewCreator {

    /**
     * Reads nothing from the parcel, matching the empty writeToParcel.
     */
    public static final Creator<SplashScreen> CREATOR = new Creator<SplashScreen>() {
        @Override
        public SplashScreen createFromParcel(final Parcel source) {
            return new SplashScreen();
        }

        @Override
        public SplashScreen[] newArray(final int size) {
            return new SplashScreen[size];
        }
    };

    @Override
    public View createView(final Context context) {
        // Each createView call builds a new model, navigator and presenter; nothing is cached on
        // the key.
        final App.AppComponent appState = App.getApp(context).getAppComponent();
        final RegistrationStatePresenter registrationPresenter =
                new RegistrationStatePresenter(
                        appState.getEventsStorage().getController(),
                        appState.getDatabase().getNotificationDao(),
                        appState.getDatabase().getSyncStore(),
                        new DefaultStepNavigator(context));
        final SplashModel model = new SplashModel(
                appState.getEventsStorage().getController(),
                appState.getReports(),
                appState.getAuth().getRegistrationStore(),
                appState.getDatabase().getNotificationDao());
        final SplashNavigatorImpl navigator = new SplashNavigatorImpl(context);
        final SplashPresenterImpl presenter = new SplashPresenterImpl(model, navigator, registrationPresenter);
        final SplashLayout view = new SplashLayout(context);
        // Set before the view is returned, so the presenter is in place by the time the view is
        // attached to a window and calls attach.
        view.setPresenter(presenter);

        return view;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }
}
