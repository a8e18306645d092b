package com.allenex.eventicious.ui.profile.hide;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.common.FlowStepNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;

import io.reactivex.Scheduler;

/**
 * Screen for hiding the profile. It holds no state, so parceling writes nothing and restoring
 * builds a fresh instance.
 */
public final class ProfileHideScreen extends flow.ClassKey implements Parcelable, ViewCreator
{
    public static final Parcelable.Creator<ProfileHideScreen> CREATOR = new Parcelable.Creator<ProfileHideScreen>()
    {
        @Override
        public ProfileHideScreen createFromParcel(Parcel in)
        {
            return new ProfileHideScreen();
        }

        @Override
        public ProfileHideScreen[] newArray(int size)
        {
            return new ProfileHideScreen[size];
        }
    };

    public ProfileHideScreen()
    {
    }

    @Override
    public View createView(Context context)
    {
        final App.AppComponent services = App.getApp(context).getAppComponent();

        final ProfileService api = services.getApiClient().getProfileService();
        final EventContracts.EventController eventController = services.getEventsStorage().getEventController();
        final AuthComponent.AuthService authService = services.getAuth().getAuthService();
        // The database scheduler is handed to the interactor for the local session clear.
        final Scheduler scheduler = services.getDatabase().getScheduler();
        final Analytics analytics = services.getAnalytics();

        // Used as the start presenter: once the profile is hidden, the presenter calls its proceed
        // to move on.
        final RegistrationStatePresenter registrationStatePresenter = new RegistrationStatePresenter(services.getEventsStorage().getEventController(),
                services.getDatabase().getNotificationDao(), services.getDatabase().getSessionIdDao(),
                new FlowStepNavigator(context, eventController));

        final HideProfileInteractor interactor = new HideProfileInteractor(api, eventController, authService, scheduler, analytics);
        final HideProfileRouter router = new HideProfileRouter(context);

        final HideProfilePresenter presenter = new HideProfilePresenter(interactor, router, registrationStatePresenter);
        final HideProfileView view = new HideProfileView(context);
        view.setPresenter(presenter);

        return view;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Must stay empty while createFromParcel reads nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }
}
