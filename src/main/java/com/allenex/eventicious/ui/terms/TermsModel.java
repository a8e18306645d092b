/*
 * Supplies the terms screen with its content and acceptance state. getTerms reads the strings
 * stream. It returns a single page when that stream carries a terms title or text, and otherwise
 * builds pages from bundled resource arrays with fixed icons. getTermsText yields the terms link,
 * falling back to a bundled link resource. acceptTerms delegates to the acceptance repository, and
 * isAccepted converts the event-controller stream into a Maybe.
 */
package com.allenex.eventicious.ui.terms;

import android.content.res.Resources;
import android.text.TextUtils;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.consent.AcceptanceRepository;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.strings.Strings;
import com.allenex.eventicious.services.strings.StringsProvider;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ooo.shpyu.R;

final class TermsModel implements TermsContract.Model
{
	/**
	 * One icon per bundled page, in page order. defaultTerms indexes this list by page position.
	 */
	private static final List<Integer> PAGE_ICONS = Collections.unmodifiableList(Arrays.asList(R.drawable.policy_bubbles, R.drawable.policy_square,
			R.drawable.policy_thumbup));

	private final AcceptanceRepository             termsService;
	private final StringsProvider                  strings;
	private final Resources                        resources;
	private final EventContracts.EventController   settings;
	private final AuthComponent.RegistrationStore  authBox;
	private final EventDao.NotificationDao         user;

	TermsModel(final AcceptanceRepository termsService, final StringsProvider strings, final Resources resources,
	           final EventContracts.EventController settings,
	           final AuthComponent.RegistrationStore authBox, final EventDao.NotificationDao user)
	{
		this.termsService = termsService;
		this.strings = strings;
		this.resources = resources;
		this.settings = settings;
		this.authBox = authBox;
		this.user = user;
	}

	@Override
	public Single<List<TermsPageContract.TermsPage>> getTerms()
	{
		// A stream error and an empty stream both fall back to a fresh Strings object, which is
		// then judged like any other. Only the first emission is used.
		return strings.getStrings()
				.onErrorReturnItem(new Strings())
				.first(new Strings())
				.map(this::buildTermsFromStrings);
	}

	private List buildTermsFromStrings(final Strings strings1)
	{
		final Strings.Terms terms = strings1.getTerms();

		// Terms from the strings win; otherwise the bundled pages are shown
		if (terms != null && !(TextUtils.isEmpty(terms.getTitle()) && TextUtils.isEmpty(terms.getText())))
		{
			// Chosen when the title or the text is non-empty; if both are null or empty, the
			// bundled pages are used. This page carries icon id 0, and a one-page list is always
			// shown in the single-page view, which ignores images.
			return Collections.singletonList(new TermsPageImpl(terms.getTitle(), terms.getText(), 0));
		}
		else
		{
			return defaultTerms();
		}
	}

	@Override
	public Single<String> getTermsText()
	{
		// Takes the first link emitted. If the stream completes empty, the bundled link_terms
		// string is used instead.
		return strings.getTermsLink(resources)
				.firstElement()
				.toSingle(resources.getString(R.string.link_terms));
	}

	private List<TermsPageContract.TermsPage> defaultTerms()
	{
		// The titles array sets the page count. The contents array must be at least as long, and
		// PAGE_ICONS has three entries, so a fourth title would make PAGE_ICONS.get throw
		// IndexOutOfBoundsException.
		final String[] titles = resources.getStringArray(R.array.terms_pages_titles);
		final String[] contents = resources.getStringArray(R.array.terms_pages_content);
		final List<TermsPageContract.TermsPage> terms = new ArrayList<>(titles.length);

		for (int i = 0; i < titles.length; i++)
		{
			terms.add(new TermsPageImpl(titles[i], contents[i], PAGE_ICONS.get(i)));
		}

		return terms;
	}

	@Override
	public Completable acceptTerms()
	{
		return termsService.accept();
	}

	@Override
	public Maybe<Boolean> isAccepted()
	{
		// ComponentAvailability, built from the registration store and the notification DAO,
		// performs the conversion to a Maybe. The presenter reads the resulting Boolean as
		// "already registered".
		return settings.observe()
				.to(new EventComponents.ComponentAvailability(authBox, user));
	}
}
