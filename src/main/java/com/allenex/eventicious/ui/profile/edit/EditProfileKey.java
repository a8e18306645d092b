/*
 * Acts as the Flow navigation key for the profile editing screen, carrying only an integer mode
 * that survives parceling. When Flow asks for a view, it pulls shared services from the
 * application component and the country-code service registered with Flow. It then builds the
 * model, navigator, registration presenter and presenter, and returns a layout wired to that
 * presenter. Each call builds a fresh graph, so views created from the same key share state only
 * through the application component's services.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent.AuthService;
import com.allenex.eventicious.services.event.EventContracts.CurrentEventStore;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.country.CountryCode;
import com.allenex.eventicious.ui.registration.common.FlowStepNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.allenex.eventicious.util.Preconditions;

import flow.Flow;

import io.reactivex.Scheduler;

public final class EditProfileKey extends flow.ClassKey implements Parcelable, ViewCreator {
    /**
     * Passed unchanged to EditProfileModel, where the value 1 adds the additional settings
     * section.
     */
    private final int mode;

    public EditProfileKey(int mode) {
        this.mode = mode;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which fits because only an int is
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel: this single int is the only value read back.
        dest.writeInt(this.mode);
    }

    @Override
    public View createView(Context context) {
        // Fetched and checked before any other dependency is obtained; the model keeps it to read
        // and store the selected phone country.
        final CountryCode countryService = (CountryCode) Flow.getService("country-code-service:country-code", context);
        Preconditions.checkState(
                "CountryCodeModel is not bound to EditProfileKey. Please fix `CountryCodeUiService`",
                countryService);

        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        final ProfileService profileService = appComponent.getApiClient().getProfileService();
        final EventDao.NotificationDao profileStorage = appComponent.getDatabase().getNotificationDao();
        final Scheduler scheduler = appComponent.getDatabase().getReports();
        final EventController syncer = appComponent.getEventsStorage().getEventController();
        final CurrentEventStore cacheService = appComponent.getEventsStorage().getCurrentEventStore();
        final Analytics analyticsService = appComponent.getAnalytics();
        final AuthService authService = appComponent.getAuth().getService();

        // The registration presenter gets its own FlowStepNavigator, built on the same event
        // controller the model uses.
        final RegistrationStatePresenter registrationPresenter = new RegistrationStatePresenter(
                appComponent.getEventsStorage().getEventController(),
                appComponent.getDatabase().getNotificationDao(),
                appComponent.getDatabase().getSessionIdDao(),
                new FlowStepNavigator(context, syncer));

        final EditProfileModel model = new EditProfileModel(
                profileService, profileStorage, scheduler, syncer, cacheService, authService,
                analyticsService, countryService, mode);

        final EditProfileNavigator view = new EditProfileNavigator(context);

        final EditProfilePresenter presenter = new EditProfilePresenter(model, view, registrationPresenter);

        // The layout is what Flow displays; it receives the presenter, which already holds the
        // model and the navigator.
        final EditProfileLayout navigator = new EditProfileLayout(context);
        navigator.setPresenter(presenter);

        return navigator;
    }

    public static final Creator<EditProfileKey> CREATOR = new Creator<EditProfileKey>() {
        @Override
        public EditProfileKey[] newArray(int size) {
            return new EditProfileKey[size];
        }

        @Override
        public EditProfileKey createFromParcel(Parcel in) {
            return new EditProfileKey(in.readInt());
        }
    };
}
