package com.allenex.eventicious.system;

import android.content.Context;

/**
 * Services a context hands out by name: the platform's, and the app's own ones that an activity
 * answers in its getSystemService.
 */
public final class SystemServices {

    private SystemServices() {
    }

    /**
     * Null when neither the context nor the platform knows the name.
     */
    public static Object getService(Context context, String name) {
        return context.getSystemService(name);
    }
}
