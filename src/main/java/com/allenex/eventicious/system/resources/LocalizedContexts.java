/*
 * Builds a context whose resources resolve strings and other values in a chosen locale, while the
 * given context keeps its own.
 */
package com.allenex.eventicious.system.resources;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Contexts whose resources answer in a given locale.
 */
public final class LocalizedContexts {

    private LocalizedContexts() {
    }

    public static Context createLocalizedContext(Context context, Locale locale) {
        // The configuration is copied before the locale is set, so the original configuration
        // object stays as it was.
        final Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
