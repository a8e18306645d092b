/*
 * Web push carrying a URL: keeps the app name, message text and URL beside the base title and
 * tags, shows as a messaging-style notification with the title as its line, and parcels the three
 * extra strings after the base fields.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

public class NotificationWeb extends NotificationBase {

    private final String appName;
    private final String message;
    private final String url;

    NotificationWeb(String appName, String title, String message, NotificationTags tags,
                    String url) {
        // The base message stays null, so the content text NotificationDisplay sets for this type
        // is null.
        super(title, null, tags);

        this.appName = appName;
        this.message = message;
        this.url = url;
    }

    private NotificationWeb(Parcel in) {
        super(in);

        // Reads follow the write order: base fields, then app name, message and URL.
        appName = in.readString();
        message = in.readString();
        url = in.readString();
    }

    @Override
    public NotificationCompat.Style createNotification() {
        // The title, not the message text, is the single line, timestamped when the style is
        // created rather than when the push arrived.
        return new NotificationCompat.MessagingStyle(appName).addMessage(getTitle(), System.currentTimeMillis(), appName);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeString(appName);
        parcel.writeString(message);
        parcel.writeString(url);
    }

    public static final Parcelable.Creator<NotificationWeb> CREATOR = new Creator<NotificationWeb>() {

        @Override
        public NotificationWeb[] newArray(int size) {
            return new NotificationWeb[size];
        }

        @Override
        public NotificationWeb createFromParcel(Parcel in) {
            return new NotificationWeb(in);
        }
    };
}
