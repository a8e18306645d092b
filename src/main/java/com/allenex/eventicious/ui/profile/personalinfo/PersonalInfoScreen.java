/*
 * History key for the personal info screen, carrying one int, profileId, which becomes the screen
 * mode. createView wires a data source, navigator, presenter and layout from app component
 * services on every call. Parceling writes the int, and CREATOR reads it back into a new key.
 */
package com.allenex.eventicious.ui.profile.personalinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoContracts.PersonalInfoSource;

@Screen
public final class PersonalInfoScreen extends flow.ClassKey implements Parcelable, ViewCreator {

    /**
     * Passed to the data source; the presenter reads 0 as continue button without toolbar and 1 as
     * toolbar without continue button.
     */
    private final int profileId;

    public PersonalInfoScreen(final int profileId) {
        this.profileId = profileId;
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        final EventController profileController = appComponent.getEventsStorage().getEventController();
        final NotificationDao attendeeStore = appComponent.getDatabase().getNotificationDao();
        final PersonalInfoSource source = new PersonalInfoDataSource(profileId, profileController, attendeeStore);

        final PersonalInfoNavigatorImpl navigator = new PersonalInfoNavigatorImpl(context);

        final PersonalInfoScreenPresenter presenter = new PersonalInfoScreenPresenter(source, navigator);

        final PersonalInfoLayout layout = new PersonalInfoLayout(context);
        // Set before the layout is returned and attached to a window, where onAttachedToWindow
        // uses it.
        layout.setPresenter(presenter);

        return layout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Must stay in step with createFromParcel, which reads this single int.
        dest.writeInt(profileId);
    }

    public static final Parcelable.Creator<PersonalInfoScreen> CREATOR = new Parcelable.Creator<PersonalInfoScreen>() {
        @Override
        public PersonalInfoScreen createFromParcel(final Parcel source) {
            return new PersonalInfoScreen(source.readInt());
        }

        @Override
        public PersonalInfoScreen[] newArray(final int size) {
            return new PersonalInfoScreen[size];
        }
    };
}
