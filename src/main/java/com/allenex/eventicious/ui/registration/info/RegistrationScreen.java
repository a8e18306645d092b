/*
 * Flow key for the registration info screen; it is parcelable through its RegistrationCommonKey.
 * createView wires the screen by hand. From the app component it takes the event controller, the
 * registration store and analytics, then builds the data presenter, the navigator and the view
 * presenter that joins them. It then creates the RegistrationView, sets its presenter, and adds a
 * toolbar binder over a ToolbarStateSource made from the controller, a ThemeResolver and the
 * screen key.
 */
package com.allenex.eventicious.ui.registration.info;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.common.ToolbarBinder;
import com.allenex.eventicious.ui.registration.common.ToolbarStateSource;

public final class RegistrationScreen implements Parcelable, ViewCreator {

    public static final Creator<RegistrationScreen> CREATOR =
        new Creator<RegistrationScreen>() {
            @Override
            public RegistrationScreen createFromParcel(final Parcel source) {
                // Reads back the only value that writeToParcel writes, so the two methods must
                // stay in step.
                return new RegistrationScreen((RegistrationCommonKey)source
                    .readParcelable(getClass().getClassLoader()));
            }

            @Override
            public RegistrationScreen[] newArray(final int size) {
                return new RegistrationScreen[size];
            }
        };

    private final RegistrationCommonKey screenKey;

    public RegistrationScreen(final RegistrationCommonKey screenKey) {
        this.screenKey = screenKey;
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        final EventContracts.EventController dataSource = appComponent
            .getEventsStorage()
            .getController();

        final AuthComponent.RegistrationStore authManager = appComponent
            .getAuth()
            .getRegistrationStore();

        final Analytics tracker = appComponent
            .getAnalytics();

        // A new presenter, navigator and view presenter are built on every createView call, so
        // nothing is shared between views.
        final ScreenPresenter presenter =
            new ScreenPresenter(dataSource, authManager, tracker);

        final ScreenNavigator navigator =
            new ScreenNavigator(context, screenKey);

        final ScreenViewPresenter screenViewPresenter =
            new ScreenViewPresenter(presenter, navigator);

        final RegistrationView view = new RegistrationView(context);
        view.setPresenter(screenViewPresenter);

        // The toolbar source gets the controller from the app component again instead of reusing
        // dataSource.
        final ToolbarStateSource toolbarStateSource = new ToolbarStateSource(
            appComponent.getEventsStorage().getController(),
            new ThemeResolver(context),
            screenKey
        );

        // Both presenters are set before the view is returned, so they are in place before the
        // view can be attached to a window.
        view.setToolbarPresenter(new ToolbarBinder(toolbarStateSource));

        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The screen key is the only state written, so it is all that survives parceling.
        dest.writeParcelable(screenKey, flags);
    }
}
