package com.allenex.eventicious.ui.web.resource;

import android.net.Uri;

import io.reactivex.Observable;

/**
 * Interface which load resources by str key.
 */

@FunctionalInterface
public interface ResourceLoader {

    /**
     * Results are either ProgressValue or UriValue items; consumers check the subtype.
     */
    Observable<ResourceResult> load();

    interface ResourceResult {
    }

    /**
     * Result to return progress.
     */
    interface ProgressValue extends ResourceResult {

        float getKey();
    }

    /**
     * Result to return uri.
     */
    interface UriValue extends ResourceResult {

        Uri getKey();
    }
}
