/*
 * Supplies native modules to a React instance and relays the host view's lifecycle to them.
 * createNativeModules builds ReactModuleApp, ReactModuleNavigator and ReactModuleAuthenticator
 * from app services. It records those that implement ViewLifecycle, and the three lifecycle
 * methods call each recorded module in list order. No custom view managers are provided.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao.AttendeeDao;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.services.app.AppApi.BadgeFeed;
import com.allenex.eventicious.services.auth.AuthComponent.CurrentUserStore;
import com.allenex.eventicious.services.locale.LocaleService;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.ui.common.transition.Transition.ViewLifecycle;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.allenex.eventicious.ui.registration.common.SingleStepNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ReactModulePackage implements ReactPackage, ViewLifecycle {

    /**
     * Filled by createNativeModules; lifecycle events reach only the modules created by then.
     */
    private List<ViewLifecycle> listeners = new ArrayList<>();

    private final Context context;

    private final App.AppComponent app;

    /**
     * The app component is read once here and used for every module created later.
     */
    ReactModulePackage(Context context) {
        this.context = context;
        app = App.getApp(context).getAppComponent();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        final EventController eventController = app.getEventsStorage().getEventController();
        final LocaleService manager = app.getConfigurationManager();
        final AttendeeDao attendees = app.getDatabase().getAttendeeDao();
        final NotificationDao feed = app.getDatabase().getNotificationDao();
        final CurrentUserStore currentUser = app.getAuth().getCurrentUser();
        final BadgeFeed appSettings = app.getAppSettings();
        // The registration presenter gets its own SingleStepNavigator built on the package's
        // context.
        final RegistrationStatePresenter registrationFlow = new RegistrationStatePresenter(
                app.getEventsStorage().getEventController(),
                app.getDatabase().getNotificationDao(),
                app.getDatabase().getSessionIdDao(),
                new SingleStepNavigator(context, 6));

        final List<NativeModule> modules = new ArrayList<>(3);
        modules.add(new ReactModuleApp(reactContext, eventController, manager, appSettings));
        modules.add(new ReactModuleNavigator(reactContext, context, eventController, attendees));
        modules.add(new ReactModuleAuthenticator(reactContext, eventController, feed, currentUser, registrationFlow));

        for (NativeModule module : modules) {
            // Modules are picked by type check, so implementing ViewLifecycle is enough for a
            // module to receive view events.
            if (module instanceof ViewLifecycle) {
                listeners.add((ViewLifecycle) module);
            }
        }

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public void onViewAppeared() {
        for (ViewLifecycle listener : listeners) {
            listener.onViewAppeared();
        }
    }

    @Override
    public void onViewDisappearing() {
        for (ViewLifecycle listener : listeners) {
            listener.onViewDisappearing();
        }
    }

    @Override
    public void onViewDetached() {
        for (ViewLifecycle listener : listeners) {
            listener.onViewDetached();
        }
    }
}
