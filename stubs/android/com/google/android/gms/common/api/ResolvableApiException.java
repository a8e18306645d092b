/*
 * Stand-in for Play services' ResolvableApiException: a failure the user can fix on the system
 * screen its intent opens; the answer comes back to the activity's onActivityResult.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {

    /** The status code Play services gives an unmet setting that a dialog can resolve. */
    public static final int RESOLUTION_REQUIRED = 6;

    private final Intent resolution;

    public ResolvableApiException(Intent resolution, String message) {
        super(RESOLUTION_REQUIRED, message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        try {
            activity.startActivityForResult(resolution, requestCode);
        } catch (RuntimeException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
