/*
 * One row of the language list, holding the title shown on the select button and the LanguageInfo
 * handed on when that row is chosen, both set once in the constructor.
 */
package com.allenex.eventicious.ui.lang;

import com.allenex.eventicious.services.locale.LanguageInfo;

final class LanguageItem {

    private String title;
    private LanguageInfo language;

    LanguageItem(final String title, final LanguageInfo language) {
        this.title = title;
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public LanguageInfo getLanguage() {
        return language;
    }

}
