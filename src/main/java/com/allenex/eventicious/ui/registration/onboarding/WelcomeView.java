/*
 * Shows the onboarding step: a welcome icon and title fade in and out, then the onboarding title
 * and text appear with continue and skip buttons. The presenter is attached and detached with the
 * window, so setPresenter must be called before the view is attached. The animation chain ends by
 * asking the presenter to load info, and the presenter answers with showOnboardingInfo or leaves
 * the step.
 */
package com.allenex.eventicious.ui.registration.onboarding;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.util.ViewAnimations2;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;

import ooo.shpyu.R;

final class WelcomeView extends ConstraintLayout implements
		ScreenNameProvider,
		OnboardingContract.OnboardingView {
	private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

	private OnboardingContract.Presenter presenter;

	private final View onboardingView;
	private final View welcomeView;
	private final View welcomeIcon;
	private final View welcomeTitle;
	private final TextView titleView;
	private final TextView subtitleView;

	public WelcomeView(Context context) {
		this(context, null);
	}

	public WelcomeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
		// The context is wrapped in the event theme, so the inflated layout takes its styles from
		// it.
		super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Event), attrs, defStyleAttr);

		inflate(getContext(), R.layout.v_welcome, this);

		welcomeView = findViewById(R.id.welcome_view);
		welcomeIcon = findViewById(R.id.welcome_view_icon);
		welcomeTitle = findViewById(R.id.welcome_view_title);
		onboardingView = findViewById(R.id.welcome_onboarding_view);
		titleView = findViewById(R.id.welcome_onboarding_title);
		subtitleView = findViewById(R.id.welcome_onboarding_subtitle);

		findViewById(R.id.welcome_onboarding_continue_button).setOnClickListener(this::onContinueClicked);
		findViewById(R.id.welcome_onboarding_skip_button).setOnClickListener(this::onSkipClicked);
	}

	private void onContinueClicked(View v) {
		presenter.onContinue();
	}

	private void onSkipClicked(View v) {
		presenter.onSkip();
	}

	void setPresenter(OnboardingContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		presenter.attachView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		presenter.detachView();
		// Clearing also stops an unfinished welcome animation, so loadInfo is not requested after
		// detach.
		disposables.clear();
	}

	@Override
	public void showWelcome() {
		// INVISIBLE keeps the onboarding panel's layout space while the welcome content plays.
		onboardingView.setVisibility(View.INVISIBLE);
		welcomeView.setVisibility(View.VISIBLE);

		// Both start transparent so the fade-ins begin from nothing.
		welcomeIcon.setAlpha(0f);
		welcomeTitle.setAlpha(0f);

		// The icon fades in, then the title, then a 1500 ms pause, then the title fades out before
		// info is requested.
		disposables.add(ViewAnimations2.fadeIn(welcomeIcon)
				.andThen(ViewAnimations2.fadeIn(welcomeTitle))
				.andThen(ViewAnimations2.delay(welcomeIcon, 1500L))
				.andThen(ViewAnimations2.fadeOut(welcomeTitle))
				.subscribe(this::requestInfo));
	}

	private void requestInfo() {
		presenter.loadInfo();
	}

	@Override
	public void showOnboardingInfo(EventStrings.OnboardingInfo info) {
		// The texts are replaced only if the title or the text is non-empty; an empty info, such
		// as the fallback after an error, keeps the current texts.
		if (!TextUtils.isEmpty(info.getTitle()) || !TextUtils.isEmpty(info.getText())) {
			titleView.setText(info.getTitle());
			subtitleView.setText(info.getText());
		}

		welcomeView.setVisibility(View.INVISIBLE);
		ViewAnimations.showWithAnimation(onboardingView, ViewAnimations.DEFAULT_DURATION);
	}

	@Override
	public String getScreenName() {
		// Screen name reported to analytics through ScreenNameProvider.
		return "Onboard: One more thing";
	}
}
