package com.allenex.eventicious.config;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.api.model.Theme;

/**
 * Settings fixed for this build.
 */
public final class AppConfig {

    /**
     * This build lists the events of its event group.
     */
    public static final ApplicationType APPLICATION_TYPE = ApplicationType.MULTI;

    public static final ApplicationType applicationType = APPLICATION_TYPE;

    /**
     * Colour of the app's own screens, shown before an event brings its own colours.
     */
    public static final Color brandColor = new Color(0xFF1E6FB8);

    public static final Theme defaultTheme = Theme.LIGHT;

    /**
     * Application id given to the VK sign-in; null turns VK sign-in off.
     */
    public static final Integer VK_APP_ID = 1;

    private AppConfig() {
    }
}
