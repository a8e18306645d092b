/*
 * Declares the four roles of the terms screen. The view shows pages and the Continue state, and
 * the presenter receives the view's events. The model loads terms, records acceptance and reports
 * registration status, and the router leaves the screen.
 */
package com.allenex.eventicious.ui.terms;

import com.allenex.eventicious.Color;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

interface TermsContract
{
	interface View
	{
		void showPages(List<TermsPageContract.TermsPage> pages);

		void showSinglePage(TermsPageContract.TermsPage page);

		void setColor(Color color);

		void setContinueEnabled(boolean enabled);
	}

	interface Presenter
	{
		void attachView(View view);

		void detachView();

		void onAcceptChanged(boolean accept);

		void onContinueClicked();

		void onTermsLinkClicked();
	}

	interface Model
	{
		Single<List<TermsPageContract.TermsPage>> getTerms();

		Single<String> getTermsText();

		Completable acceptTerms();

		/**
		 * A Maybe, so the caller can get a value, nothing or an error. The presenter handles each
		 * of the three outcomes separately.
		 */
		Maybe<Boolean> isAccepted();
	}

	interface Router
	{
		void openNextScreen();

		void openWebPage(String url);

		void openEvents();
	}
}
