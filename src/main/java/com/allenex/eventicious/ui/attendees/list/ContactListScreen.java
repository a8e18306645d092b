/*
 * Flow screen key that builds the attendee list pager for a contact id and contact source.
 * createView reads the event controller from the app component, then joins an AttendeeTabsSource,
 * a ContactListNavigator and a ContactListPresenter inside a PagerView that has the search menu.
 * The key survives in a Parcel as the id string plus the serialized source. equals and hashCode
 * use those same two fields.
 */
package com.allenex.eventicious.ui.attendees.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.pager.AttendeeTabsSource;
import com.allenex.eventicious.ui.pager.PagerView;

import java.util.Objects;

import ooo.shpyu.R;

@Screen
public final class ContactListScreen implements Parcelable, ViewCreator {

    public static final Creator<ContactListScreen> CREATOR = new Creator<ContactListScreen>() {
        @Override
        public ContactListScreen createFromParcel(Parcel in) {
            return new ContactListScreen(in);
        }

        @Override
        public ContactListScreen[] newArray(int size) {
            return new ContactListScreen[size];
        }
    };

    private final String contactId;
    private final ContactKey.Source source;

    public ContactListScreen(String contactId, ContactKey.Source source) {
        this.contactId = contactId;
        this.source = source;
    }

    private ContactListScreen(Parcel in) {
        contactId = in.readString();
        // Must read in the same order writeToParcel writes: string first, then the serializable
        // source.
        source = (ContactKey.Source) in.readSerializable();
    }

    @Override
    public View createView(Context context) {
        final EventContracts.EventController controller = App.getApp(context).getAppComponent().getEventsStorage().getEventController();
        // This local shadows the field; the ContactKey.Source is reached as this.source below.
        final AttendeeTabsSource source = new AttendeeTabsSource(controller, contactId);

        // The navigator gets this screen so that its reset can pass it to the search screen.
        final ContactListNavigator navigator = new ContactListNavigator(context, this, this.source);
        final ContactListPresenter presenter = new ContactListPresenter(context, source, navigator, this.source);

        final PagerView pagerView = new PagerView(context);

        pagerView.setToolbarMenu(R.menu.m_search);
        pagerView.setPresenter(presenter);

        return pagerView;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactListScreen that = (ContactListScreen) o;
        // Two keys with the same id and source are equal, so navigating to an equal key is treated
        // as the same screen.
        return Objects.equals(contactId, that.contactId) &&
                Objects.equals(source, that.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contactId, source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeSerializable(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
