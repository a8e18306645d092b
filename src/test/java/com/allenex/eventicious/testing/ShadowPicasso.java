package com.allenex.eventicious.testing;

import com.squareup.picasso.Picasso;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts a new App, which installs its own Picasso; in one test process the Picasso of
 * the previous test is replaced instead of refused (robolectric.properties registers this shadow).
 */
@Implements(Picasso.class)
public class ShadowPicasso {

    @Implementation
    protected static void setSingletonInstance(final Picasso picasso) {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
    }
}
