/*
 * Navigates out of onboarding: forward to profile editing in place of the current screen, or back
 * through the app's navigation host.
 */
package com.allenex.eventicious.ui.registration.onboarding;

import android.content.Context;

import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.profile.edit.EditProfileKey;

import flow.Direction;
import flow.Flow;

final class OnboardingRouter implements OnboardingContract.Router {
	private final Context context;

	private final Flow flow;

	OnboardingRouter(Context context) {
		this.context = context;
		this.flow = Flow.get(context);
	}

	@Override
	public void openNext() {
		// replaceTop swaps out the onboarding screen, so back from editing does not return to it.
		flow.replaceTop(new EditProfileKey(0), Direction.FORWARD);
	}

	@Override
	public void goBack() {
		AppServices.get(context).getNavigationHost().onBackPressed();
	}
}
