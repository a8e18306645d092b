/*
 * A Flow screen key that carries an event id and builds the event details screen. createView wires
 * the whole screen from the app component: the registration step navigator feeds a registration
 * state presenter, and that presenter, the interactor and the navigator feed EventPresenter. The
 * finished layout is returned with the presenter as its listener. Each createView call constructs
 * new instances of all of these. The key is Parcelable, so it can be written into and restored
 * from Flow's saved history.
 */
package com.allenex.eventicious.ui.events.details;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;

import flow.ClassKey;

public final class EventKey extends ClassKey implements ViewCreator, Parcelable {

    private final long eventId;

    public EventKey(final long eventId) {
        this.eventId = eventId;
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        // This navigator reads the event's visibility from the event DAO to choose the first
        // registration screen.
        final RegistrationContract.StartPresenter.StepNavigator registrationFlow =
                new RegistrationFlowFactory(context, appComponent.getDatabase().getEventInfoDao(), eventId);

        final RegistrationContract.StartPresenter registrationPresenter = new RegistrationStatePresenter(
                appComponent.getEventsStorage().getEventController(),
                appComponent.getDatabase().getNotificationDao(),
                appComponent.getDatabase().getSessionIdDao(),
                registrationFlow);

        final com.allenex.eventicious.ui.events.details.Event.Interactor interactor = new EventInteractor(
                appComponent,
                appComponent.getAuth().getRegistrationStore(),
                appComponent.getDatabase().getSessionIdDao(),
                appComponent.getAuth().getCurrentUserStore(),
                eventId);

        final Event.Navigation navigator =
                new EventNavigator(context);

        // Only the layout receives the presenter here, so the presenter has no other owner in this
        // method.
        final EventPresenter presenter = new EventPresenter(interactor, navigator, registrationPresenter);

        final EventDetailsLayout layout = new EventDetailsLayout(context);
        layout.setListener(presenter);

        return layout;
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
        // Only eventId is written; createFromParcel reads it back with readLong, so any new field
        // must be written and read in the same order in both places.
        dest.writeLong(eventId);
    }

    /**
     * Android requires this static CREATOR field to rebuild the key from a parcel.
     */
    public static final Creator<EventKey> CREATOR = new Creator<EventKey>() {
        @Override
        public EventKey createFromParcel(final Parcel in) {
            return new EventKey(in.readLong());
        }

        @Override
        public EventKey[] newArray(final int size) {
            return new EventKey[size];
        }
    };
}
