/*
 * Flow history key for the confirmation screen that also builds its view. It carries the common
 * registration key, the confirmation key and the chosen confirmation type, and parcels all three
 * so Flow can restore them. createView looks up the country-code and attendee models bound as Flow
 * services, wires interactor, router and presenter around a new ConfirmationView, and attaches a
 * toolbar binder. The type holder is passed to the interactor by reference, so a type chosen on
 * one view is still there when the view is rebuilt from this key.
 */
package com.allenex.eventicious.ui.registration.confirmation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.country.CountryCode;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.common.ToolbarBinder;
import com.allenex.eventicious.ui.registration.common.ToolbarStateSource;
import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;
import com.allenex.eventicious.util.Preconditions;

import flow.Flow;

import java.util.concurrent.atomic.AtomicReference;

import ooo.shpyu.R;

public final class ConfirmationScreen extends flow.ClassKey implements Parcelable, ViewCreator {
    public static final Parcelable.Creator<ConfirmationScreen> CREATOR =
        new Parcelable.Creator<ConfirmationScreen>() {
            @Override
            public ConfirmationScreen createFromParcel(final Parcel source) {
                // Reads in the same order writeToParcel writes: common key, confirmation key, then
                // the type, which may be null.
                final RegistrationCommonKey commonKey =
                    source.readParcelable(getClass().getClassLoader());
                final RegConfirmationKey regConfirmationKey =
                    source.readParcelable(getClass().getClassLoader());
                final ProfileComponent.ConfirmationType confirmationType =
                    (ProfileComponent.ConfirmationType) source.readSerializable();
                final ConfirmationScreen screen = new ConfirmationScreen(commonKey, regConfirmationKey);
                screen.confirmationType.set(confirmationType);
                return screen;
            }

            @Override
            public ConfirmationScreen[] newArray(int size) {
                return new ConfirmationScreen[size];
            }
        };

    private final RegistrationCommonKey commonKey;
    private final RegConfirmationKey confirmationKey;
    /**
     * One holder per key instance; the interactor writes to it and writeToParcel saves its current
     * value.
     */
    private final AtomicReference<ProfileComponent.ConfirmationType> confirmationType
        = new AtomicReference<>();

    public ConfirmationScreen(final RegistrationCommonKey commonKey,
                              final RegConfirmationKey confirmationKey) {
        this.commonKey = commonKey;
        this.confirmationKey = confirmationKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(commonKey, flags);
        dest.writeParcelable(confirmationKey, flags);
        // A null type is written as null and read back as null, leaving the holder empty.
        dest.writeSerializable(confirmationType.get());
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();
        // Both models are looked up by service name on the context and passed to
        // Preconditions.checkNotNull with a message naming the binding that provides them.
        final CountryCode countryCodeModel =
            (CountryCode) Flow.getService("country-code-service:country-code", context);
        Preconditions.checkNotNull("CountryCodeModel is not bound to RegConfirmationKey. " +
            "Please fix `CountryCodeUiService`", countryCodeModel);
        final AttendeeModel attendeeModel = (AttendeeModel) Flow.getService("registration-service:attendee", context);
        Preconditions.checkNotNull("AttendeeModel is not bound to RegConfirmationKey. " +
            "Please fix `RegistrationUiService`", attendeeModel);
        // A fresh interactor, router and presenter are built on every call; the shared type holder
        // and the bound models carry state across rebuilt views.
        final RegConfirmationContract.ConfirmationInteractor interactor =
            new ConfirmationInteractorImpl(appComponent.getEventsStorage().getEventController(),
                appComponent.getAuth().getRegistrationStore(),
                appComponent.getEventsStorage().getCurrentEventStore(),
                countryCodeModel,
                appComponent.getApiClient().getProfileService(),
                appComponent.getAnalytics(),
                confirmationKey, confirmationType, attendeeModel);
        final RegConfirmationContract.ConfirmationNavigator router = new ConfirmationRouter(context, commonKey);
        final ConfirmationPresenterImpl presenter = new ConfirmationPresenterImpl(interactor, router);
        final ConfirmationView view = new ConfirmationView(context);
        view.setPresenter(presenter);
        view.setId(R.id.reg_confirmation);
        // The toolbar gets its own binder, fed by the event controller, a theme resolver and the
        // common key, apart from the presenter.
        ToolbarBinder toolbarBinder = new ToolbarBinder(new ToolbarStateSource(
            appComponent.getEventsStorage().getEventController(),
            new ThemeResolver(context), commonKey));
        view.getToolbar().setPresenter(toolbarBinder);
        return view;
    }
}
