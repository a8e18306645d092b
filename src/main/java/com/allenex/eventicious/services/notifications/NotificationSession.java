/*
 * Session push: keeps event and session ids plus a separate description string, and writes them
 * after the base fields when parcelled.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

public class NotificationSession extends NotificationBase {

    private final long eventId;
    private final long sessionId;
    /**
     * Holds the description argument, not the constructor's title argument.
     */
    private final String title;

    public NotificationSession(String title, String message, long eventId, long sessionId,
                               String description) {
        // The title argument goes to the base title, but getTitle below returns the description,
        // so NotificationDisplay shows the description as the content title.
        super(title, message, null);

        this.eventId = eventId;
        this.sessionId = sessionId;
        this.title = description;
    }

    private NotificationSession(Parcel in) {
        super(in);

        // Base fields come first, then event id, session id and description, matching
        // writeToParcel.
        eventId = in.readLong();
        sessionId = in.readLong();
        title = in.readString();
    }

    public long getEventId() {
        return eventId;
    }

    public long getSessionId() {
        return sessionId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public NotificationCompat.Style createNotification() {
        // Only the base message appears as big text; no big content title is set, so the expanded
        // view keeps the content title taken from getTitle.
        return new NotificationCompat.BigTextStyle()
                .bigText(getMessage());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeLong(eventId);
        parcel.writeLong(sessionId);
        parcel.writeString(title);
    }

    public static final Parcelable.Creator<NotificationSession> CREATOR = new Creator<NotificationSession>() {

        @Override
        public NotificationSession[] newArray(int size) {
            return new NotificationSession[size];
        }

        @Override
        public NotificationSession createFromParcel(Parcel in) {
            return new NotificationSession(in);
        }
    };
}
