/*
 * Local notification that holds its title and message as ints instead of strings, with every base
 * field null. It writes the base fields and then the two ints to a Parcel, and reads them back in
 * the same order.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

public class NotificationLocal extends NotificationBase {

    private final int title;
    private final int message;

    public NotificationLocal(int title, int message) {
        // With null base values, the base getTitle and getMessage return null for this type; the
        // int values are reachable only through getTitle2 and getMessage3.
        super(null, null, null);

        this.title = title;
        this.message = message;
    }

    private NotificationLocal(Parcel in) {
        super(in);

        // Base fields, all null for this type, are read first, then the two ints in write order.
        title = in.readInt();
        message = in.readInt();
    }

    public int getTitle2() {
        return title;
    }

    public int getMessage3() {
        return message;
    }

    @Override
    public NotificationCompat.Style createNotification() {
        return new NotificationCompat.BigTextStyle()
                .setBigContentTitle(getTitle())
                .bigText(getMessage());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeInt(title);
        parcel.writeInt(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NotificationLocal> CREATOR = new Creator<NotificationLocal>() {

        @Override
        public NotificationLocal[] newArray(int size) {
            return new NotificationLocal[size];
        }

        @Override
        public NotificationLocal createFromParcel(Parcel in) {
            return new NotificationLocal(in);
        }
    };
}
