/*
 * Contracts of the onboarding step: the data provider supplies the event's onboarding strings and
 * the user's profile, the presenter drives the welcome view from them, and the router moves
 * forward or back.
 */
package com.allenex.eventicious.ui.registration.onboarding;

import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.db.entities.ProfileEntity;

import io.reactivex.Observable;

interface OnboardingContract {
	interface Router {
		void openNext();

		void goBack();
	}

	interface DataProvider {
		Observable<EventStrings.OnboardingInfo> getOnboardingInfo();

		Observable<ProfileEntity> getProfile();
	}

	interface Presenter {
		void attachView(OnboardingView view);

		void detachView();

		void loadInfo();

		void onContinue();

		void onSkip();
	}

	interface OnboardingView {
		void showWelcome();

		void showOnboardingInfo(EventStrings.OnboardingInfo info);
	}
}
