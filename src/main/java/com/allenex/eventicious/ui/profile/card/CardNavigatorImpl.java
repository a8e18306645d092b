/*
 * Turns card screen actions into navigation on the Flow history bound to the context. Terms open
 * in a web screen and editing opens the profile editor. Back goes through the menu helper, and
 * exit goes through the activity.
 */
package com.allenex.eventicious.ui.profile.card;

import android.content.Context;

import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.card.CardContracts.CardNavigator;
import com.allenex.eventicious.ui.profile.edit.EditProfileKey;
import com.allenex.eventicious.ui.web.UrlHandler;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;

import flow.Flow;

import ooo.shpyu.R;

final class CardNavigatorImpl implements CardNavigator {
    private final Context context;

    CardNavigatorImpl(final Context context) {
        this.context = context;
    }

    @Override
    public void openTerms(final String terms) {
        // The terms string becomes a link titled with the terms_webview_title string, shown as web
        // content with the PDF URL handler.
        final WebScreen webScreen = new WebScreen(WebResources.createLink(terms, context.getString(R.string.terms_webview_title)),
                WebEnvironment.CONTENT, UrlHandler.createPdfHandler());

        // Flow.set moves to the key, going back to it if it is already in the history.
        Flow.get(context)
                .set(webScreen);
    }

    @Override
    public void openEditProfile() {
        Flow.get(context)
                .set(new EditProfileKey(1));
    }

    @Override
    public void goBack() {
        // Leaves through the menu helper's back logic on this Flow.
        MenuKey.goBack(Flow.get(context));
    }

    @Override
    public void exitScreen() {
        // Unlike goBack, this goes through the activity's back press, the same path the system
        // back key takes.
        AppServices.get(context).getActivity().onBackPressed();
    }
}
