/*
 * Backs the name step of registration: it searches the current event's profiles by name and turns
 * the result into a Command, and it signs in through a social provider. search pairs the event
 * state with its ProfileHandler and queries ProfileService. It stores any non-empty result in a
 * relay that getSearchResults reads later, so a caller acts on SHOW_SEARCH_RESULT only after the
 * search completes. socialSignIn resolves the event id, logs in, maps the profile to a
 * PostAuth.Action through the transformer and then tracks the completion.
 */
package com.allenex.eventicious.ui.registration.name;

import android.util.Pair;

import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.ui.registration.base.BaseRegistrationPresenter;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.social.SocialAuthenticator.AuthResult;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

final class NameModel extends BaseRegistrationPresenter implements RegName.Model {

	/**
	 * Holds only the latest non-empty result list; each new match replaces it, and getValue gives
	 * null until the first one arrives.
	 */
	private final com.jakewharton.rxrelay2.BehaviorRelay<List<ProfileSearchItem>> searchResults = com.jakewharton.rxrelay2.BehaviorRelay.create();

	private final PostAuth.ActionTransformer actionTransformer;
	private final ProfileService profileService;
	private final AuthComponent.AuthService authService;
	/**
	 * Its source is sent with each completed sign-in, and its stepKind decides whether back
	 * presses are tracked.
	 */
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
	public Single<Command> search(String query) {
		return dataSource.observe().to(EventComponents.ComponentPairer.create())
				.flatMapSingle(data -> searchWith(query, data));
	}

	/**
	 * The event id comes from the pair's state; the ProfileHandler in the second slot is passed on
	 * for the empty-result check in toCommand.
	 */
	private SingleSource searchWith(String query, Pair<EventContracts.EventState, ProfileHandler> eventData) {
		return profileService
				.searchProfiles(eventData.first.getId(), query)
				.map(eligible -> toCommand(eventData, eligible));
	}

	/**
	 * When nothing is found, a closed registration gives a not-found error instead of
	 * sign-up. Results are stored before SHOW_SEARCH_RESULT is returned, so getSearchResults
	 * already sees them.
	 */
	private Command toCommand(Pair<EventContracts.EventState, ProfileHandler> eventData, List<ProfileSearchItem> eligible) {
		if (eligible.isEmpty()) {
			if (eventData.second.isClosed()) {
				return Command.SHOW_USER_NOT_FOUND_ERROR;
			} else {
				return Command.SHOW_SIGN_UP;
			}
		} else {
			searchResults.accept(eligible);

			return Command.SHOW_SEARCH_RESULT;
		}
	}

	@Override
	public Single<PostAuth.Action> socialSignIn(AuthResult result) {
		// Fails with "Current event was not found" when no event state is emitted. The cast gives
		// the lambda a typed result because loginWithSocial returns a raw SingleSource. Tracking
		// in doOnSuccess runs only after the transformer has produced an action, so failed logins
		// are not tracked.
		return dataSource.observe()
				.map(EventContracts.EventState::getId)
				.switchIfEmpty(Single.error(new Exception("Current event was not found")))
				.flatMap((io.reactivex.functions.Function<Long, SingleSource<ProfileEntity>>) eventId -> loginWithSocial(result, eventId))
				.compose(actionTransformer)
				.doOnSuccess(this::onAuthComplete);
	}

	private SingleSource loginWithSocial(AuthResult result, Long eventId) {
		return authService.socialLogin(
				eventId,
				result.getProvider(),
				result.getToken(),
				result.getUserId(),
				result.getEmail()
		);
	}

	private void onAuthComplete(PostAuth.Action action) {
		// Tracks the key's source with code 32; the action itself is not used.
		getTracker().track(key.source, 32);
	}

	@Override
	public List<ProfileSearchItem> getSearchResults() {
		return searchResults.getValue();
	}

	@Override
	public void onBackPressed() {
		// Back presses are tracked only when stepKind is 0.
		if (key.stepKind == 0) {
			getTracker().trackBack();
		}
	}

}
