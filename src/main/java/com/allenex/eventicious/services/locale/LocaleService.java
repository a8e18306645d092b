/*
 * Works out the app locale from a saved choice, or else from the device default matched against
 * the supported list, sets it as the JVM default Locale and pushes it to observers. The
 * constructor applies it once, so observe always has a current value. The context and
 * configuration helpers resolve and apply the locale again on every call, so a newly saved choice
 * takes effect there.
 */
package com.allenex.eventicious.services.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.allenex.eventicious.App;
import com.allenex.eventicious.config.SupportedLocales;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.system.resources.LocalizedContexts;

import io.reactivex.Observable;

import java.util.Locale;

public final class LocaleService {

    private final StateStore settings;

    /**
     * A BehaviorSubject replays the latest locale to each new subscriber, which is what
     * LocaleProvider's firstElement relies on.
     */
    private final io.reactivex.subjects.Subject<LanguageInfo> localeSubject = io.reactivex.subjects.BehaviorSubject.create();

    public LocaleService(StateStore settings) {
        this.settings = settings;

        applyLocale(resolveLocale());
    }

    public Observable<LanguageInfo> observe() {
        return localeSubject;
    }

    /**
     * Order: saved choice, then an exact case-insensitive match of the default tag, then the first
     * supported tag with the same language prefix, then "ru-RU". Example: a default of "de-AT"
     * missing from the list while "de-DE" is listed gives language "de" and returns "de-DE".
     */
    public LanguageInfo resolveLocale() {
        final Locale locale = loadSavedLocale();

        // A saved locale is returned without checking it against the supported list.
        if (locale != null) {
            return new LanguageInfo(locale);
        }

        final LanguageInfo defaultLocale = new LanguageInfo(Locale.getDefault());
        final String defaultTag = defaultLocale.getTag();

        for (final String tag : SupportedLocales.locales) {
            if (tag.equalsIgnoreCase(defaultTag)) {
                return defaultLocale;
            }
        }

        // No exact match: take the first supported locale of the same language.
        final String language = defaultTag.split("-")[0];

        for (final String tag : SupportedLocales.locales) {
            if (tag.startsWith(language)) {
                return new LanguageInfo(tag);
            }
        }

        // Used only when neither the exact nor the language-prefix match finds a supported tag.
        return new LanguageInfo("ru-RU");
    }

    public Context createContext(Context context) {
        // Resolving and applying again here makes a newly saved locale take effect and notifies
        // observers.
        final LanguageInfo localeInfo = resolveLocale();

        applyLocale(localeInfo);

        final Resources resources = App.getApp(context).getBaseContext().getResources();
        final Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(localeInfo.getLocale());

        return LocalizedContexts.createLocalizedContext(context, localeInfo.getLocale());
    }

    /**
     * The app locale as resolveLocale gives it, under the names the screens use.
     */
    public LanguageInfo getLocale() {
        return resolveLocale();
    }

    public LanguageInfo getLanguage() {
        return resolveLocale();
    }

    public Configuration updateConfiguration(Configuration configuration) {
        final LanguageInfo localeInfo = resolveLocale();

        applyLocale(localeInfo);

        // Works on a copy, so the caller's configuration is left unchanged.
        final Configuration configuration2 = new Configuration(configuration);
        configuration2.setLocale(localeInfo.getLocale());

        return configuration2;
    }

    public Locale loadSavedLocale() {
        final String locale = settings.getString("selected_locale", null);

        if (locale == null) {
            return null;
        }

        // Splits the saved "language_country_variant" form: "ru_RU" gives Locale("ru", "RU"), a
        // single part gives a language-only Locale, and parts past the third are ignored.
        final String[] parts = locale.split("_");

        if (parts.length > 2) {
            return new Locale(parts[0], parts[1], parts[2]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }

        return new Locale(parts[0]);
    }

    /**
     * Saves the chosen language in the form loadSavedLocale reads ("ru_RU"); it applies from the
     * next context created.
     */
    public void saveLocale(LanguageInfo localeInfo) {
        settings.putString("selected_locale", localeInfo.getLocale().toString());
    }

    private void applyLocale(LanguageInfo localeInfo) {
        Logger2.info("Locale", "Updating to %s", localeInfo);

        // This changes the default for the whole process, so later Locale.getDefault calls,
        // including resolveLocale's own fallback, see the applied locale.
        Locale.setDefault(localeInfo.getLocale());

        localeSubject.onNext(localeInfo);
    }
}
