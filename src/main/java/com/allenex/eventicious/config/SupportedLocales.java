package com.allenex.eventicious.config;

/**
 * Language tags the app is translated to. The first one is the fallback.
 */
public final class SupportedLocales {

    public static final String[] LOCALES = {"ru-RU", "en-US"};

    public static final String[] locales = LOCALES;

    private SupportedLocales() {
    }
}
