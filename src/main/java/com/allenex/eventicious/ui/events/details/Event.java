/*
 * Defines the contract for the event details screen, split into roles. View receives what to
 * render, and Presenter reacts to lifecycle callbacks, clicks and back presses. Interactor
 * supplies data and actions as RxJava sources, and Navigation changes screens. The presenter is
 * the hub: it subscribes to Interactor sources, pushes results into the View and calls Navigation
 * for screen changes.
 */
package com.allenex.eventicious.ui.events.details;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.html.HtmlStyles;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.Maybe;

import java.util.List;

import ooo.shpyu.R;

interface Event {

    interface View {

        void showEvent(EventInfo eventInfo);

        void showDescription(CharSequence description);

        void showButtons(List<ButtonState> buttonStates);

        void showError(int stringId);

        void showProgress();

        void hideProgress();

        void showRegistrationScreen();
    }

    interface Presenter {

        void attachView(View view);

        void detachView();

        void loadRichDescription(String htmlText, HtmlStyles styles);

        void onButtonClicked(ButtonState buttonState);

        void onStop();

        void onStart();

        boolean onBackPressed();
    }

    interface Interactor {

        /**
         * Returns a Maybe, so the event can be absent and the source then completes without an
         * item.
         */
        Maybe<EventInfo> getEventInfo();

        Single<CharSequence> getRichDescription(String htmlText, HtmlStyles styles);

        Completable registerForEvent();

        Completable openEvent();

        Single<Boolean> isGoing();

        /**
         * Completes empty when there is no attendee profile for the event.
         */
        Maybe<ProfileEntity> observeAttendee();

        Single<Boolean> isReviewEnabled();

        Single<Boolean> isNotificationsEnabled();

        void enableNotifications();

        void disableNotifications();
    }

    interface Navigation {

        void openWebPage(String url);

        boolean goBack();

        void openRegistration();

        void openRegistrationRoot();

        void openProfileRoot();
    }

    /**
     * Each action button carries four values: whether it shows progress, its normal title
     * resource, the title used while progress is shown, and its background drawable.
     */
    enum ButtonState {

        /**
         * GOING and BUY use the same title in both states because they never show progress.
         */
        GOING(false, R.string.event_register, R.string.event_register, R.drawable.button_background_positive),
        BUY(false, R.string.event_get_tickets, R.string.event_get_tickets, R.drawable.button_background_neutral),
        /**
         * OPEN is the only constant with progress enabled and a separate loading title.
         */
        OPEN(true, R.string.event_open, R.string.event_loading, R.drawable.button_background_positive);

        final boolean withProgress;
        final int titleId;
        final int progressTitleId;
        final int background;

        ButtonState(final boolean withProgress, final int titleId,
                final int progressTitleId, final int background) {
            this.withProgress = withProgress;
            this.titleId = titleId;
            this.progressTitleId = progressTitleId;
            this.background = background;
        }
    }
}
