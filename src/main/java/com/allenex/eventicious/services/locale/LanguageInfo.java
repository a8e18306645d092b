package com.allenex.eventicious.services.locale;

import java.util.Locale;

/**
 * A language of the app: its Locale, its BCP 47 tag ("en-US") and its language code ("en").
 */
public final class LanguageInfo {

    private final Locale locale;

    public LanguageInfo(Locale locale) {
        this.locale = locale;
    }

    public LanguageInfo(String tag) {
        this(Locale.forLanguageTag(tag));
    }

    public Locale getLocale() {
        return locale;
    }

    public String getTag() {
        return locale.toLanguageTag();
    }

    public String getCode() {
        return locale.getLanguage();
    }

    @Override
    public String toString() {
        return getTag();
    }
}
