package com.allenex.eventicious.ui.registration;

import android.os.Parcel;
import android.os.Parcelable;

import com.allenex.eventicious.api.model.user.Profile;

/**
 * The attendee being signed in or signed up, shared by the registration steps through
 * AttendeeStateService: the attendee id, the contact the PIN goes to and how it was found.
 */
public final class AttendeeModel implements Parcelable {

    public static final Creator<AttendeeModel> CREATOR = new Creator<AttendeeModel>() {
        @Override
        public AttendeeModel createFromParcel(final Parcel source) {
            // Reads back in the order writeToParcel writes.
            final AttendeeModel model = new AttendeeModel();
            model.attendeeId = source.readString();
            model.contact = source.readString();
            final String type = source.readString();
            model.contactType = type != null ? ContactType.valueOf(type) : null;
            model.contactFlags = source.readInt();
            model.token = source.readString();
            return model;
        }

        @Override
        public AttendeeModel[] newArray(final int size) {
            return new AttendeeModel[size];
        }
    };

    private String attendeeId;
    private String contact;
    private ContactType contactType;
    private int contactFlags;
    private String token;

    public String getAttendeeId() {
        return attendeeId;
    }

    public void setAttendeeId(final String attendeeId) {
        this.attendeeId = attendeeId;
    }

    /**
     * The phone number or e-mail address the PIN is sent to, as shown to the attendee.
     */
    public String getContact() {
        return contact;
    }

    public void setContact(final String contact) {
        this.contact = contact;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public void setContactType(final ContactType contactType) {
        this.contactType = contactType;
    }

    /**
     * How the contact was obtained, as the sign-in method flags reported to analytics: 1 by phone,
     * 2 by e-mail, 8 found in the attendee list.
     */
    public int getContactFlags() {
        return contactFlags;
    }

    public void setContactFlags(final int contactFlags) {
        this.contactFlags = contactFlags;
    }

    /**
     * The token the sign-up answered with.
     */
    public void setToken(final String token) {
        this.token = token;
    }

    /**
     * No registration step collects further profile fields, so a sign-up sends none.
     */
    public Profile getProfile() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(attendeeId);
        dest.writeString(contact);
        dest.writeString(contactType != null ? contactType.name() : null);
        dest.writeInt(contactFlags);
        dest.writeString(token);
    }

    public enum ContactType {
        PHONE,
        EMAIL,
        /**
         * The attendee has no contact yet, so any kind can be entered.
         */
        ANY
    }
}
