/*
 * Alert push payload: keeps the app name and message text beside the base title and tags, shows as
 * a messaging-style notification, and round-trips through a Parcel.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

public class NotificationAlert extends NotificationBase {

    private final String appName;
    private final String message;

    NotificationAlert(String appName, String title, String message, NotificationTags tags) {
        // The base message stays null, so the base getMessage, and with it the content text in
        // NotificationDisplay, is null; the alert text is reached through getMessage2.
        super(title, null, tags);

        this.appName = appName;
        this.message = message;
    }

    private NotificationAlert(Parcel in) {
        super(in);

        // Reads must follow the write order in writeToParcel: base fields first, then the app
        // name, then the message.
        appName = in.readString();
        message = in.readString();
    }

    public String getMessage2() {
        return message;
    }

    @Override
    public NotificationCompat.Style createNotification() {
        // The title, not the message text, is the single line in the style, timestamped when the
        // style is created rather than when the push arrived.
        return new NotificationCompat.MessagingStyle(appName).addMessage(getTitle(), System.currentTimeMillis(), appName);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeString(appName);
        parcel.writeString(message);
    }

    public static final Parcelable.Creator<NotificationAlert> CREATOR = new Creator<NotificationAlert>() {

        @Override
        public NotificationAlert[] newArray(int size) {
            return new NotificationAlert[size];
        }

        @Override
        public NotificationAlert createFromParcel(Parcel in) {
            return new NotificationAlert(in);
        }
    };
}
