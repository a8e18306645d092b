package com.allenex.eventicious.ui.common.navigation;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * The host activity as the screens see it: the activity that starts other activities and asks for
 * permissions, and whose results come back to the screens.
 */
public interface ActivityResults {

    Activity getActivity();

    /**
     * Receives the results of activities a screen started. The host hands a result to
     * dispatchActivityResult; a view that only consumes results overrides onActivityResult.
     */
    interface ActivityCallbacks {

        default void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        default void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives the results of permission requests. The host hands a result to
     * dispatchPermissionsResult; a view that only consumes results overrides
     * onRequestPermissionsResult.
     */
    interface PermissionResultHandler {

        default void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        }

        default void dispatchPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
