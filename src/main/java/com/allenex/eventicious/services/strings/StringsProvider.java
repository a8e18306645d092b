package com.allenex.eventicious.services.strings;

import android.content.res.Resources;

import io.reactivex.l;

public interface StringsProvider {
	l<Strings> getStrings();

	/**
	 * Resources is passed in so an implementation can fall back to a link bundled with the app.
	 */
	l<String> getTermsLink(Resources resources);
}
