package com.allenex.eventicious.services.app;

import com.allenex.eventicious.services.app.badge.BadgeCounter;
import com.allenex.eventicious.services.app.state.AppState;

import io.reactivex.Observable;

/**
 * App-wide signals: the app's state, the badge of the toolbar icon and the sync signal.
 */
public interface AppApi {

    interface AppStateProvider {

        /**
         * Emits the current state at once, then each change.
         */
        Observable<AppState> getState();

        boolean isForeground();

        boolean isBackground();
    }

    interface BadgeFeed {

        /**
         * Emits the current badge at once, then each change.
         */
        Observable<BadgeCounter> getBadges();
    }

    interface SyncSignal {

        /**
         * true each time the favorites of the current event are in sync with the server; false when
         * there is no current event any more.
         */
        Observable<Boolean> getSignal();
    }
}
