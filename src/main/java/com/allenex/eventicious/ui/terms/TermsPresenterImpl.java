/*
 * Drives the terms screen. On attach it loads the terms off the main thread and shows either one
 * page or a pager, and in multi-app builds it sets the brand color. The checkbox state enables
 * Continue. Continue records acceptance and then checks registration: true resumes registration,
 * false opens the next screen, and an empty result or any error opens events. All subscriptions
 * share one CompositeDisposable that is cleared on detach.
 */
package com.allenex.eventicious.ui.terms;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.config.ApplicationType;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

final class TermsPresenterImpl implements TermsContract.Presenter
{
	/**
	 * Cleared rather than disposed on detach, so the same presenter can be attached again and add
	 * new subscriptions.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	private final TermsContract.Model         model;
	private final TermsContract.Router        router;
	private final RegistrationContract.StartPresenter registration;

	private TermsContract.View view;

	TermsPresenterImpl(final TermsContract.Model model, final TermsContract.Router router, final RegistrationContract.StartPresenter registration)
	{
		this.model = model;
		this.router = router;
		this.registration = registration;
	}

	@Override
	public void attachView(final TermsContract.View view)
	{
		this.view = view;

		// Loaded on the io scheduler and delivered on the main thread, because showTerms touches
		// the view. The lambda uses the view passed to this call, not the field.
		disposables.add(model.getTerms()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(strings -> showTerms(view, strings)));

		// Only multi-app builds set a background color here; otherwise the layout's own background
		// stays.
		if (AppConfig.applicationType == ApplicationType.MULTI)
		{
			view.setColor(AppConfig.brandColor);
		}
	}

	// A single page is shown as scrollable text, several pages in a pager
	private static void showTerms(final TermsContract.View view, final List terms)
	{
		// For example, a terms page from strings gives a one-element list and the single-page
		// view, while three bundled pages give the pager. An empty list also goes to showPages.
		if (terms.size() == 1)
		{
			view.showSinglePage((TermsPageContract.TermsPage) terms.get(0));
		}
		else
		{
			view.showPages(terms);
		}
	}

	@Override
	public void detachView()
	{
		view = null;

		disposables.clear();
	}

	@Override
	public void onAcceptChanged(final boolean accept)
	{
		// Checkbox events that arrive while no view is attached are dropped.
		if (view != null)
		{
			view.setContinueEnabled(accept);
		}
	}

	@Override
	public void onContinueClicked()
	{
		if (view != null)
		{
			// andThen subscribes to isAccepted only after acceptTerms completes, so registration
			// is checked after acceptance is stored. The three handlers cover the Maybe outcomes:
			// a value, an error, and completion with no value, which opens events.
			disposables.add(model.acceptTerms()
					.andThen(model.isAccepted())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe((Consumer<Boolean>) this::onAcceptResult,
							(Consumer<Throwable>) this::onError, router::openEvents));
		}
	}

	private void onAcceptResult(final Boolean isAlreadyRegistered)
	{
		// true resumes registration through the start presenter. Its result is ignored; only the
		// subscription is tracked so that detach can clear it.
		if (isAlreadyRegistered)
		{
			disposables.add(registration.proceed().subscribe());
		}
		else
		{
			router.openNextScreen();
		}
	}

	private void onError(final Throwable error)
	{
		router.openEvents();
	}

	@Override
	public void onTermsLinkClicked()
	{
		// No schedulers are applied, so the link is fetched and the web page opened on whichever
		// thread the model emits on.
		disposables.add(model.getTermsText()
				.subscribe(router::openWebPage));
	}
}
