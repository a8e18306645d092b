/*
 * Common base for pushes shown as system notifications: holds the title, message and tags,
 * supplies a default big-text style and a notification id, and writes its own fields to a Parcel
 * first so subclasses can append theirs in the same order on read.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

public abstract class NotificationBase implements Parcelable {

    private final String title;
    private final String message;
    private final NotificationTags tags;

    public NotificationBase(String title, String message, NotificationTags tags) {
        this.title = title;
        this.message = message;
        this.tags = tags;
    }

    NotificationBase(Parcel in) {
        title = in.readString();
        message = in.readString();
        // Tags are read with their own class loader and come back null when null was written.
        tags = in.readParcelable(NotificationTags.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public NotificationTags getTags() {
        return tags;
    }

    public NotificationCompat.Style createNotification() {
        return new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title);
    }

    public int getNotificationId() {
        // Unless a subclass overrides this or hashCode, the id is the object's identity hash, so
        // each instance posts as its own notification.
        return hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(message);
        parcel.writeParcelable(tags, flags);
    }
}
