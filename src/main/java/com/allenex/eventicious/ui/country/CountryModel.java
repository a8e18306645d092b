/*
 * Supplies the picker's country list from libphonenumber's supported regions, caches the last
 * loaded list, filters that cache for search queries, and stores a chosen code into the shared
 * CountryCode. Searches only scan the cache, so until loadCountries has succeeded they return an
 * empty list. The cache is guarded by this object's monitor because loading and searching run as
 * separate Singles that the presenter subscribes on an IO scheduler.
 */
package com.allenex.eventicious.ui.country;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.allenex.eventicious.ui.country.adapter.modules.Country;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

final class CountryModel implements CountryContract.Model
{
    private final CountryCode codeStore;
    private final int source;

    /**
     * Filled by updateCountries after a successful load; searches return copies of it rather than
     * the list itself.
     */
    private final List<Country> countries = new ArrayList<>();

    CountryModel(final CountryCode codeStore, final int source)
    {
        this.codeStore = codeStore;
        this.source = source;
    }

    @Override
    public int getSource()
    {
        return source;
    }

    @Override
    public Single<List<Country>> loadCountries()
    {
        // fromCallable defers building the list until subscription, and doOnSuccess refreshes the
        // cache only when building did not throw.
        return Single.fromCallable(this::loadCountryList).doOnSuccess(this::updateCountries);
    }

    private void updateCountries(final List<Country> countries)
    {
        synchronized (this)
        {
            this.countries.clear();
            this.countries.addAll(countries);
        }
    }

    private List<Country> queryCountries(final String query)
    {
        return filterCountries(query);
    }

    @Override
    public Single<List<Country>> searchCountries(final String query)
    {
        return Single.fromCallable(() -> queryCountries(query));
    }

    @Override
    public void saveCountryCode(Country country)
    {
        // Writes into the CountryCode shared through the Flow service, so the value outlives this
        // model and the picker screen.
        codeStore.setCode(country.getCountryCode());
    }

    private List<Country> loadCountryList()
    {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        final Set<String> countryCodes  = phoneUtil.getSupportedRegions();

        final List<Country> result = new ArrayList<>();

        final String code = codeStore.getCode();
        // The stored code becomes the first entry; when none has been chosen yet, a fixed default
        // region is used instead.
        final String countryCodeDefault = code != null ? code : "RU";
        // libphonenumber's getCountryCodeForRegion returns 0 for a region it does not support, so
        // an unknown stored code still yields an entry, with calling code 0.
        Country countryDefault = new Country(countryCodeDefault, phoneUtil.getCountryCodeForRegion(countryCodeDefault));

        for (final String countryCode: countryCodes)
        {
            // The first-entry region is skipped here so it appears only once, at index 0, rather
            // than also in its sorted place.
            if (!countryCode.equals(countryCodeDefault))
            {
                result.add(new Country(countryCode, phoneUtil.getCountryCodeForRegion(countryCode)));
            }
        }

        // The selected (or default) country always goes first
        Collections.sort(result, new CountryComparator());
        result.add(0, countryDefault);

        return result;
    }

    private List<Country> filterCountries(final String query)
    {
        // Trimming makes a query of only spaces count as empty, which returns a copy of the whole
        // cached list.
        String query_ = query.trim();
        if (TextUtils.isEmpty(query_))
        {
            synchronized (this)
            {
                return new ArrayList<>(countries);
            }
        }

        final List<Country> result = new ArrayList<>();
        synchronized (this)
        {
            for (Country countryInList : countries)
            {
                // A country matches when its name contains the query case-insensitively, or its
                // calling code as digits contains the query with all plus signs removed; for
                // example "+44" becomes "44" and matches calling code 44, and "4" matches both 44
                // and 49.
                if (countryInList != null &&
                        (countryInList
                                .getCountryName()
                                .toLowerCase()
                                .contains(query_.toLowerCase()) ||
                         String.valueOf(countryInList
                                .getCountryCodeForRegion())
                                .contains(query_.replace("+", ""))))
                {
                    result.add(countryInList);
                }
            }
            return result;
        }
    }

    /**
     * Sorts by country name with String.compareTo, which is case-sensitive and not locale-aware;
     * any pair that is not two Country objects compares as equal.
     */
    private class CountryComparator implements Comparator<com.brarotix.adapter.AdapterItem>
    {
        public int compare(final com.brarotix.adapter.AdapterItem o1, final com.brarotix.adapter.AdapterItem o2)
        {
            int result = 0;

            if (o1 instanceof Country && o2 instanceof Country)
            {
                result = ((Country) o1).getCountryName().compareTo(((Country) o2).getCountryName());
            }

            return result;
        }
    }
}
