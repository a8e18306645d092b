/*
 * Chat-message push: wraps a parcelable ChatMessage holding sender name, text, ids, timestamp and
 * an accept flag, and exposes them through getters. The String passed as eventId becomes the base
 * title, the notification id comes from the message id, and the shown text depends on the accept
 * flag. Both the outer object and the nested message round-trip through a Parcel in a fixed field
 * order.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

public class NotificationChatMessage extends NotificationBase {

    private final ChatMessage message;

    NotificationChatMessage(String eventId, NotificationTags tags, ChatMessage message) {
        // getTitle returns this string, while getEventId reads the long from the nested message;
        // the two are separate values.
        super(eventId, null, tags);

        this.message = message;
    }

    private NotificationChatMessage(Parcel in) {
        super(in);

        message = in.readParcelable(ChatMessage.class.getClassLoader());
    }

    public String getName() {
        return message.name;
    }

    public String getText() {
        return message.message;
    }

    public String getMessageId() {
        return message.messageId;
    }

    public String getRoomId() {
        return message.roomId;
    }

    public Date getDate() {
        return message.createdAt;
    }

    public long getEventId() {
        return message.eventId;
    }

    public long getAttendeeId() {
        return message.attendeeId;
    }

    /**
     * The sender of the message: the attendee the push came from.
     */
    public long getSenderId() {
        // Same value as getAttendeeId; both read the nested message's attendee id.
        return message.attendeeId;
    }

    @Override
    public String getMessage() {
        // With shouldAccept set, the title string is shown instead of the message text;
        // NotificationDisplay uses this as the content text and createNotification as the message
        // line.
        return message.shouldAccept ? getTitle() : message.message;
    }

    @Override
    public NotificationCompat.Style createNotification() {
        // createdAt must be non-null here and in writeToParcel, since both call getTime on it.
        return new NotificationCompat.MessagingStyle(message.name)
                .addMessage(getMessage(), message.createdAt.getTime(), message.name);
    }

    @Override
    public int getNotificationId() {
        // Each message id gets its own notification, so two messages in one room show separately;
        // messageId must be non-null.
        return message.messageId.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeParcelable(message, flags);
    }

    public static final Parcelable.Creator<NotificationChatMessage> CREATOR
            = new Parcelable.Creator<NotificationChatMessage>() {

        @Override
        public NotificationChatMessage[] newArray(int size) {
            return new NotificationChatMessage[size];
        }

        @Override
        public NotificationChatMessage createFromParcel(Parcel in) {
            return new NotificationChatMessage(in);
        }
    };

    static final class ChatMessage implements Parcelable {
        private String name;

        private String message;

        private String messageId;

        private String roomId;

        private Date createdAt;

        private long eventId;

        private long attendeeId;

        private boolean shouldAccept;

        /**
         * Field order here and in writeToParcel must match exactly: name, text, message id, room
         * id, time, event id, attendee id, flag.
         */
        private ChatMessage(Parcel in) {
            name = in.readString();
            message = in.readString();
            messageId = in.readString();
            roomId = in.readString();
            // The timestamp travels as epoch milliseconds and is rebuilt as a new Date.
            createdAt = new Date(in.readLong());
            eventId = in.readLong();
            attendeeId = in.readLong();
            // The flag is stored as one byte, and any non-zero value reads back as true.
            shouldAccept = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(message);
            dest.writeString(messageId);
            dest.writeString(roomId);
            dest.writeLong(createdAt.getTime());
            dest.writeLong(eventId);
            dest.writeLong(attendeeId);
            dest.writeByte((byte) (shouldAccept ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
            @Override
            public ChatMessage createFromParcel(Parcel in) {
                return new ChatMessage(in);
            }

            @Override
            public ChatMessage[] newArray(int size) {
                return new ChatMessage[size];
            }
        };
    }
}
