package com.allenex.eventicious.ui;

import android.app.Activity;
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

        Activity getActivity();

        default ActivityResults getActivityResults() {
            return getDialogHost();
        }

        default ActivityResults getActivityProvider() {
            return getDialogHost();
        }

        default ActivityTracker getActivityTracker() {
            return this::getActivity;
        }

        default BackPressListener getBackPressListener() {
            return getPickerHost();
        }

        default BackPressListener getNavigationHost() {
            return getPickerHost();
        }

        /**
         * Back navigation that screens start themselves, through the same host as back presses.
         */
        default Router getRouter() {
            final BackPressListener host = getPickerHost();
            return new Router() {
                @Override
                public void onBackPressed() {
                    host.onBackPressed();
                }

                @Override
                public void onInteractionChanged(boolean enable) {
                    host.onInteractionChanged(enable);
                }
            };
        }

        default Router getNavigation() {
            return getRouter();
        }

        default Router getMainActivity() {
            return getRouter();
        }
    }

    /**
     * The activity currently in front.
     */
    public interface ActivityTracker {
        Activity getCurrentActivity();
    }

    /**
     * Goes back one screen. With isUser false the screen itself closes, so it goes back unless a
     * transition is running; with isUser true it acts as the back button.
     */
    public interface Router extends BackPressListener {

        default void close(boolean isUser) {
            onInteractionChanged(isUser);
        }

        default void goBack(boolean isUser) {
            close(isUser);
        }

        default void navigateBack(boolean isUser) {
            close(isUser);
        }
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
