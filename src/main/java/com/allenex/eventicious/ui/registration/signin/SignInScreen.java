/*
 * A Flow key for the PIN sign-in screen that also builds its view. It carries a parent state and
 * the shared registration key through parcels. createView assembles the screen from app
 * components: an interactor over the event, auth and profile services, a presenter with a
 * navigator and a post-auth handler, and a toolbar binder. The parent key is the stored state,
 * which places this screen under it in Flow's key tree.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.common.ActionHandler;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.common.PostAuthActionResolver;
import com.allenex.eventicious.ui.registration.common.PostAuthNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.common.ToolbarBinder;
import com.allenex.eventicious.ui.registration.common.ToolbarStateSource;

import flow.Flow;
import flow.TreeKey;

public final class SignInScreen implements Parcelable, ViewCreator, TreeKey {

    /**
     * Parent key for TreeKey; it is written to and read from the parcel first.
     */
    private final Parcelable state;
    private final RegistrationCommonKey params;

    public SignInScreen(Parcelable state, RegistrationCommonKey params) {
        this.state = state;
        this.params = params;
    }

    public static final Creator<SignInScreen> CREATOR = new Creator<SignInScreen>() {
        @Override
        public SignInScreen createFromParcel(Parcel source) {
            // Fields are read in the same order writeToParcel writes them: state, then params.
            Parcelable state = source.readParcelable(getClass().getClassLoader());
            RegistrationCommonKey params = source.readParcelable(getClass().getClassLoader());

            return new SignInScreen(state, params);
        }

        @Override
        public SignInScreen[] newArray(int size) {
            return new SignInScreen[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(state, flags);
        dest.writeParcelable(params, flags);
    }

    @Override
    public View createView(Context context) {
        App.AppComponent appComponent = App.getApp(context).getAppComponent();

        EventContracts.EventController eventStorage = appComponent.getEventsStorage().getController();

        AuthComponent authComponent = appComponent.getAuth();
        AuthComponent.RegistrationStore authStorage = authComponent.getRegistrationStore();
        ProfileService authApi = appComponent.getApiClient().getProfileService();
        AuthComponent.AuthService auth = authComponent.getService();

        Analytics analytics = appComponent.getAnalytics();

        // The attendee is looked up as a Flow service by this name; the interactor accepts a null
        // attendee and falls back to its defaults.
        AttendeeModel attendeeModel = (AttendeeModel) Flow.getService("registration-service:attendee", context);

        // Post-auth work is split in two: the resolver turns a login result into an action inside
        // the interactor's chain, and the handler consumes that action when the presenter
        // subscribes.
        PostAuth.ActionTransformer actionSource = new PostAuthActionResolver(eventStorage);
        PostAuth.ActionConsumer actionConsumer = new ActionHandler(new PostAuthNavigator(context, params));

        SignInContract.SignInRouter navigator = new SignInNavigator(context, params);
        // params.source is passed on so that successful sign-ins report it to analytics.
        SignInContract.SignInDataSource dataSource = new SignInInteractor(
                eventStorage,
                authStorage,
                auth,
                authApi,
                analytics,
                actionSource,
                attendeeModel,
                params.source
        );

        SignInContract.SignInPresenter presenter = new SignInPinPresenter(dataSource, navigator, actionConsumer);

        SignInView view = new SignInView(context);
        // Both the presenter and the toolbar binder are set before the view is returned to Flow.
        view.setPresenter(presenter);

        // The toolbar state is built from the event controller, read again from events storage,
        // together with a theme resolver and the same params.
        final ToolbarStateSource stateSource = new ToolbarStateSource(
                appComponent.getEventsStorage().getController(),
                new ThemeResolver(context),
                params);

        final ToolbarBinder toolbarPresenter = new ToolbarBinder(stateSource);
        view.getToolbar().setPresenter(toolbarPresenter);

        return view;
    }

    @Override
    public Object getParentKey() {
        return getState();
    }

    public Parcelable getState() {
        return state;
    }
}
