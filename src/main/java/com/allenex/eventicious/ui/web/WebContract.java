/*
 * Declares the four roles of a web page screen: the data source supplies content, title and flags,
 * the presenter drives the view from them, and the navigator carries out the screen changes the
 * presenter requests.
 */
package com.allenex.eventicious.ui.web;

import android.net.Uri;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.ui.web.resource.ResourceLoader;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface WebContract {

    interface DataSource {

        /**
         * Emits a stream of results; the presenter treats a URI result as finished content and a
         * progress result as a progress update.
         */
        Observable<ResourceLoader.ResourceResult> loadContent();

        Maybe<String> observeTitle();

        boolean isMenuMode();

        boolean canGoBack();

        /**
         * Emits true when the current event has a registered id, which the presenter uses to
         * choose between opening the menu and closing.
         */
        Single<Boolean> checkRegistration();

        boolean isContentAvailable();
    }

    interface View {

        void showLoading();

        void hideLoading();

        void setProgress(final float progress);

        void showContent(final Uri content);

        void showTitle(final String title);

        void showError();

        void showEmpty();

        void showMenu();

        void showWebView();
    }

    interface Presenter {

        void attachView(final WebContract.View view);

        void startLoading();

        void detachView();

        void reloadContent();

        void closeScreen();

        void checkMenu();

        void openAttendee(final Attendee attendee);

        void openLink(final String url);

        void openPage(final String title, final String url);

        void requireRegistration();
    }

    interface Navigator {

        void close();

        void openMenu();

        void openAttendee(final Attendee attendee);

        void openLink(final String url);

        void openPage(final String title, final String url);
    }
}
