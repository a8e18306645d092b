/*
 * Mutable holder for one country code string that can be written to and rebuilt from an Android
 * Parcel; the code is its only state, so the parcel carries exactly one string, which
 * createFromParcel reads back in the same slot that writeToParcel fills.
 */
package com.allenex.eventicious.ui.country;

import android.os.Parcel;
import android.os.Parcelable;

public final class CountryCode implements Parcelable
{
    public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>()
    {
        @Override
        public CountryCode createFromParcel(final Parcel source)
        {
            final CountryCode value = new CountryCode();
            value.setCode(source.readString());
            return value;
        }

        @Override
        public CountryCode[] newArray(final int size)
        {
            return new CountryCode[size];
        }
    };

    /**
     * Null until setCode is called; a null value survives the parcel round trip, since
     * Parcel.writeString and readString both accept null.
     */
    private String code;

    public String getCode()
    {
        return code;
    }

    public void setCode(final String code)
    {
        this.code = code;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(code);
    }
}
