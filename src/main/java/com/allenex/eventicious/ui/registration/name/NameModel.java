package com.allenex.eventicious.ui.registration.name;

import android.util.Pair;

import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.ui.registration.base.BaseRegistrationPresenter;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.social.SocialContract.SocialResult;

import io.reactivex.s;
import io.reactivex.w;

import java.util.List;

/**
 * Model for name entry. It searches profiles within the current event and signs in through social
 * accounts. The latest non-empty search result is kept for the presenter.
 */
final class NameModel extends BaseRegistrationPresenter implements RegName.Model {

	private final com.jakewharton.rxrelay2.b_2<List<ProfileSearchItem>> searchResults = com.jakewharton.rxrelay2.b_2.a();

	private final PostAuth.ActionTransformer actionTransformer;
	private final ProfileService profileService;
	private final AuthComponent.AuthService authService;
	private final RegistrationCommonKey key;

	NameModel(EventContracts.EventController eventController, AuthComponent.RegistrationStore registrationStore,
			ProfileService profileService, Analytics analytics, AuthComponent.AuthService authService, PostAuth.ActionTransformer actionTransformer,
			RegistrationCommonKey key) {

		super(eventController, registrationStore, analytics);
		this.profileService = profileService;
		this.authService = authService;
		this.actionTransformer = actionTransformer;
		this.key = key;
	}

	@Override
	public s<Command> search(String query) {
		return dataSource.observe().f(EventComponents.ComponentPairer.create())
				.c(data -> searchWith(query, data));
	}

	/**
	 * The search is scoped to the current event's id, so profiles from other events never match.
	 */
	private w searchWith(String query, Pair<EventContracts.EventState, ProfileHandler> eventData) {
		return profileService
				.searchProfiles(eventData.first.getId(), query)
				.e(eligible -> toCommand(eventData, eligible));
	}

	/**
	 * When nothing is found, an editable profile handler gives a not-found error instead of
	 * sign-up. Results are stored before SHOW_SEARCH_RESULT is returned, so getSearchResults
	 * already sees them.
	 */
	private Command toCommand(Pair<EventContracts.EventState, ProfileHandler> eventData, List<ProfileSearchItem> eligible) {
		if (eligible.isEmpty()) {
			if (eventData.second.isEditable()) {
				return Command.SHOW_USER_NOT_FOUND_ERROR;
			} else {
				return Command.SHOW_SIGN_UP;
			}
		} else {
			// Only non-empty results are stored. An empty search leaves the previous list in
			// place.
			searchResults.accept(eligible);

			return Command.SHOW_SEARCH_RESULT;
		}
	}

	@Override
	public s<PostAuth.Action> socialSignIn(SocialResult result) {
		return dataSource.observe()
				.e(EventContracts.EventState::getId)
				.a(s.a(new Exception("Current event was not found")))
				.a((io.reactivex.b.h<Long, w>) eventId -> loginWithSocial(result, eventId))
				.a(actionTransformer)
				.c(this::onAuthComplete);
	}

	private w loginWithSocial(SocialResult result, Long eventId) {
		return authService.socialLogin(
				eventId,
				result.getSocialId(),
				result.getToken(),
				result.getFirstName(),
				result.getLastName()
		);
	}

	/**
	 * Tracks with the key's source. The action itself is not inspected.
	 */
	private void onAuthComplete(PostAuth.Action action) {
		getTracker().track(key.source, 32);
	}

	@Override
	public List<ProfileSearchItem> getSearchResults() {
		return searchResults.b();
	}

	/**
	 * Back presses are tracked only for key mode 0. Other modes pass without tracking.
	 */
	@Override
	public void onBackPressed() {
		if (key.mode == 0) {
			getTracker().trackBack();
		}
	}

}
