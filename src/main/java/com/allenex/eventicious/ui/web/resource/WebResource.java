package com.allenex.eventicious.ui.web.resource;

import android.os.Parcelable;

/**
 * Web resource. Can be 3d party link or zip link.
 */

public interface WebResource extends Parcelable {

    /**
     * The key is the resource's identity: equality compares only this and the concrete class.
     */
    String getKey();

    String getUrl();

    boolean isZip();
}
