/*
 * Moves the user on from the name step, using the Flow instance and screen key from BaseNavigator:
 * to the menu, to a list of matching profiles, or to sign-up.
 */
package com.allenex.eventicious.ui.registration.name;

import android.content.Context;

import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.base.BaseNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.search.SearchScreen;
import com.allenex.eventicious.ui.registration.signup.SignupScreen;

import flow.Direction;

import java.util.List;

final class NameNavigator extends BaseNavigator implements RegName.Navigator {

	NameNavigator(Context context, RegistrationCommonKey transactionKey) {
		super(context, transactionKey);
	}

	@Override
	public void openMenu() {
		// Replaces the whole history, so back from the menu does not return to registration.
		flow.replaceHistory(new MenuKey(), Direction.REPLACE);
	}

	@Override
	public void showSearchResult(String name, List<ProfileSearchItem> items) {
		// Both next screens get a key derived from this screen's key with the same arguments, and
		// both carry the name that was searched.
		final SearchScreen screen = new SearchScreen(screenKey.derive(1, 1), name, items);

		flow.set(screen);
	}

	@Override
	public void showSignUp(String name) {
		final SignupScreen screen = new SignupScreen(screenKey.derive(1, 1), name);

		flow.set(screen);
	}

}
