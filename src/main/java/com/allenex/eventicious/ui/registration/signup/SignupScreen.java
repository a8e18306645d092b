/*
 * Acts as a flow key for the signup name step. It holds the contact type key and contact value and
 * parcels both so the key can be rebuilt from a Parcel. Each createView call builds a new screen:
 * it takes services from the app component, wraps a contact presenter and a router in the signup
 * presenter, and attaches it to a new name view. The toolbar is bound to a state source built from
 * the same contact type key.
 */
package com.allenex.eventicious.ui.registration.signup;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.common.ToolbarBinder;
import com.allenex.eventicious.ui.registration.common.ToolbarStateSource;

public final class SignupScreen extends flow.ClassKey implements Parcelable, ViewCreator {
    private final RegistrationCommonKey contactType;
    private final String contactValue;

    public SignupScreen(final RegistrationCommonKey contactType, final String contactValue) {
        this.contactType = contactType;
        this.contactValue = contactValue;
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent applicationComponent = App.getApp(context)
            .getAppComponent();

        final EventContracts.EventController eventController = applicationComponent.getEventsStorage()
            .getEventController();
        final SignupRouter router = new SignupRouter(context, contactType);
        final ContactPresenter contactPresenter = new ContactPresenter(eventController,
            applicationComponent.getAuth().getRegistrationStore(),
            applicationComponent.getAnalytics(),
            contactValue);
        final SignupPresenter signUpPresenter = new SignupPresenter(contactPresenter, router);

        final SignupNameView registrationView = new SignupNameView(context);
        registrationView.setPresenter(signUpPresenter);

        // The toolbar state source gets its own fetch of the event controller plus the same
        // contact type key the router uses.
        final ToolbarStateSource toolbarStateProvider =
            new ToolbarStateSource(applicationComponent.getEventsStorage().getEventController(), new ThemeResolver(context), contactType);
        final ToolbarBinder toolbarPresenter = new ToolbarBinder(toolbarStateProvider);
        registrationView.getToolbar()
            .setPresenter(toolbarPresenter);

        return registrationView;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order, type key then value, must match the reads in createFromParcel.
        dest.writeParcelable(contactType, flags);
        dest.writeString(contactValue);
    }

    public static final Parcelable.Creator<SignupScreen> CREATOR = new Parcelable.Creator<SignupScreen>() {
        @Override
        public SignupScreen createFromParcel(final Parcel source) {
            final RegistrationCommonKey contactType =
                source.readParcelable(getClass().getClassLoader());
            final String contactValue = source.readString();
            return new SignupScreen(contactType, contactValue);
        }

        @Override
        public SignupScreen[] newArray(final int size) {
            return new SignupScreen[size];
        }
    };
}
