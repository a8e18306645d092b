/*
 * Parcelable resource for plain links, which WebResources.createLoader pairs with LinkLoader, so
 * its key is used directly as the page address.
 */
package com.allenex.eventicious.ui.web.resource;

import android.os.Parcel;

/**
 * Link resource.
 */

final class LinkResource extends BaseWebResource {

    /**
     * Rebuilds the resource through the BaseWebResource Parcel reader, so key and url return in
     * the order they were written.
     */
    public static final Creator<LinkResource> CREATOR = new Creator<LinkResource>() {
        @Override
        public LinkResource createFromParcel(final Parcel source) {
            return new LinkResource(source);
        }

        @Override
        public LinkResource[] newArray(final int size) {
            return new LinkResource[size];
        }
    };

    LinkResource(final String key, final String url) {
        super(key, url);
    }

    private LinkResource(final Parcel in) {
        super(in);
    }

    @Override
    public boolean isZip() {
        return false;
    }
}
