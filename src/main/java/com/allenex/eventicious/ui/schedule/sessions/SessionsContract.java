/*
 * Declares the three roles of the sessions screen. The interactor supplies session and title
 * streams and writes favorites. The view attaches and detaches the presenter, which receives its
 * clicks. The view renders only what the presenter pushes to it.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.support.annotation.NonNull;

import com.allenex.eventicious.ui.model.schedule.sections.SectionedItems;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;

import io.reactivex.Completable;
import io.reactivex.Observable;

interface SessionsContract {
    interface SessionsInteractor {
        @NonNull
        Observable<SectionedItems> getSessions();

        @NonNull
        Observable<String> getTitle();

        /**
         * Completes once the favorite state is stored. The caller chooses whether to wait for it.
         */
        @NonNull
        Completable setFavorite(@NonNull SessionItem item, boolean favorite);
    }

    interface SessionsPresenter {
        void attach(@NonNull SessionsView view);

        void detach();

        void onAdvertisementClick(@NonNull AdvertItem advertItem);

        void onSessionClick(@NonNull SessionItem sessionItem);

        void onFavoriteChanged(@NonNull SessionItem item, boolean favorite);
    }

    interface SessionsView {
        void showTitle(@NonNull final String title);

        void showContent(@NonNull final SectionedItems items);

        void showEmptyView();

        void hideEmptyView();

        void hideProgress();
    }
}
