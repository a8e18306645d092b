/*
 * Adds an attendee id and a meeting id to the key and url kept by BaseWebResource, and writes both
 * to a Parcel and rebuilds them from one. isZip reports this resource as not a zip.
 */
package com.allenex.eventicious.ui.web.resource;

import android.os.Parcel;

/**
 * Networking resource: the networking web app at the component's key, opened for an attendee and
 * a meeting (-1 when there is none).
 */

final class NetworkResource extends BaseWebResource {

    public static final Creator<NetworkResource> CREATOR = new Creator<NetworkResource>() {
        @Override
        public NetworkResource createFromParcel(final Parcel source) {
            return new NetworkResource(source);
        }

        @Override
        public NetworkResource[] newArray(final int size) {
            return new NetworkResource[size];
        }
    };

    private final long attendeeId;
    private final long meetingId;

    NetworkResource(final String key, final String url, final long attendeeId, final long meetingId) {
        super(key, url);
        this.attendeeId = attendeeId;
        this.meetingId = meetingId;
    }

    /**
     * Reads the base fields first, then attendeeId and meetingId, in the order writeToParcel
     * writes them. A mismatch in either order swaps or corrupts the restored ids.
     */
    private NetworkResource(final Parcel in) {
        super(in);
        attendeeId = in.readLong();
        meetingId = in.readLong();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The superclass writes first to match the read order of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(attendeeId);
        dest.writeLong(meetingId);
    }

    long getAttendeeId() {
        return attendeeId;
    }

    long getMeetingId() {
        return meetingId;
    }

    @Override
    public boolean isZip() {
        return false;
    }
}
