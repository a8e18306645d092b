/*
 * Turns presenter navigation requests into Flow history changes, plus one router close through
 * AppServices. Flow is looked up once from the constructor's context.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.os.Parcelable;

import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.country.CountryKey;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.hide.ProfileHideScreen;
import com.allenex.eventicious.ui.profile.notifications.NotificationsSettingsScreen;

import flow.Direction;
import flow.Flow;

final class EditProfileNavigator implements EditProfileContract.Navigator {
    private final Flow flow;
    private final Context context;

    EditProfileNavigator(Context context) {
        this.context = context;
        this.flow = Flow.get(context);
    }

    @Override
    public void showProgress() {
        // Pushes a CountryKey built from the current top key, cast to Parcelable, and 0.
        flow.set(new CountryKey((Parcelable) flow.getHistory().top(), 0));
    }

    @Override
    public void hideProgress() {
        // Pops only when another entry lies beneath and the top is the edit screen, so history is
        // never emptied and no other screen is popped.
        if (flow.getHistory().size() > 1 && flow.getHistory().top() instanceof EditProfileKey) {
            flow.setHistory(flow.getHistory().buildUpon().pop(1).build(), Direction.BACKWARD);
        }
    }

    @Override
    public void showError(String email, String phone) {
        flow.set(new NotificationsSettingsScreen(email, phone));
    }

    @Override
    public void finish() {
        flow.set(new ProfileHideScreen());
    }

    @Override
    public void showSavedMessage() {
        // Replaces the whole history with the menu key, moving forward.
        flow.replaceHistory(new MenuKey(), Direction.FORWARD);
    }

    @Override
    public void dismiss() {
        // Closes through the app router with false instead of changing Flow history.
        AppServices.get(context).getRouter().close(false);
    }
}
