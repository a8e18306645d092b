/*
 * Contracts of the name step: the model searches and signs in, the presenter reacts to the view
 * and to social sign-in callbacks, the view exposes the text field and feedback, and the navigator
 * leaves the step.
 */
package com.allenex.eventicious.ui.registration.name;

import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.ui.registration.base.RegistrationContracts;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.social.SocialAuthenticator.AuthResult;
import com.allenex.eventicious.ui.registration.social.SocialAuthenticator.Callback;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

interface RegName {

	interface Model extends RegistrationContracts.Presenter {

		Single<PostAuth.Action> socialSignIn(AuthResult result);

		Single<Command> search(String query);

		/**
		 * The list stored by the latest non-empty search, read after SHOW_SEARCH_RESULT.
		 */
		List<ProfileSearchItem> getSearchResults();

		void onBackPressed();

		/**
		 * Outcomes of a search: matches found, none found while registration is open, and none
		 * found while it is closed.
		 */
		enum Command {
			SHOW_SEARCH_RESULT, SHOW_SIGN_UP, SHOW_USER_NOT_FOUND_ERROR,
		}

	}

	interface Presenter extends RegistrationContracts.ScreenView, Callback {

		void attachView(View view);

		void detachView();

		void onEditorAction(int actionId);

		void onSubmit();

		/**
		 * Lets the model track the press; returns whether the press was consumed.
		 */
		boolean onBackPressed();

		void onViewDisappearing();

	}

	interface View {

		Observable<String> textChanges();

		/**
		 * text is a string resource id; id is a separate code that each caller passes with it.
		 */
		void showError(int id, int text);

		void setSubmitEnabled(boolean enabled);

		void showLoading();

		void hideLoading();

		void clearInput();

	}

	interface Navigator extends RegistrationContracts.Navigator {

		void showSignUp(String name);

		void showSearchResult(String name, List<ProfileSearchItem> items);

		void openMenu();

	}

}
