/*
 * Parcelable resource for a zip archive; WebResources.createLoader pairs it with
 * ZipResourceLoader, which uses its key to download and unpack the archive.
 */
package com.allenex.eventicious.ui.web.resource;

import android.os.Parcel;

/**
 * Zip archive resource. Archive will be downloaded and extracted locally.
 */

final class ZipResource extends BaseWebResource {

    public static final Creator<ZipResource> CREATOR = new Creator<ZipResource>() {
        @Override
        public ZipResource createFromParcel(final Parcel source) {
            return new ZipResource(source);
        }

        @Override
        public ZipResource[] newArray(final int size) {
            return new ZipResource[size];
        }
    };

    ZipResource(final String key, final String url) {
        super(key, url);
    }

    private ZipResource(final Parcel in) {
        super(in);
    }

    /**
     * Always true, which sets it apart from LinkResource for callers that branch on isZip.
     */
    @Override
    public boolean isZip() {
        return true;
    }
}
