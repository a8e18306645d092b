/*
 * Splits the country picker into a data Model, a Presenter that reacts to view events, a View2
 * that renders lists and supplies search text, and a Navigation that leaves the screen; CountryKey
 * wires one implementation of each together.
 */
package com.allenex.eventicious.ui.country;

import com.allenex.eventicious.ui.country.adapter.modules.Country;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

interface CountryContract
{
    interface Model
    {
        /**
         * Returns the source number given to CountryKey; the presenter maps 0 and 1 to analytics
         * screen names.
         */
        int getSource();

        Single<List<Country>> loadCountries();

        Single<List<Country>> searchCountries(final String query);

        void saveCountryCode(final Country country);
    }

    interface Presenter
    {
        void attach(final View2 view);

        void detach();

        void selectCountry(final Country country);

        void clearSearch();

        void onBackPressed();
    }

    interface View2
    {
        void setScreenName(final String screenName);

        /**
         * Each emitted text is mapped by the presenter to a Model.searchCountries call.
         */
        Observable<String> searchQueries();

        void setSearchText(final CharSequence searchText);

        void showCountries(final List<Country> countries);

        void hideKeyboard();
    }


    interface Navigation
    {
        void goBack();
    }
}
