/*
 * Stand-in for React Native's ReactInstanceManager. React Native's JS engine and renderer can't
 * load here (its native libraries don't run under the JVM), so nothing runs the JS bundle: an
 * instance registers the native modules of its packages in a CatalystInstance, initializes them,
 * follows the host's lifecycle, and lets JS-side calls be made through
 * getCurrentReactContext().getCatalystInstance(). A back press that JS would see is taken as
 * unhandled by JS and goes to the default handler.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsBundleSource;
    private LifecycleState lifecycleState;
    private ReactApplicationContext reactContext;
    private DefaultHardwareBackBtnHandler backHandler;
    private Activity currentActivity;

    ReactInstanceManager(Application application, List<ReactPackage> packages, LifecycleState state, String jsBundleSource) {
        this.application = application;
        this.packages = packages;
        this.lifecycleState = state;
        this.jsBundleSource = jsBundleSource;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public String getJSBundleSource() {
        return jsBundleSource;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /**
     * Runs on the calling thread and loads no bundle, unlike React Native, which builds the
     * context in the background, runs the JS bundle and adds its core modules package to the ones
     * given.
     */
    public void createReactContextInBackground() {
        if (reactContext != null) {
            return;
        }
        final ReactApplicationContext context = new ReactApplicationContext(application);
        final List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
            reactPackage.createViewManagers(context);
        }
        final CatalystInstance instance = new CatalystInstance(modules);
        context.initializeWithInstance(instance);
        reactContext = context;
        if (lifecycleState == LifecycleState.RESUMED && currentActivity != null) {
            context.onHostResume(currentActivity);
        }
        instance.initialize();
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backHandler = defaultBackButtonImpl;
        currentActivity = activity;
        lifecycleState = LifecycleState.RESUMED;
        if (reactContext != null) {
            reactContext.onHostResume(activity);
        }
    }

    /**
     * The context is not told of the pause, unlike React Native, which calls its onHostPause.
     */
    public void onHostPause(Activity activity) {
        if (activity == currentActivity) {
            lifecycleState = LifecycleState.BEFORE_RESUME;
            backHandler = null;
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            lifecycleState = LifecycleState.BEFORE_CREATE;
            currentActivity = null;
            if (reactContext != null) {
                reactContext.onHostDestroy();
            }
        }
    }

    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    /**
     * Empty here; React Native passes the result on to the context's activity event listeners.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        if (reactContext != null) {
            reactContext.getCatalystInstance().destroy();
            reactContext.onHostDestroy();
            reactContext = null;
        }
        lifecycleState = LifecycleState.BEFORE_CREATE;
        backHandler = null;
        currentActivity = null;
    }
}
