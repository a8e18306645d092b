/*
 * Stand-in for React Native's CatalystInstance: the native modules of one React instance by name.
 * Without a JS engine, callNativeMethod (stand-in only) calls a module's @ReactMethod as the bridge
 * would for a JS call.
 */
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CatalystInstance {

    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private boolean destroyed;

    public CatalystInstance(Collection<NativeModule> nativeModules) {
        for (NativeModule module : nativeModules) {
            final NativeModule existing = modules.get(module.getName());
            if (existing != null && !module.canOverrideExistingModule()) {
                throw new IllegalStateException("Native module " + module.getName() + " tried to override "
                        + existing.getClass().getName());
            }
            modules.put(module.getName(), module);
        }
    }

    public void initialize() {
        for (NativeModule module : modules.values()) {
            module.initialize();
        }
    }

    public NativeModule getNativeModule(String moduleName) {
        return modules.get(moduleName);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : modules.values()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public Collection<NativeModule> getNativeModules() {
        return new ArrayList<>(modules.values());
    }

    public void callNativeMethod(String moduleName, String methodName, Object... args) {
        final NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    // Arguments go to invoke as given, so each must already have its parameter's
                    // type; the React Native bridge converts JS values to the declared types.
                    method.invoke(module, args);
                    return;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }

    public void destroy() {
        destroyed = true;
        for (NativeModule module : modules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
