/*
 * Flow key for the search screen that also builds its view. It carries the common registration
 * key, an attendee id and the found profiles, and writes them to a Parcel so the key can be
 * restored. createView wires the router, interactor, presenter and view together from app-wide
 * components plus the AttendeeModel registered as a Flow service, then gives the toolbar its own
 * binder.
 */
package com.allenex.eventicious.ui.registration.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.common.ToolbarBinder;
import com.allenex.eventicious.ui.registration.common.ToolbarStateSource;
import com.allenex.eventicious.util.Preconditions;

import flow.Flow;

import java.util.ArrayList;
import java.util.List;

public final class SearchScreen implements Parcelable, ViewCreator {

    public static final Creator<SearchScreen> CREATOR = new Creator<SearchScreen>() {

        @Override
        public SearchScreen[] newArray(final int size) {
            return new SearchScreen[size];
        }

        @Override
        public SearchScreen createFromParcel(final Parcel in) {
            // Reads in the same order writeToParcel writes: common key, attendee id, then the
            // profile list. Changing one order without the other breaks restoring.
            final RegistrationCommonKey commonKey = in.readParcelable(getClass().getClassLoader());
            final String attendeeId = in.readString();
            // readList fills an existing list, so an empty one is created first; the profile
            // class's loader lets it rebuild ProfileSearchItem values.
            final List<ProfileSearchItem> items = new ArrayList<>();
            in.readList(items, ProfileSearchItem.class.getClassLoader());

            return new SearchScreen(commonKey, attendeeId, items);
        }
    };

    private final RegistrationCommonKey commonKey;
    private final String attendeeId;
    private final List<ProfileSearchItem> profiles;

    public SearchScreen(final RegistrationCommonKey commonKey, final String attendeeId, final List<ProfileSearchItem> profiles) {
        this.commonKey = commonKey;
        this.attendeeId = attendeeId;
        this.profiles = profiles;
    }

    @Override
    public View createView(final Context context) {

        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        // The AttendeeModel is not created here but looked up under this service name in the Flow
        // context, so it is shared with whatever registered it.
        final AttendeeModel attendeeModel = (AttendeeModel) Flow.getService("registration-service:attendee", context);
        Preconditions.checkNotNull("AttendeeModel is not bound to RegSearchKey. Please fix `RegistrationUiService`", attendeeModel);

        final SearchRouter router = new SearchRouter(context, commonKey, attendeeId);

        // The interactor gets the app-wide event controller, registration store, profile service
        // and analytics, plus this screen's model and profiles.
        final SearchInteractorImpl interactor = new SearchInteractorImpl(
                appComponent.getEventsStorage().getController(),
                appComponent.getAuth().getRegistrationStore(),
                appComponent.getApiClient().getProfileService(),
                appComponent.getAnalytics(),
                attendeeModel, profiles);

        // The presenter uses the router as its navigator and creates its own item binder.
        final SearchPresenter presenter = new SearchPresenter(interactor, router);

        final SearchView2 view = new SearchView2(context);
        // The presenter has to be set before the view is attached to a window, because
        // onAttachedToWindow calls it.
        view.setPresenter(presenter);

        // The toolbar gets its own binder, fed by the event controller, the theme and the common
        // key, separate from the search presenter.
        final ToolbarStateSource stateSource = new ToolbarStateSource(appComponent.getEventsStorage().getController(), new ThemeResolver(context), commonKey);
        final ToolbarBinder toolbarBinder = new ToolbarBinder(stateSource);
        view.getToolbar().setPresenter(toolbarBinder);

        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(commonKey, flags);
        dest.writeString(attendeeId);
        // The profiles are written last, matching the read order in createFromParcel.
        dest.writeList(profiles);

    }
}
