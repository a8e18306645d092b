/*
 * Drives the name step. It keeps the submit button and a trimmed copy of the typed name in step
 * with the text field, runs the model's search off the main thread and routes each Command to the
 * navigator or the view. It is also the social sign-in callback: it passes a successful AuthResult
 * to the model and the resulting action to the action consumer. View updates are skipped while no
 * view is attached, and detachView disposes what attachView, searches and social sign-ins added.
 */
package com.allenex.eventicious.ui.registration.name;

import android.text.TextUtils;

import com.allenex.eventicious.api.exception.ApiErrorsKt;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.services.auth.AuthError;
import com.allenex.eventicious.ui.registration.base.BaseSignInPresenter;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.social.SocialAuthenticator.AuthResult;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import ooo.shpyu.R;

final class NamePresenter extends BaseSignInPresenter implements RegName.Presenter {

	private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

	private final PostAuth.ActionConsumer actionConsumer;
	private final RegName.Model model;
	private final RegName.Navigator navigator;

	/**
	 * Last trimmed text from the field; null until the first text event arrives.
	 */
	private String query;

	private RegName.View view;

	NamePresenter(RegName.Model model, RegName.Navigator navigator, PostAuth.ActionConsumer actionConsumer) {
		super(model, navigator);

		this.model = model;
		this.navigator = navigator;
		this.actionConsumer = actionConsumer;
	}

	@Override
	public void attachView(RegName.View view) {
		this.view = view;

		// Submit is enabled only when the text has a non-space character, so "  " disables it
		// while " Ann" enables it.
		disposables.add(view.textChanges()
				.map(NamePresenter::isNotBlank)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe((Consumer<Boolean>) view::setSubmitEnabled));

		// The stored query is trimmed, so " Ann " is searched as "Ann".
		disposables.add(view.textChanges()
				.map(String::trim)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe((Consumer<String>) this::setQuery));
	}

	private static Boolean isNotBlank(String query) {
		return !TextUtils.isEmpty(query.trim());
	}

	private void setQuery(String query) {
		this.query = query;
	}

	@Override
	public void detachView() {
		view = null;
		disposables.clear();
	}

	@Override
	public void onSubmit() {
		// Nothing has been typed yet, so there is no query to search.
		if (query == null) {
			return;
		}

		if (view != null) {
			// Disabled while the search runs so the same name cannot be submitted twice; the
			// not-found and error paths enable it again.
			view.setSubmitEnabled(false);
		}

		// The search runs on the io scheduler and its result is handled on the main thread;
		// loading is shown as soon as the search is subscribed.
		disposables.add(model.search(query)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doOnSubscribe(this::showLoading)
				.subscribe((Consumer<RegName.Model.Command>) this::onSearchResult, (Consumer<Throwable>) this::onSearchError));
	}

	private void showLoading(io.reactivex.disposables.Disposable disposable) {
		if (view != null) {
			view.showLoading();
		}
	}

	private void onSearchResult(RegName.Model.Command command) {
		if (view != null) {
			// The first two cases navigate away with the stored query and leave the loading state
			// as it is; only the not-found case resets the form and shows an error.
			switch (command) {
				case SHOW_SEARCH_RESULT:
					navigator.showSearchResult(query, model.getSearchResults());
					break;
				case SHOW_SIGN_UP:
					navigator.showSignUp(query);
					break;
				case SHOW_USER_NOT_FOUND_ERROR:
					view.setSubmitEnabled(true);
					view.hideLoading();
					view.clearInput();
					view.showError(3, R.string.auth_signup_name_user_not_found);
					break;
			}
		}
	}

	private void onSearchError(Throwable error) {
		if (view != null) {
			view.setSubmitEnabled(true);
			view.hideLoading();
			// Network failures get their own message; every other error shows the generic API
			// message.
			if (error instanceof NetworkException) {
				view.showError(3, R.string.error_network);
			} else {
				view.showError(3, R.string.error_api);
			}
		}
	}

	@Override
	public void onEditorAction(int actionId) {
		// Only editor action 2 is handled: it opens the menu when the model reports registration
		// as open and does nothing when it is closed.
		if (actionId == 2) {
			model.isRegistrationOpen()
					.filter((Predicate<Boolean>) NamePresenter::isTrue)
					.subscribe(this::onRegistrationOpen);
		}
	}

	private static boolean isTrue(Boolean value) {
		return value;
	}

	private void onRegistrationOpen(Boolean regOpen) {
		navigator.openMenu();
	}

	@Override
	public boolean onBackPressed() {
		model.onBackPressed();

		return false;
	}

	@Override
	public void onViewDisappearing() {
	}

	@Override
	public void onSuccess(AuthResult result) {
		// The action produced by the model goes straight to the action consumer, and errors go to
		// onSocialAuthError.
		disposables.add(model.socialSignIn(result)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doOnSubscribe(this::onSocialAuthStarted)
				.subscribe(actionConsumer, (Consumer<Throwable>) this::onSocialAuthError));
	}

	private void onSocialAuthStarted(io.reactivex.disposables.Disposable disposable) {
		if (view != null) {
			view.showLoading();
			view.setSubmitEnabled(false);
		}
	}

	private void onSocialAuthError(Throwable e) {
		if (view != null) {
			view.hideLoading();
			view.setSubmitEnabled(true);
			if (e instanceof AuthError) {
				final AuthError authError = (AuthError) e;
				// The moderation and declined statuses get their own messages with error ids 2 and
				// 1; any other status shows the generic API message with id 3.
				switch (authError.getStatus()) {
					case PREMODERATION:
						view.showError(2, R.string.quickstart_error_moderation);
						break;
					case DECLINED:
						view.showError(1, R.string.quickstart_error_declined);
						break;
					default:
						view.showError(3, R.string.error_api);
				}
			} else {
				// A forbidden response that is not an AuthError is shown as the user-not-found
				// message.
				if (ApiErrorsKt.isForbidden(e)) {
					view.showError(3, R.string.auth_signup_name_user_not_found);
				} else {
					view.showError(3, R.string.error_api);
				}
			}
		}
	}

	/**
	 * A cancelled social sign-in changes nothing here; the social view enables itself again.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	public void onError(Throwable error) {
		if (view != null) {
			view.hideLoading();
			view.setSubmitEnabled(true);

			view.showError(3, R.string.error_api);
		}
	}

}
