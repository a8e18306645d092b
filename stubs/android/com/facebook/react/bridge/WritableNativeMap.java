/*
 * Stand-in for React Native's WritableNativeMap: the string-keyed values a module hands to JS,
 * kept in insertion order.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putNull(String key) {
        values.put(key, null);
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public int getInt(String key) {
        // A missing key unboxes null here and throws NullPointerException, where React Native
        // throws NoSuchKeyException.
        return ((Number) values.get(key)).intValue();
    }

    public boolean getBoolean(String key) {
        return (Boolean) values.get(key);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
