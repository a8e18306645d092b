/*
 * Identifies one attendee chat by event id, attendee id and chat name, can be written to and read
 * from a Parcel, and builds the chat screen on demand. createView pulls dependencies from the
 * application component and wires an AttendeeChatView with three presenters. These are a messages
 * presenter over a database-backed room source, an invitation presenter over session actions, and
 * a presenter that supplies the chat title and the event branding. All three are scoped to the
 * same eventId and attendeeId, and each createView call builds new instances of every one of them.
 */
package com.allenex.eventicious.ui.chat.attendee;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.chats.DbChatRoomSource;
import com.allenex.eventicious.services.chats.SessionActionsImpl;
import com.allenex.eventicious.ui.attendees.details.Identifiable;
import com.allenex.eventicious.ui.chat.messages.ChatMessagesContract;
import com.allenex.eventicious.ui.chat.messages.ChatMessagesModel;
import com.allenex.eventicious.ui.chat.messages.ChatMessagesPresenter;
import com.allenex.eventicious.ui.chat.messages.InvitationContract;
import com.allenex.eventicious.ui.chat.messages.InvitationPresenterImpl;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.allenex.eventicious.ui.registration.common.SingleStepNavigator;

public final class AttendeeChat implements Parcelable, Identifiable, ViewCreator {
    private final long eventId;
    private final long attendeeId;
    private final String chatName;

    public AttendeeChat(final long eventId, final long attendeeId, final String chatName) {
        this.eventId = eventId;
        this.attendeeId = attendeeId;
        this.chatName = chatName;
    }

    /**
     * Returns true; AttendeeChatView inflates its own toolbar.
     */
    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();
        final AttendeeChatView view = new AttendeeChatView(context);
        // The messages and invitation presenters go to the inner messages view, and the screen
        // presenter is set last on the outer view. All three must be in place before the view
        // appears, because its onViewAppeared calls the screen presenter directly.
        view.setChatMessagesPresenter(createMessagesPresenter(appComponent, context));
        view.setChatInvitationPresenter(createInvitationPresenter(appComponent));
        view.setPresenter(createPresenter(appComponent));

        return view;
    }

    /**
     * Reads eventId, attendeeId and chatName in the same order writeToParcel writes them. Changing
     * one order without the other corrupts the restored key.
     */
    private AttendeeChat(final Parcel source) {
        eventId = source.readLong();
        attendeeId = source.readLong();
        chatName = source.readString();
    }

    @Override
    public boolean equals(final Object o) {
        // Equality uses eventId and attendeeId only. Two keys for the same chat and event are equal
        // even when chatName differs.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final AttendeeChat that = (AttendeeChat) o;

        return eventId == that.eventId && this.attendeeId == that.attendeeId;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit id into 32 bits by xoring its two halves, then combines the results
        // with the factor 31. It uses the same two fields as equals and leaves out chatName, so
        // equal keys hash alike. Example: eventId 1 and attendeeId 2 give 31 * 1 + 2 = 33.
        int result = (int) (eventId ^ (eventId >>> 32));
        result = 31 * result + (int) (attendeeId ^ (attendeeId >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order must match the Parcel constructor: eventId, attendeeId, then chatName.
        dest.writeLong(eventId);
        dest.writeLong(attendeeId);
        dest.writeString(chatName);
    }

    /**
     * Lets the framework recreate keys from a parcel through the private Parcel constructor.
     */
    public static final Creator<AttendeeChat> CREATOR = new Creator<AttendeeChat>() {
        public AttendeeChat createFromParcel(final Parcel source) {
            return new AttendeeChat(source);
        }

        public AttendeeChat[] newArray(final int size) {
            return new AttendeeChat[size];
        }
    };

    @Override
    public long getAttendeeId() {
        return attendeeId;
    }

    private ChatMessagesContract.ChatMessagesPresenter createMessagesPresenter(final App.AppComponent appComponent,
                                                                               final Context context) {
        // Each call builds its own registration state presenter from the event source and the
        // notification and session id DAOs. It is handed to the messages presenter together with
        // the model.
        final RegistrationStatePresenter registrationStatePresenter = new RegistrationStatePresenter(
                appComponent.getEventsStorage().getEventSource(),
                appComponent.getDatabase().getNotificationDao(),
                appComponent.getDatabase().getSessionIdDao(),
                new SingleStepNavigator(context, 5)
        );

        // The room source and the model share the attendee and chat DAOs, and both are scoped to
        // this eventId and attendeeId.
        final DbChatRoomSource chatRoomSource = new DbChatRoomSource(
                eventId,
                attendeeId,
                appComponent.getDatabase().getNotificationDao(),
                appComponent.getDatabase().getChatDao()
        );

        // The model also takes the chat session registry, the event info DAO, the event source,
        // the current auth session and the room source built above.
        final ChatMessagesModel model = new ChatMessagesModel(
                appComponent.getChatServices().getSessionRegistry(),
                appComponent.getDatabase().getChatDao(),
                appComponent.getDatabase().getNotificationDao(),
                appComponent.getDatabase().getEventInfoDao(),
                appComponent.getEventsStorage().getEventSource(),
                appComponent.getAuth().getSession(),
                chatRoomSource,
                eventId,
                attendeeId
        );

        return new ChatMessagesPresenter(model, registrationStatePresenter);
    }

    private InvitationContract.InvitationPresenter createInvitationPresenter(final App.AppComponent appComponent) {
        // The session actions are scoped to the same event and attendee ids as the messages model.
        final SessionActionsImpl sessionActions = new SessionActionsImpl(
                appComponent.getChatServices().getSessionRegistry(),
                eventId,
                attendeeId
        );

        return new InvitationPresenterImpl(sessionActions);
    }

    private AttendeeChatContract.Presenter createPresenter(final App.AppComponent appComponent) {
        final EventDao.EventInfoDao eventInfoDao = appComponent.getDatabase().getEventInfoDao();
        final Analytics analytics = appComponent.getAnalytics();

        // ChatInfo receives eventId as its first argument, so its getId returns the event id that
        // AttendeeChatModel uses to look up branding. attendeeId fills its second field and
        // chatName the name.
        final ChatInfo chatInfo = new ChatInfo(eventId, attendeeId, chatName);
        final AttendeeChatModel model = new AttendeeChatModel(chatInfo, eventInfoDao, analytics);

        return new AttendeeChatPresenter(model);
    }
}
