/*
 * Holds the key and url of a web resource. They are written to a Parcel in the same order the
 * Parcel constructor reads them back. Equality depends on the key and the concrete class, and
 * subclasses add the CREATOR and isZip.
 */
package com.allenex.eventicious.ui.web.resource;

import android.os.Parcel;

import java.util.Objects;

/**
 * Base class to contain resources.
 */

abstract class BaseWebResource implements WebResource {

    private final String key;
    private final String url;

    BaseWebResource(final String key, final String url) {
        this.key = key;
        this.url = url;
    }

    /**
     * Must read key then url, mirroring writeToParcel; changing either order swaps the two fields.
     */
    BaseWebResource(final Parcel source) {
        key = source.readString();
        url = source.readString();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(key);
        dest.writeString(url);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // The getClass test means a LinkResource and a ZipResource with the same key are never
        // equal, and the url takes no part.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final BaseWebResource that = (BaseWebResource)o;

        return Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {

        return Objects.hash(key);
    }
}
