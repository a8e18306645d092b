/*
 * Sets up screen navigation for the app's single activity and holds back anything that arrives
 * while the splash screen is on top. attachBaseContext installs Flow with SplashScreen as the
 * default key, TransitionDispatcher as the dispatcher and the module service factories, then wraps
 * that context with the view inflater. onCreate gives the dispatcher its container and transition
 * listeners. Notifications, activity results and permission results that arrive during the splash
 * are queued, and onTransitionFinished replays them once a non-splash screen is shown. The
 * activity also acts as every AppServices host, handed out through getSystemService.
 */
package com.allenex.eventicious.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.modules.core.PermissionListener;
import com.allenex.eventicious.App;
import com.allenex.eventicious.services.notifications.NotificationBase;
import com.allenex.eventicious.services.notifications.NotificationContracts;
import com.allenex.eventicious.ui.common.ParcelableStateConverter;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.common.navigation.BackPressListener;
import com.allenex.eventicious.ui.common.navigation.RegistrationHost;
import com.allenex.eventicious.ui.common.transition.StateSaver;
import com.allenex.eventicious.ui.common.transition.TransitionDispatcher;
import com.allenex.eventicious.ui.common.widget.WidgetInflater;
import com.allenex.eventicious.ui.country.CountryCodeService;
import com.allenex.eventicious.ui.lang.LanguageSelector;
import com.allenex.eventicious.ui.profile.edit.ProfileEditService;
import com.allenex.eventicious.ui.registration.AttendeeStateService;
import com.allenex.eventicious.ui.splash.SplashScreen;

import flow.Flow;
import flow.History;
import flow.HistoryFilter;
import flow.Installer;
import flow.ServicesFactory;
import flow.Traversal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import ooo.shpyu.R;

public class MainActivity extends AppCompatActivity implements com.imagepicker.permissions.OnImagePickerPermissionsCallback, AppServices.Services, TransitionDispatcher.DispatchListener,
        ActivityResults, BackPressListener, RegistrationHost, LanguageSelector.SelectorListener {

    private final Queue<NotificationBase> pendingNotifications = new LinkedList<>();
    private final Queue<PendingResult> pendingActivityResults = new LinkedList<>();
    private final Queue<PermissionRequest> pendingPermissionResults = new LinkedList<>();

    private final Modules modules = new Modules();

    private LanguageSelector langController;
    private TransitionDispatcher screenHolder;
    private NotificationContracts.NotificationDispatcher notificationRouter;
    private AppServices appServices;
    private PermissionListener permissionCallback;
    private NavigationFilter historyFilter;

    @Override
    protected void attachBaseContext(Context base) {
        // Built before any view exists because getSystemService returns this object for
        // "__app_services", which is the key AppServices.get looks up.
        appServices = new AppServices(this);
        // Takes the unwrapped base context, before Flow and the inflater wrap it.
        langController = new LanguageSelector(this, base);

        final Context newContext;
        final App.AppComponent component = App.getApp(base).getAppComponent();

        // With no saved history, the default key makes SplashScreen the first screen; screenHolder
        // is assigned here, and onCreate relies on that because attachBaseContext runs first.
        final Installer flowBuilder = Flow.configure(component.getConfigurationManager().createContext(base), this)
                .defaultKey(new SplashScreen())
                .dispatcher(screenHolder = new TransitionDispatcher())
                .keyParceler(new ParcelableStateConverter());
        // Puts a SplashScreen on top of any history that lacks one, so a restored app passes
        // through the splash again; for example, [MenuKey, Card] with Card on top becomes
        // [MenuKey, Card, Splash].
        historyFilter = new NavigationFilter() {
                    @Override
                    public History scrubHistory(History newHistory) {
                        final Object newRoot = newHistory.top();
                        return newRoot instanceof SplashScreen ? newHistory
                                : newHistory.buildUpon().push(new SplashScreen()).build();
                    }

                    @Override
                    public void exit() {
                        // Calls the platform back handling directly; going through this class's
                        // onBackPressed would loop back into onInteractionChanged.
                        MainActivity.super.onBackPressed();
                    }

                    @Override
                    public History restore(History currentHistory) {
                        return currentHistory;
                    }
                };

        // Factories must be added before install(); createScreens also records the ones that save
        // state, for onSaveInstanceState and onCreate.
        for (ServicesFactory t : modules.createScreens()) {
            flowBuilder.addServicesFactory(t);
        }
        // Flow's context sits inside and the inflater wrapper outside it, so views are inflated
        // with the themes and widgets while still reaching Flow.
        newContext = flowBuilder.install();

        super.attachBaseContext(new com.brarotix.inflater.ViewInflater.Builder(newContext)
                .addStyler(component.getThemes())
                .addFactory(new WidgetInflater())
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the layout extends behind the system bars while keeping stable insets.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.a_main);

        final App.AppComponent appComponent = App.getApp(this).getAppComponent();
        notificationRouter = appComponent.getNotifications().getDispatcher();

        final ViewGroup container = (ViewGroup) findViewById(R.id.main_content);
        // Screen views are placed into main_content; this activity registers as a listener so that
        // it receives onTransitionStarted and onTransitionFinished.
        screenHolder.setContainer(container);
        screenHolder.setStateListener(appComponent.getAnalytics());
        screenHolder.addListener(this);
        screenHolder.addListener(appComponent.getEventsStorage().getTransitionListener());
        screenHolder.addListener(appComponent.getEventsStorage().getEventController());
        screenHolder.addListener(appComponent.getPushServices());

        // The "notifications" key is written only when the queue is non-empty, so a missing list
        // means nothing was pending.
        if (savedInstanceState != null) {
            modules.restoreState(savedInstanceState);

            final ArrayList<? extends NotificationBase> saved = savedInstanceState.getParcelableArrayList("notifications");
            if (saved != null) {
                pendingNotifications.addAll(saved);
            }
        }

        // The launch intent is read only on a fresh start; after recreation its notification
        // already came back through the saved bundle, so it is not queued twice.
        if (savedInstanceState == null) {
            final NotificationBase notification = getIntent().getParcelableExtra("notification");
            if (notification != null) {
                pendingNotifications.add(notification);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back button counts as a user action.
        onInteractionChanged(true);
    }

    @Override
    public void onInteractionChanged(boolean isUser) {
        // Backing out takes up to three steps: the dispatcher is asked first, Flow pops one screen
        // when the dispatcher returns false, and exit hands off to the platform when Flow has
        // nothing left to pop.
        if (!screenHolder.canGoBack(isUser)) {
            if (!Flow.get(this).goBack()) historyFilter.exit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are queued while the splash is on top and delivered in onTransitionFinished, in
        // arrival order.
        if (isSplashShown()) {
            pendingActivityResults.add(new PendingResult(requestCode, resultCode, data));
        } else {
            screenHolder.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isSplashShown()) {
            pendingPermissionResults.add(new PermissionRequest(requestCode, permissions, grantResults));
        } else {
            dispatchPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A callback set through setPermissionListener wins and is used for one result only; without
     * one, the result goes to the screens.
     */
    private void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback is cleared after one use, so later results go to the screens until a new
        // listener is set.
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            permissionCallback = null;
        } else {
            screenHolder.dispatchPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public Object getSystemService(String name) {
        // Must match the key used in AppServices.get.
        if ("__app_services".equals(name)) {
            return appServices;
        }

        return super.getSystemService(name);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final NotificationBase notification = intent.getParcelableExtra("notification");

        if (notification != null) {
            // Follows the same rule as activity results: queued during the splash, otherwise
            // routed at once.
            if (isSplashShown()) {
                pendingNotifications.add(notification);
            } else {
                notificationRouter.dispatch(this, notification);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        modules.saveState(outState);

        // Only the notification queue is written to the bundle, and only when it holds something.
        if (!pendingNotifications.isEmpty()) {
            outState.putParcelableArrayList("notifications", new ArrayList<>(pendingNotifications));
        }
    }

    @Override
    public void onTransitionStarted(Traversal traversal) {
        // Flow only exists once it dispatches; its saved history is scrubbed from then on.
        Flow.get(this).setHistoryFilter(historyFilter);

    }

    @Override
    public void onTransitionFinished(Traversal traversal) {
        // Queues drain only once the destination is not the splash and the language selector is
        // closed; on an early return they stay intact for a later finished transition.
        if (!(traversal.destination.top() instanceof SplashScreen)) {
            if (langController.isShowing(this)) {
                return;
            }

            // Each queue is polled until empty, so every entry is delivered exactly once:
            // notifications first, then activity results, then permission results.
            for (NotificationBase n = pendingNotifications.poll(); n != null; n = pendingNotifications.poll()) {
                notificationRouter.dispatch(this, n);
            }

            for (PendingResult r = pendingActivityResults.poll(); r != null; r = pendingActivityResults.poll()) {
                screenHolder.dispatchActivityResult(r.requestCode, r.resultCode, r.data);
            }

            for (PermissionRequest r = pendingPermissionResults.poll(); r != null; r = pendingPermissionResults.poll()) {
                // Goes through dispatchPermissionResult, so a pending permission listener takes
                // the first replayed result.
                dispatchPermissionResult(r.requestCode, r.permissions, r.grantResults);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The languages are offered while none is saved.
        if (App.getApp(this).getAppComponent().getLocaleService().loadSavedLocale() == null) {
            langController.show(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on every stop; onStart shows it again if there is still no saved locale.
        langController.dismiss();
    }

    /**
     * The activity comes back through attachBaseContext, which applies the saved language.
     */
    @Override
    public void onLanguageChanged() {
        recreate();
    }

    /**
     * The activity fills each host role itself, so the AppServices default methods all lead back
     * to this instance.
     */
    @Override
    public RegistrationHost getRegistrationHost() {
        return this;
    }

    @Override
    public BackPressListener getPickerHost() {
        return this;
    }

    @Override
    public ActivityResults getDialogHost() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public void requestPickerPermissions(String[] permissions, int requestCode) {
        // The answer comes back through onRequestPermissionsResult, where it is queued or
        // dispatched like any other.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void setPermissionListener(PermissionListener callback) {
        // Replaces any earlier callback; only the latest one gets the next result.
        this.permissionCallback = callback;
    }

    private boolean isSplashShown() {
        // Needs Flow installed, which attachBaseContext does before any callback can reach here.
        return Flow.get(this).getHistory().top() instanceof SplashScreen;
    }

    /**
     * The navigation's history filter, with the two other calls the navigation makes on it:
     * going back from the root screen, and the history it restores.
     */
    private interface NavigationFilter extends HistoryFilter {

        void exit();

        History restore(History currentHistory);
    }

    /**
     * Holds the module service factories that also implement StateSaver, and forwards bundle save
     * and restore to them.
     */
    private static final class Modules {
        private final List<StateSaver> listeners = new ArrayList<>();

        /**
         * Each call records the StateSaver factories again, so it is called once, from
         * attachBaseContext.
         */
        Collection<ServicesFactory> createScreens() {
            final List<ServicesFactory> screens = new ArrayList<>();
            screens.add(new CountryCodeService());
            screens.add(new AttendeeStateService());
            screens.add(new ProfileEditService());

            for (ServicesFactory s : screens) {
                if (s instanceof StateSaver) {
                    listeners.add((StateSaver) s);
                }
            }
            return screens;
        }

        void saveState(Bundle bundle) {
            // Every saver writes into the same bundle that onCreate later passes to restoreState.
            for (StateSaver s : listeners) {
                s.saveState(bundle);
            }
        }

        void restoreState(Bundle bundle) {
            for (StateSaver s : listeners) {
                s.restoreState(bundle);
            }
        }
    }

    /**
     * A permission result held until the splash is gone; it keeps the arrays by reference.
     */
    private static final class PermissionRequest {

        final int requestCode;
        final String[] permissions;
        final int[] grantResults;

        private PermissionRequest(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }

    /**
     * An activity result held until the splash is gone; data may be null, as the platform allows.
     */
    private static final class PendingResult {

        final int requestCode;
        final int resultCode;
        final Intent data;

        PendingResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
