/*
 * Drives the event details screen. On attach it loads the event info and going status into an
 * immutable EventState, renders it with a matching set of buttons, and starts a background refresh
 * through interactor.openEvent. Button clicks lead to the registration screen, the ticket web
 * page, or an open flow that registers, checks review availability and then picks a navigation
 * target. Subscriptions go into a CompositeDisposable cleared on detach, except the refresh, which
 * is tracked separately so that a back press can cancel it alone. View callbacks check for a null
 * view because detachView clears it.
 */
package com.allenex.eventicious.ui.events.details;

import android.text.TextUtils;

import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.html.HtmlStyles;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.MaybeSource;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

final class EventPresenter implements Event.Presenter {

    private final com.allenex.eventicious.ui.events.details.Event.Interactor interactor;
    private final com.allenex.eventicious.ui.events.details.Event.Navigation navigator;
    private final RegistrationContract.StartPresenter registrationCoordinator;

    /**
     * detachView clears rather than disposes this container, so it still accepts new subscriptions
     * after a later attachView.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private Event.View view;
    /**
     * Stays null until the first load succeeds; openEvent, onBuyClicked and onRichDescriptionError
     * depend on it.
     */
    private EventState eventState;
    /**
     * Holds the running refresh subscription, or null once it completes, errors, or is cancelled
     * by detachView or onBackPressed.
     */
    private Disposable refreshDisposable;

    EventPresenter(final com.allenex.eventicious.ui.events.details.Event.Interactor interactor,
            final com.allenex.eventicious.ui.events.details.Event.Navigation navigator,
            final RegistrationContract.StartPresenter registrationCoordinator) {
        this.interactor = interactor;
        this.navigator = navigator;
        this.registrationCoordinator = registrationCoordinator;
    }

    @Override
    public void attachView(final Event.View view) {
        this.view = view;

        // Starts from an empty state, adds the event info, then sets the going flag. If the event
        // is not found, the Maybe completes empty, so nothing is shown and no error is reported.
        // subscribeOn moves the loading to io wherever it appears in the chain, and observeOn
        // delivers the result on the main thread.
        disposables.add(Single.just(EventState.empty())
                .flatMapMaybe(this::fetchEventState)
                .flatMap(this::fetchRegistrationState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::showEventState, this::onLoadError));

        // A fresh refresh is started on every attach; the previous one has been disposed by
        // detachView.
        subscribeRefresh();
    }

    private MaybeSource<EventState> fetchEventState(final EventState state) {
        return interactor.getEventInfo().map(state::withInfo);
    }

    private MaybeSource<EventState> fetchRegistrationState(final EventState state) {
        // The explicit Function cast gives the withReady reference a target type; toMaybe lets the
        // result continue the Maybe chain.
        return interactor.isGoing().map((Function<Boolean, EventState>) state::withReady).toMaybe();
    }

    @Override
    public void detachView() {
        this.view = null;

        // Disposes every subscription still pending, so no callback from the load, description or
        // open flow arrives after detach.
        disposables.clear();
        if (null != refreshDisposable) {
            refreshDisposable.dispose();
        }
        refreshDisposable = null;
    }

    @Override
    public void loadRichDescription(final String htmlText, final HtmlStyles styles) {
        // HTML rendering runs on io; the rendered text, or the fallback on error, is delivered on
        // the main thread.
        disposables.add(
                interactor.getRichDescription(htmlText, styles)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<CharSequence>) this::showDescriptionText,
                                (Consumer<Throwable>) this::onRichDescriptionError));
    }

    @Override
    public void onButtonClicked(final Event.ButtonState buttonState) {
        switch (buttonState) {

            case GOING:
                onGoingClicked();
                break;

            case BUY:
                onBuyClicked();
                break;

            case OPEN:
                openEvent();
                break;

            default:
                //Do nothing.
                break;
        }
    }

    @Override
    public void onStop() {
        // The event's notification tag is held only while the screen is started: it is added in
        // onStart and removed here.
        interactor.disableNotifications();
    }

    @Override
    public void onStart() {
        interactor.enableNotifications();
    }

    private void openEvent() {
        if (null != view) {
            view.showProgress();
        }

        // Until the state has loaded, a click is only logged, because buildRegistrationAction
        // reads eventState.
        if (null == eventState) {
            Logger2.error("EventPresenter", "Event info should not be null here");
            return;
        }

        // Registration (select, then session delete) must finish before the review check runs.
        // subscribeOn puts the whole upstream on io, while each navigation step moves itself to
        // the main thread. Any error ends in onOpenError.
        disposables.add(interactor.registerForEvent()
                .andThen(interactor.isReviewEnabled())
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(this::buildRegistrationAction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, this::onOpenError));
    }

    /**
     * Not ready with review enabled continues the registration flow; ready takes the attendee
     * path; not ready with review disabled opens the menu. For example, isReady false and
     * reviewEnabled false reaches the final return.
     */
    private CompletableSource buildRegistrationAction(final Boolean reviewEnabled) {
        if (!eventState.isReady && reviewEnabled) {
            return registrationCoordinator.proceed();
        } else if (eventState.isReady) {
            // With no attendee, toSingle substitutes an empty registration, and handleRegistration
            // then falls back to the review check.
            return interactor.observeAttendee()
                    .flatMap(this::loadAttendance)
                    .toSingle(new EventRegistration(null, false))
                    .flatMapCompletable(this::handleRegistration);
        }

        return Completable.fromAction(navigator::openRegistration)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private MaybeSource<EventRegistration> loadAttendance(final ProfileEntity attendee) {
        return interactor.isNotificationsEnabled()
                .map(enabled -> createRegistration(attendee, enabled))
                .toMaybe();
    }

    private static EventRegistration createRegistration(final ProfileEntity attendee, final Boolean enabled) {
        // Attending only when the flag is true and the attendee has a non-empty display name. For
        // example, a flag of true with an empty name gives false, which leads to the onboarding
        // root.
        return new EventRegistration(attendee, enabled && !TextUtils.isEmpty(AttendeeNames.getDisplayName(attendee)));
    }

    private CompletableSource handleRegistration(final EventRegistration registration) {
        // A known attendee goes to the profile root if attending, or to the onboarding root
        // otherwise.
        if (registration.attendee != null) {
            if (registration.isAttending) {
                // Flow history changes are made on the main thread, as in every navigation branch
                // here.
                return Completable.fromAction(navigator::openProfileRoot)
                        .subscribeOn(AndroidSchedulers.mainThread());
            } else {
                return Completable.fromAction(navigator::openRegistrationRoot)
                        .subscribeOn(AndroidSchedulers.mainThread());
            }
        }

        // Without an attendee the review flag is queried again, and the result decides between the
        // registration flow and the menu.
        return interactor.isReviewEnabled()
                .flatMapCompletable(this::handleRegistrationFlow);
    }

    private CompletableSource handleRegistrationFlow(final Boolean reviewEnabled) {
        if (reviewEnabled) {
            return registrationCoordinator.proceed();
        }

        return Completable.fromAction(navigator::openRegistration)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private void onOpenError(final Throwable throwable) {
        Logger2.exception("EventPresenter", "Unable to open event", throwable, new Object[0]);

        if (null != view) {
            view.hideProgress();

            // Network failures get the network message; every other error gets the generic API
            // message.
            if (throwable instanceof NetworkException) {
                view.showError(R.string.error_network);
            } else {
                view.showError(R.string.error_api);
            }
        }
    }

    private void onBuyClicked() {
        // The event's image URL is used as the ticket page address; without loaded state or with
        // an empty URL the click does nothing.
        if (null != eventState && !TextUtils.isEmpty(eventState.info.getImageUrl())) {
            navigator.openWebPage(eventState.info.getImageUrl());
        }
    }

    private void onGoingClicked() {
        if (null != view) {
            view.showRegistrationScreen();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Cancels a running refresh before leaving, so its result is not delivered after the
        // screen is gone.
        if (null != refreshDisposable) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }

        return navigator.goBack();
    }

    private void subscribeRefresh() {
        // Kept outside disposables so onBackPressed can cancel only the refresh.
        refreshDisposable = interactor.openEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::clearRefresh, this::onRefreshError);
    }

    private void clearRefresh() {
        refreshDisposable = null;
    }

    /**
     * Refresh failures are dropped silently; only the tracking field is reset.
     */
    private void onRefreshError(final Throwable throwable) {
        refreshDisposable = null;
    }

    private void showEventState(final EventState eventState) {
        this.eventState = eventState;

        final EventInfo info = eventState.info;

        if (null != view) {
            view.showEvent(info);

            final List<Event.ButtonState> buttons = new ArrayList<>(2);

            // A ready event always gets OPEN, plus BUY while registration is IN_PROGRESS.
            // Otherwise the event gets BUY while IN_PROGRESS and GOING in any other state. The
            // list therefore holds one or two buttons, for example [OPEN, BUY] or just [GOING].
            switch (info.getReadyState()) {
                case READY:
                    buttons.add(Event.ButtonState.OPEN);

                    switch (info.getRegistrationState()) {
                        case IN_PROGRESS:
                            buttons.add(Event.ButtonState.BUY);
                            break;
                        default:
                            //Nothing to add.
                            break;
                    }
                    break;
                default:
                    switch (info.getRegistrationState()) {
                        case IN_PROGRESS:
                            buttons.add(Event.ButtonState.BUY);
                            break;
                        default:
                            buttons.add(Event.ButtonState.GOING);
                            break;
                    }
                    break;
            }

            view.showButtons(buttons);
        }
    }

    /**
     * Load failures are only logged; the view keeps whatever it showed before.
     */
    private void onLoadError(final Throwable throwable) {
        Logger2.exception("EventPresenter", "Unable to load event", throwable, new Object[0]);
    }

    private void showDescriptionText(final CharSequence descriptionText) {
        if (null != view) {
            view.showDescription(descriptionText);
        }
    }

    private void onRichDescriptionError(final Throwable throwable) {
        Logger2.exception("EventPresenter", "Unable to prepare rich description", throwable, new Object[0]);

        // When rendering fails, the event's getPhone text is shown as plain description, but only
        // once state has loaded.
        if (null != view && null != eventState) {
            view.showDescription(eventState.info.getPhone());
        }
    }

    /**
     * Pairs the attendee profile, which may be null, with whether they count as attending, for
     * handleRegistration.
     */
    private static final class EventRegistration {

        private final ProfileEntity attendee;
        private final boolean isAttending;

        private EventRegistration(final ProfileEntity attendee, final boolean isAttending) {
            this.attendee = attendee;
            this.isAttending = isAttending;
        }
    }

    /**
     * Immutable snapshot: withReady and withInfo return copies, so the loading chain can build it
     * step by step.
     */
    private static final class EventState {

        final boolean isReady;
        final EventInfo info;

        private EventState(final boolean isReady, final EventInfo info) {
            this.isReady = isReady;
            this.info = info;
        }

        EventState withReady(final boolean isReady) {
            return new EventState(isReady, info);
        }

        EventState withInfo(final EventInfo info) {
            return new EventState(isReady, info);
        }

        /**
         * Starting point for loading: not ready and with no info yet.
         */
        static EventState empty() {
            return new EventState(false, null);
        }
    }
}
