/*
 * Builds the chat list for a key that holds no state. It takes the event controller and the DAOs
 * from the app component and wires a ChatsModel and a navigator into a ChatsPresenter. It then
 * pairs the presenter with an attendee search source in the view. The equality and parcel code
 * make every instance the same key with nothing to save.
 */
package com.allenex.eventicious.ui.chat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.attendees.list.common.AttendeeSearchController;
import com.allenex.eventicious.ui.attendees.list.common.AttendeeSearchSource;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.search.Search;
import com.allenex.eventicious.utils.DeviceInfo;

import ooo.shpyu.R;

/**
 * The event's chats: the list of conversations and a contact search that starts a new one. The
 * key holds no state.
 */
@Screen
public final class ChatScreen implements ViewCreator {

    public ChatScreen() {
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();
        final EventContracts.EventController events = appComponent.getEventsStorage().getEventController();

        // A new presenter and model are made for each created view, so no chat state outlives it.
        final ChatsPresenter presenter = new ChatsPresenter(
                new ChatsModel(events, appComponent.getDatabase().getChatDao(), appComponent.getDatabase().getAttendeeDao()),
                new ChatNavigatorImpl(context));

        // The search is limited to attendees under the chat search type. It shares the event
        // controller instance the model uses.
        final AttendeeSearchSource searchSource = new AttendeeSearchSource(
                Attendee.Role.ATTENDEE,
                Search.Type.CHAT_ATTENDEE,
                events,
                appComponent.getFavorites().getRemoteSource(),
                appComponent.getDatabase().getAttendeeDao(),
                appComponent.getDatabase().getNotificationDao(),
                appComponent.getAnalytics(),
                DeviceInfo.getAndroidId(appComponent.getContext()));

        final ChatListView view = new ChatListView(context);
        // The presenter goes to the search controller as well; ChatsPresenter implements
        // Search.Router, so found contacts and the overlay's back arrow come back to it.
        view.setPresenter(presenter,
                new AttendeeSearchController(searchSource, presenter, R.string.attendees_search_placeholder));
        return view;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Any two ChatScreen objects are equal, so Flow treats every instance as the same key.
     */
    @Override
    public boolean equals(final Object o) {
        return o instanceof ChatScreen;
    }

    @Override
    public int hashCode() {
        // The hash comes from the class alone, which keeps it consistent with equals.
        return ChatScreen.class.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written because there are no fields; CREATOR rebuilds a fresh instance.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }

    public static final Parcelable.Creator<ChatScreen> CREATOR = new Parcelable.Creator<ChatScreen>() {
        @Override
        public ChatScreen createFromParcel(final Parcel source) {
            return new ChatScreen();
        }

        @Override
        public ChatScreen[] newArray(final int size) {
            return new ChatScreen[size];
        }
    };
}
