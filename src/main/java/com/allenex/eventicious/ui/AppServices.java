package com.allenex.eventicious.ui;

import android.content.Context;

import com.allenex.eventicious.system.SystemServices;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.common.navigation.BackPressListener;
import com.allenex.eventicious.ui.common.navigation.RegistrationHost;

/**
 * Container of application-level services available in the MainActivity.
 */
public final class AppServices {

    /**
     * MainActivity implements this and returns itself for each host.
     */
    public interface Services {
        RegistrationHost getRegistrationHost();

        BackPressListener getPickerHost();

        ActivityResults getDialogHost();
    }

    private final Services services;

    public AppServices(Services services) {
        this.services = services;
    }

    /**
     * Works only with a context whose getSystemService answers "__app_services", such as
     * MainActivity or a wrapper of it; any other object under that name fails the cast.
     */
    public static Services get(Context context) {
        //noinspection ResourceType
        return ((AppServices) SystemServices.getService(context, "__app_services")).services;
    }
}
