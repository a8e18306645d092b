package com.allenex.eventicious.testing;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * A device always has an ANDROID_ID, Robolectric's has none; the app's services read it when the
 * App is built, before a test could put one. Tests that need it name this shadow in their Config.
 */
@Implements(Settings.Secure.class)
public class ShadowAndroidId extends ShadowSettings.ShadowSecure {
    public static final String DEVICE = "device-1";

    @Implementation
    protected static String getString(final ContentResolver resolver, final String name) {
        final String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? DEVICE : value;
    }
}
