/*
 * Registers a lone ReactModuleNavigator in a CatalystInstance and calls it by name, as JS would.
 * Every promise records the error code it is rejected with, or "resolved". Idling the main looper
 * before asserting lets calls posted there complete.
 */
package com.allenex.eventicious.ui.react;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * JS reaches the "Navigator" native module by name; paths and links it can't open are
 * rejected with the module's error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactModuleNavigatorTest {

    /**
     * Outcomes in call order: a reject code, or "resolved".
     */
    private final List<String> rejections = new ArrayList<>();

    private PromiseImpl promise() {
        // PromiseImpl's first callback resolves and the second rejects; a rejection's first
        // argument is a map with a "code" entry.
        return new PromiseImpl(args -> rejections.add("resolved"),
                args -> rejections.add(((WritableNativeMap) args[0]).getString("code")));
    }

    @Test
    public void rejectsPathsAndLinksItCannotOpen() {
        final Context context = RuntimeEnvironment.getApplication();
        final ReactApplicationContext reactContext = new ReactApplicationContext(context);
        final CatalystInstance instance = new CatalystInstance(Collections.singletonList(
                new ReactModuleNavigator(reactContext, context, null, null)));
        reactContext.initializeWithInstance(instance);

        instance.callNativeMethod("Navigator", "open", "attendee", promise());
        instance.callNativeMethod("Navigator", "open", "attendee/abc", promise());
        instance.callNativeMethod("Navigator", "open", "sessions/5", promise());
        instance.callNativeMethod("Navigator", "openUrlWithTitle", "ftp://example.com/a", "Files", promise());
        // Runs whatever the module posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // A bare "attendee" and a non-numeric id get incorrect_arguments, an unknown "sessions"
        // path gets unsupported_path, and an ftp link gets incorrect_arguments.
        assertEquals(java.util.Arrays.asList("ev_navigator_incorrect_arguments", "ev_navigator_incorrect_arguments",
                "ev_navigator_unsupported_path", "ev_navigator_incorrect_arguments"), rejections);
    }
}
