/*
 * Runs the onboarding step: attaching a view starts the welcome animation, and the view calls
 * loadInfo when that animation ends. For each onboarding info emitted, the first profile found
 * decides the outcome: a complete profile skips the step through the router, and any other profile
 * gets the info shown. detachView drops the view and disposes both streams.
 */
package com.allenex.eventicious.ui.registration.onboarding;

import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.ui.profile.edit.ProfileCompleteness;

import io.reactivex.functions.Consumer;

final class OnboardingPresenter implements OnboardingContract.Presenter {
	private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

	private final OnboardingContract.DataProvider dataProvider;

	private final OnboardingContract.Router router;

	private OnboardingContract.OnboardingView view;

	OnboardingPresenter(OnboardingContract.DataProvider dataProvider, OnboardingContract.Router router) {
		this.dataProvider = dataProvider;
		this.router = router;
	}

	@Override
	public void attachView(OnboardingContract.OnboardingView view) {
		this.view = view;
		view.showWelcome();
	}

	@Override
	public void detachView() {
		view = null;
		disposables.clear();
	}

	@Override
	public void loadInfo() {
		disposables.add(dataProvider.getOnboardingInfo()
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe((Consumer<EventStrings.OnboardingInfo>) info -> {
					// Only the first profile is used, looked up on the io thread; each new info
					// emission starts a fresh lookup.
					disposables.add(dataProvider.getProfile()
							.take(1)
							.subscribeOn(io.reactivex.schedulers.Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe((Consumer<ProfileEntity>) profile -> {
								// For example, a profile at 80 percent gets the info, while
								// exactly 100 leaves the step.
								final int completeness = new ProfileCompleteness().computePercentage(profile);
								// a fully completed profile needs no onboarding
								if (completeness == 100) {
									onSkip();
								} else if (view != null) {
									view.showOnboardingInfo(info);
								}
							}));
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
