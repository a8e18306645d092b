/*
 * Identifies one contact details screen and builds it. The key carries event and attendee ids, a
 * display name, the entry source and the initial tab, and it survives parceling. createView wires
 * a fresh model, presenters, actions and view for that attendee. Equality and hash use only the
 * attendee id, so keys for the same attendee compare equal whatever their event, source or tab.
 */
package com.allenex.eventicious.ui.attendees.details;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.chats.DbChatRoomSource;
import com.allenex.eventicious.services.chats.SessionActionsImpl;
import com.allenex.eventicious.services.favorites.FavoriteAttendeeInteractor;
import com.allenex.eventicious.ui.attendees.details.header.ContactHeaderNavigator;
import com.allenex.eventicious.ui.attendees.details.header.ContactHeaderPresenter;
import com.allenex.eventicious.ui.attendees.details.options.ContactOptionsPresenter;
import com.allenex.eventicious.ui.attendees.details.options.ContactOptionsSource;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.utils.DeviceInfo;

@Screen
public final class ContactKey implements Parcelable, Identifiable, ViewCreator {
    public final static Parcelable.Creator<ContactKey> CREATOR = new Parcelable.Creator<ContactKey>() {
        @Override
        public ContactKey createFromParcel(Parcel source) {
            return new ContactKey(source);
        }

        @Override
        public ContactKey[] newArray(int size) {
            return new ContactKey[size];
        }
    };

    private final long eventId;

    private final long attendeeId;

    private final String name;

    private final Source source;

    /**
     * Tab selected first; CHAT also makes createView show content immediately.
     */
    private final ContactTab.Type tab;

    public ContactKey(long eventId, long attendeeId, String name, Source source, ContactTab.Type tab) {
        this.eventId = eventId;
        this.attendeeId = attendeeId;
        this.name = name;
        this.source = source;
        this.tab = tab;
    }

    /**
     * Defaults to opening the info tab.
     */
    public ContactKey(long eventId, long attendeeId, String name, Source source) {
        this(eventId, attendeeId, name, source, ContactTab.Type.INFO);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side alone shifts
     * every later field. Enums come back by ordinal, so reordering Source or ContactTab.Type
     * constants changes the meaning of parceled keys.
     */
    private ContactKey(Parcel in) {
        this.eventId = in.readLong();
        this.attendeeId = in.readLong();
        this.name = in.readString();
        this.source = Source.values()[in.readInt()];
        this.tab = ContactTab.Type.values()[in.readInt()];
    }

    @Override
    public View createView(Context context) {
        // Every collaborator is created anew on each call, so each created view gets its own
        // model, presenters and actions.
        App.AppComponent appComponent = App.getApp(context).getAppComponent();

        FavoriteAttendeeInteractor interactor = new FavoriteAttendeeInteractor(
                appComponent.getEventsStorage().getEventController(),
                appComponent.getDatabase().getFavoriteDao(),
                appComponent.getDatabase().getAttendeeDao(),
                appComponent.getAnalytics(),
                source,
                DeviceInfo.getAndroidId(appComponent.getContext()),
                attendeeId);

        AttendeeModel2 model = new AttendeeModel2(appComponent, eventId, attendeeId);

        ContactPresenter presenter = new ContactPresenter(model, interactor, tab);

        DbChatRoomSource chatRoomSource = new DbChatRoomSource(
                eventId,
                attendeeId,
                appComponent.getDatabase().getNotificationDao(),
                appComponent.getDatabase().getChatRoomDao());

        // The key's name becomes the fallback contact name when no stored attendee is found.
        SaveContactAction saveContactAction = new SaveContactAction(
                context,
                appComponent.getDatabase().getAttendeeDao(),
                eventId,
                attendeeId,
                name);

        SessionActionsImpl sessionActions = new SessionActionsImpl(
                appComponent.getChatServices().getSessionRegistry(),
                eventId,
                attendeeId);

        ContactOptionsSource optionsSource = new ContactOptionsSource(chatRoomSource);
        ContactOptionsPresenter optionsPresenter = new ContactOptionsPresenter(
                optionsSource,
                saveContactAction,
                sessionActions);

        ContactHeaderNavigator navigator = new ContactHeaderNavigator(context);
        ContactHeaderPresenter headerPresenter = new ContactHeaderPresenter(navigator);

        ContactDetailsView view = new ContactDetailsView(context);
        view.setName(name);
        // Only the chat entry shows content before the presenter is set; other tabs keep the
        // view's initial state.
        if (tab == ContactTab.Type.CHAT) {
            view.showContent();
        }
        view.setPresenter(presenter);
        view.setOptionsMenuPresenter(optionsPresenter);
        view.setHeaderPresenter(headerPresenter);

        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactKey that = (ContactKey) o;

        return attendeeId == that.attendeeId;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode, XOR of the high and low 32 bits, consistent with equals
        // comparing only attendeeId.
        return (int) (attendeeId ^ (attendeeId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the private constructor reads back.
        dest.writeLong(eventId);
        dest.writeLong(attendeeId);
        dest.writeString(name);
        dest.writeInt(source.ordinal());
        dest.writeInt(tab.ordinal());
    }

    @Override
    public long getAttendeeId() {
        return attendeeId;
    }

    public enum Source {
        ATTENDEE, SPEAKER
    }
}
