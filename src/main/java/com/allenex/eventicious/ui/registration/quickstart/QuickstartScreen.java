/*
 * Flow screen key for quickstart. When shown, it builds the full object graph by hand from the app
 * component: router, post-auth resolver and handler, interactor, presenter, card view and toolbar
 * binder. Its only state is id and key, both written to a Parcel. equals and hashCode use both, so
 * two instances with the same values compare as the same screen.
 */
package com.allenex.eventicious.ui.registration.quickstart;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.common.ActionHandler;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.common.PostAuthActionResolver;
import com.allenex.eventicious.ui.registration.common.PostAuthNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.common.ToolbarBinder;
import com.allenex.eventicious.ui.registration.common.ToolbarStateSource;

import java.util.Objects;

@Screen
public final class QuickstartScreen implements Parcelable, ViewCreator {

    private final RegistrationCommonKey key;
    private final long id;

    public static final Creator<QuickstartScreen> CREATOR = new Creator<QuickstartScreen>() {

        @Override
        public QuickstartScreen createFromParcel(final Parcel source) {
            // Reads the long before the key, the same order writeToParcel writes them; swapping
            // either side would misread the parcel.
            return new QuickstartScreen(source.readLong(), source.readParcelable(this.getClass().getClassLoader()));
        }

        @Override
        public QuickstartScreen[] newArray(final int size) {
            return new QuickstartScreen[size];
        }
    };

    /**
     * id becomes the interactor's eventId, and key supplies the toolbar state, the navigation keys
     * and the tracked sign-in source.
     */
    public QuickstartScreen(final long id, final RegistrationCommonKey key) {
        this.key = key;
        this.id = id;
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        final QuickstartContract.QuickstartRouter navigator = new QuickstartRouterImpl(context, key);
        // The resolver is passed to the interactor as its ActionTransformer and turns a logged-in
        // profile into a PostAuth.Action. ActionHandler then carries that action out through
        // postAuthNavigator.
        final PostAuthActionResolver actionResolver = new PostAuthActionResolver(
                appComponent.getEventsStorage().getEventController());
        final PostAuthNavigator postAuthNavigator = new PostAuthNavigator(context, key);
        final PostAuth.ActionConsumer actionConsumer = new ActionHandler(postAuthNavigator);

        final QuickstartContract.QuickstartInteractor interactor = new QuickstartInteractorImpl(
                appComponent.getDatabase().getNotificationDao(),
                appComponent.getAuth().getRegistrationStore(),
                appComponent.getEventsStorage().getEventController(),
                appComponent.getAuth().getService(),
                appComponent.getApiClient().getProfileService(),
                appComponent.getAuth().getUserStore(),
                appComponent.getAnalytics(),
                actionResolver,
                id
        );

        // key.source is the sign-in source sent with every tracked quickstart action.
        final QuickstartContract.QuickstartPresenter presenter = new QuickstartPresenterImpl(interactor, navigator, actionConsumer, key.source);
        final QuickstartCardView view = new QuickstartCardView(context);
        // The presenter is set here, before the view can be attached, because onAttachedToWindow
        // calls it straight away.
        view.setPresenter(presenter);

        final ToolbarStateSource stateSource = new ToolbarStateSource(
                appComponent.getEventsStorage().getEventController(),
                new ThemeResolver(context),
                key
        );

        final ToolbarBinder toolbarPresenter = new ToolbarBinder(stateSource);
        view.setToolbarPresenter(toolbarPresenter);

        return view;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeParcelable(key, flags);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final QuickstartScreen that = (QuickstartScreen) o;

        return id == that.id && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, id);
    }
}
