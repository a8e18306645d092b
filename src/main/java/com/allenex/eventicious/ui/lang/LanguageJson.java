/*
 * Gson-filled entry for one language with name, country, button title and language, where
 * buttonTitle is read from the JSON key "button". @Keep stops the class and its fields from being
 * renamed or removed when the code is shrunk, so Gson can still match them by name.
 */
package com.allenex.eventicious.ui.lang;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
final class LanguageJson {

    private String name;
    private String country;
    @SerializedName("button")
    private String buttonTitle;
    private String language;

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getLanguage() {
        return language;
    }

}
