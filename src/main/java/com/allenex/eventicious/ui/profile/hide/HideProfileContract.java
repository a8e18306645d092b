package com.allenex.eventicious.ui.profile.hide;

import com.allenex.eventicious.services.analytics.Analytics;

import io.reactivex.Completable;

/**
 * Contracts of the hide-profile screen: the view, its presenter, the interactor that withdraws
 * the profile and the router that leaves the screen.
 */
interface HideProfileContract
{
    interface View
    {
        void showError(int message);

        void showProgress();

        void hideProgress();

        void setHideButtonEnabled(boolean enabled);
    }

    interface Presenter
    {
        void attachView(View view);

        void detachView();

        void onLogoutClicked();

        void onBackClicked();
    }

    interface Interactor
    {
        /**
         * Ends the session on the server, then the local one.
         */
        Completable logout();

        Analytics getAnalytics();
    }

    interface Router
    {
        void navigateBack();
    }
}
