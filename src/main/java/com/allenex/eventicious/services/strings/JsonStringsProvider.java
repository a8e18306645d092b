/*
 * Turns each language code emitted by the locale service into a Strings object, parsed with Gson
 * from the stream the asset loader opens for that code. It keeps one parsed result per code in a
 * concurrent map. getStrings emits again whenever the locale observable emits. getTermsLink maps
 * the same stream to a terms URL, using the app resource link when the JSON has none or the stream
 * fails.
 */
package com.allenex.eventicious.services.strings;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.allenex.eventicious.services.locale.LanguageInfo;
import com.allenex.eventicious.services.locale.LocaleService;
import com.allenex.eventicious.services.assets.AssetLoader;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ooo.shpyu.R;

/**
 * Provide strings from a json resources according to {@link com.allenex.eventicious.services.locale.LocaleService#observe()}
 */
public final class JsonStringsProvider implements StringsProvider {
	private final AssetLoader assetLoader;
	private final LocaleService localeSource;
	private final ConcurrentMap<String, Strings> cache = new ConcurrentHashMap<>();

	public JsonStringsProvider(Context context, LocaleService localeSource) {
		this.assetLoader = new AssetLoader(context);
		this.localeSource = localeSource;
	}

	@Override
	public Observable<Strings> getStrings() {
		return localeSource.observe()
				.map(LanguageInfo::getCode)
				.map(this::loadStrings);
	}

	private Strings loadStrings(String language) {
		// A cache hit skips asset I/O and parsing, so returning to an earlier language costs only
		// a map lookup.
		Strings strings = cache.get(language);
		if (strings != null) {
			return strings;
		}

		try (Reader in = new InputStreamReader(assetLoader.open(language))) {
			strings = new Gson().fromJson(in, Strings.class);
		} catch (IOException e) {
			// The unchecked exception thrown inside map reaches subscribers of getStrings as
			// onError.
			throw new RuntimeException("Strings assets json has not been found!");
		}
		// If two threads parse the same language at once, putIfAbsent keeps the first stored
		// instance, but this call still returns its own parsed copy.
		cache.putIfAbsent(language, strings);

		return strings;
	}

	@Override
	public Observable<String> getTermsLink(Resources resources) {
		return getStrings()
				.map(strings -> selectTermsLink(resources, strings))
				.onErrorReturnItem(resources.getString(R.string.link_terms));
	}

	/**
	 * A null links object or an empty terms link both fall back to the resource link.
	 */
	private static String selectTermsLink(Resources resources, Strings strings) {
		if (strings.getLinks() != null) {
			String link = strings.getLinks().getTermsLink();
			if (!TextUtils.isEmpty(link)) {
				return link;
			}
		}

		return resources.getString(R.string.link_terms);
	}
}
