/*
 * Tags attached to a push, holding an event id and a profile id; instances are built only from a
 * Parcel and written back in the same field order.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationTags implements Parcelable {

    private long eventId;
    private long profileId;

    public long getProfileId() {
        // A stored zero is reported as -1, the no-profile value callers check against; stored 0
        // gives -1 and stored 7 gives 7.
        return profileId == 0 ? -1 : profileId;
    }

    private NotificationTags(Parcel in) {
        eventId = in.readLong();
        profileId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(eventId);
        dest.writeLong(profileId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationTags> CREATOR = new Creator<NotificationTags>() {
        @Override
        public NotificationTags createFromParcel(Parcel in) {
            return new NotificationTags(in);
        }

        @Override
        public NotificationTags[] newArray(int size) {
            return new NotificationTags[size];
        }
    };
}
