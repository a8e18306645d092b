/*
 * Contract for reactive access to localized strings and the terms link.
 */
package com.allenex.eventicious.services.strings;

import android.content.res.Resources;

import io.reactivex.Observable;

public interface StringsProvider {
	Observable<Strings> getStrings();

	Observable<String> getTermsLink(Resources resources);
}
