/*
 * Immutable value holding a region code, its calling-code number and a display name. The name is
 * resolved once, at construction, from a Locale built with an empty language and the given region,
 * in the device's default locale. Countries sort by that display name, and toString formats them
 * like "Germany (+49)".
 */
package com.allenex.eventicious.ui.country.adapter.modules;

import com.brarotix.adapter.AdapterItem;

import java.io.Serializable;
import java.util.Locale;

public final class Country implements AdapterItem, Serializable, Comparable
{
	private final String countryCode;
	private final int countryCodeForRegion;
	private final String countryName;

	public Country(final String countryCode, final int countryCodeForRegion)
	{
		this.countryCode = countryCode;
		this.countryCodeForRegion = countryCodeForRegion;
		this.countryName = new Locale("", countryCode).getDisplayCountry();
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public int getCountryCodeForRegion()
	{
		return countryCodeForRegion;
	}

	public String getCountryName()
	{
		return countryName;
	}

	@Override
	public int compareTo(final Object another)
	{
		// Sorting is by the localized name, not by the code. The argument must be a Country or the
		// cast throws.
		return this.countryName.compareTo(((Country) another).countryName);
	}

	@Override
	public String toString()
	{
		return String.format(Locale.US, "%s (+%d)", countryName, countryCodeForRegion);
	}
}
