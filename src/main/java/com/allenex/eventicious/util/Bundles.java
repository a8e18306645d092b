package com.allenex.eventicious.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

/**
 * Turns a map of JSON-like values (as Gson reads them) into a Bundle.
 */
public final class Bundles {

    private Bundles() {
    }

    /**
     * Strings, booleans and numbers keep their type, nested maps become nested bundles, lists
     * become ArrayLists; anything else is stored as its text. A null map gives an empty bundle.
     */
    public static Bundle fromMap(final Map<String, ?> map) {
        final Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (final Map.Entry<String, ?> entry : map.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if (value == null || value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Map) {
                @SuppressWarnings("unchecked")
                final Map<String, ?> nested = (Map<String, ?>) value;
                bundle.putBundle(key, fromMap(nested));
            } else if (value instanceof Iterable) {
                final ArrayList<Object> list = new ArrayList<>();
                for (final Object item : (Iterable<?>) value) {
                    list.add(item);
                }
                bundle.putSerializable(key, list);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
