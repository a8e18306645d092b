/*
 * Immutable pair of code and value strings that goes into each registration request and is
 * parcelled with the confirmation screen key.
 */
package com.allenex.eventicious.ui.registration.confirmation2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class RegConfirmationKey implements Parcelable {
    public static final Parcelable.Creator<RegConfirmationKey> CREATOR =
        new Parcelable.Creator<RegConfirmationKey>() {
            @Override
            public RegConfirmationKey createFromParcel(final Parcel source) {
                // Arguments are read in the order writeToParcel writes them: code first, then
                // value.
                return new RegConfirmationKey(source.readString(), source.readString());
            }

            @Override
            public RegConfirmationKey[] newArray(final int size) {
                return new RegConfirmationKey[size];
            }
        };

    private final String code;
    private final String value;

    public RegConfirmationKey(final String code, final String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * True when either string is null or empty, e.g. a code of "" with any value.
     */
    public boolean isIncomplete() {
        return TextUtils.isEmpty(code) || TextUtils.isEmpty(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(code);
        dest.writeString(value);
    }
}
