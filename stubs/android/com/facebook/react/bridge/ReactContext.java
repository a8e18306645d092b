/*
 * Stand-in for React Native's ReactContext: the context of one React instance. There is no JS
 * engine here, so JS modules are proxies that log each call (getJSCalls, stand-in only) instead of
 * sending it.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {

    private final List<List<Object>> jsCalls = new ArrayList<>();
    private CatalystInstance catalystInstance;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance instance) {
        catalystInstance = instance;
    }

    public CatalystInstance getCatalystInstance() {
        return catalystInstance;
    }

    public boolean hasActiveCatalystInstance() {
        return catalystInstance != null && !catalystInstance.isDestroyed();
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        return catalystInstance.getNativeModule(type);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            final List<Object> call = new ArrayList<>();
            call.add(type.getSimpleName() + "." + method.getName());
            call.addAll(args == null ? Collections.emptyList() : Arrays.asList(args));
            jsCalls.add(call);
            return null;
        }));
    }

    /** Stand-in only: the JS calls made so far, each as "Module.function" then its arguments. */
    public List<List<Object>> getJSCalls() {
        return Collections.unmodifiableList(jsCalls);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        currentActivity = new WeakReference<>(null);
    }
}
