/*
 * Opens a ReactComponent screen for a ZIP module served by the test backend, waits for its
 * ReactRootView to get an instance manager, and checks the module name and the unpacked bundle
 * file. It then reaches the catalyst instance directly to confirm that three native modules are
 * registered and calls Navigator.open to push a contact screen. Two back presses follow, and the
 * test waits until the catalyst instance reports it is destroyed.
 */
package com.allenex.eventicious.ui.react;

import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.api.model.event.ReactNativeComponent;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A ZIP React Native module of the event is downloaded and unpacked, its bundle started
 * under the screen's module name with the app's native modules, and the "Navigator" module opens
 * an attendee's contact screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactComponentJobTest {

    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
        rig.selectEvent(101);
    }

    @After
    public void stop() {
        rig.stop();
    }

    /**
     * Depth-first search through the view tree. It returns the first ReactRootView in pre-order,
     * or null if there is none.
     */
    private static ReactRootView rootView(final View view) {
        if (view instanceof ReactRootView) {
            return (ReactRootView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final ReactRootView found = rootView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void zipModuleRunsItsBundleWithTheAppsNativeModules() {
        // The server base URL comes from a system property set for the test run.
        final String zip = System.getProperty("eventicious.server") + "/content/101/en/files/catalog.zip";
        rig.show(new ReactComponent("7", ReactNativeComponent.Type.ZIP, zip, "catalogs", Collections.emptyMap()));

        // The root is looked up again inside the lambda because it may not exist when polling
        // starts.
        rig.waitFor(() -> rootView(rig.activity.findViewById(android.R.id.content)) != null
                && rootView(rig.activity.findViewById(android.R.id.content)).getReactInstanceManager() != null);
        final ReactRootView root = rootView(rig.activity.findViewById(android.R.id.content));
        assertEquals("catalogs", root.getJSModuleName());
        final String bundle = root.getReactInstanceManager().getJSBundleSource();
        // The bundle source must be a real file path ending in index.bundle, which shows the ZIP
        // was downloaded and unpacked.
        assertTrue(bundle, bundle.endsWith("index.bundle") && new File(bundle).isFile());

        final CatalystInstance catalyst = root.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        for (String name : new String[] {"Application", "Navigator", "Authenticator"}) {
            assertNotNull(name, catalyst.getNativeModule(name));
        }
        // Both promise callbacks ignore their arguments; the result is judged by the screen that
        // opens.
        catalyst.callNativeMethod("Navigator", "open", "attendee/5001", new PromiseImpl(args -> { }, args -> { }));
        rig.waitFor(() -> rig.top() instanceof ContactKey);
        assertEquals(5001, ((ContactKey) rig.top()).getAttendeeId());

        // leaving the screen ends its React instance
        rig.activity.onBackPressed();
        // The first back press leaves the contact screen and the second leaves the React screen,
        // after which its instance must be torn down.
        rig.waitFor(() -> rig.top() instanceof ReactComponent);
        rig.activity.onBackPressed();
        rig.waitFor(catalyst::isDestroyed);
    }
}
