package com.allenex.eventicious.ui.registration.onboarding;

import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.ui.profile.edit.ProfileCompleteness;

import io.reactivex.b.g;

final class OnboardingPresenter implements OnboardingContract.Presenter {
	private final io.reactivex.disposables.a_2 disposables = new io.reactivex.disposables.a_2();

	private final OnboardingContract.DataProvider dataProvider;

	private final OnboardingContract.Router router;

	private OnboardingContract.OnboardingView view;

	OnboardingPresenter(OnboardingContract.DataProvider dataProvider, OnboardingContract.Router router) {
		this.dataProvider = dataProvider;
		this.router = router;
	}

	/**
	 * Showing the welcome starts the intro animation. The view asks for onboarding info only after
	 * that animation ends.
	 */
	@Override
	public void attachView(OnboardingContract.OnboardingView view) {
		this.view = view;
		view.showWelcome();
	}

	/**
	 * The view is cleared first, so a callback that still runs finds no view and leaves it alone.
	 */
	@Override
	public void detachView() {
		view = null;
		disposables.c();
	}

	@Override
	public void loadInfo() {
		// The profile is fetched inside the callback, only after the info arrives. The skip branch
		// needs no view, so only the show branch checks for one.
		disposables.a(dataProvider.getOnboardingInfo()
				.a(io.reactivex.a.b.a_2.a())
				.d((g<EventStrings.OnboardingInfo>) info -> {
					final ProfileEntity profile = dataProvider.getProfile().g();
					// Any completeness other than exactly 100 shows the onboarding card.
					final int completeness = new ProfileCompleteness().getCompleteness(profile);
					// a fully completed profile needs no onboarding
					if (completeness == 100) {
						onSkip();
					} else if (view != null) {
						view.showOnboardingInfo(info);
					}
				}));
	}

	@Override
	public void onContinue() {
		router.openNext();
	}

	@Override
	public void onSkip() {
		router.goBack();
	}
}
