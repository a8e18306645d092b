/*
 * Drives the quickstart card: it loads the profile once and caches it, reacts to login, edit,
 * retry and change-user taps, and routes on failures. Results flow through two relays.
 * profileRelay keeps the latest QuickstartProfile, so a reattached view is refilled without a
 * reload. errorRelay carries unauthorized load errors that, after a 1.5 second delay, replace this
 * screen with registration. detachView clears every subscription in disposables, including an
 * in-flight load, a pending login and a pending delayed redirect.
 */
package com.allenex.eventicious.ui.registration.quickstart;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.api.exception.ApiErrorsKt;
import com.allenex.eventicious.api.model.user.QuickstartInfo;
import com.allenex.eventicious.services.auth.AuthError;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.model.quickstart.QuickstartProfile;
import com.allenex.eventicious.ui.registration.base.BaseSignInPresenter;
import com.allenex.eventicious.ui.registration.common.PostAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import ooo.shpyu.R;

final class QuickstartPresenterImpl extends BaseSignInPresenter implements QuickstartContract.QuickstartPresenter {

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A BehaviorRelay, so the last loaded profile survives detach and is replayed to the next
     * attachView subscription.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<QuickstartProfile> profileRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();

    /**
     * A PublishRelay, so an error emitted while nothing subscribes is dropped rather than replayed
     * later.
     */
    private final Relay<Throwable> errorRelay = PublishRelay.create();

    private final QuickstartContract.QuickstartInteractor interactor;

    private final QuickstartContract.QuickstartRouter router;

    private final PostAuth.ActionConsumer actionConsumer;

    /**
     * Forwarded unchanged to trackAction on each quickstart action; QuickstartScreen fills it from
     * key.source.
     */
    private final int eventPosition;

    private QuickstartContract.QuickstartView view;

    QuickstartPresenterImpl(final QuickstartContract.QuickstartInteractor interactor, final QuickstartContract.QuickstartRouter router,
                            final PostAuth.ActionConsumer actionConsumer, final int eventPosition) {
        super(interactor, router);
        this.interactor = interactor;
        this.router = router;
        this.actionConsumer = actionConsumer;
        this.eventPosition = eventPosition;
    }

    @Override
    public void attachView(final QuickstartContract.QuickstartView view) {
        this.view = view;

        // delay emits on RxJava's computation scheduler, so observeOn brings the redirect back to
        // the main thread.
        disposables.add(errorRelay.delay(1500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimeout));

        disposables.add(profileRelay.observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> showProfile(view, profile)));

        // Loads only when nothing is cached, so a reattach does not refetch; after a successful
        // load, only onRetryClicked starts another.
        if (!profileRelay.hasValue()) {
            loadProfile();
        }
    }

    private void onTimeout(final Throwable throwable) {
        // The throwable is ignored; every unauthorized load error leads to the same registration
        // screen.
        router.replaceWithRegistration();
    }

    private static void showProfile(final QuickstartContract.QuickstartView view, final QuickstartProfile profile) {
        view.setName(profile.getName());
        view.setPhoto(profile.getImage());
        view.setCompanyAndPosition(profile.getCompany(), profile.getPosition());
        // Clears any previous error and spinner before revealing the card, so a retry that
        // succeeds leaves no stale overlay.
        view.hideLoadingError();
        view.hideLoading();
        view.showCard();
    }

    @Override
    public void detachView() {
        disposables.clear();
    }

    @Override
    public void onRetryClicked() {
        loadProfile();
    }

    @Override
    public void onActionClicked(final int action) {
        // The view changes run in doOnSubscribe on the calling thread, before the request starts
        // on the io scheduler. So the chosen button shows progress and all controls lock at once.
        // Success goes to actionConsumer, and failure unlocks the controls in showActionError.
        disposables.add(interactor.getPostAuthAction()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> handleAction(action, disposable))
                .subscribe(actionConsumer, this::showActionError));
    }

    private void handleAction(final int action, final Disposable disposable) {
        // A code other than 1 or 2 changes no controls but is still tracked below.
        switch (action) {
            case 1:
                interactor.getTracker().trackLoginClick();

                if (view != null) {
                    view.setLoginEnabled(false);
                    view.setEditEnabled(false);
                    view.setChangeUserEnabled(false);
                    view.hideEditProgress();
                    view.showLoginProgress();
                }

                break;
            case 2:
                interactor.getTracker().trackEditClick();

                if (view != null) {
                    view.setLoginEnabled(false);
                    view.setEditEnabled(false);
                    view.setChangeUserEnabled(false);
                    view.hideLoginProgress();
                    view.showEditProgress();
                }

                break;
            default:
                break;
        }

        interactor.getTracker().trackAction(eventPosition, 16);
    }

    private void showActionError(final Throwable error) {
        if (view != null) {
            view.setLoginEnabled(true);
            view.setEditEnabled(true);
            view.setChangeUserEnabled(true);
            view.hideLoginProgress();
            view.hideEditProgress();

            // Dialog action codes are 2 for moderation, 1 for declined and 3 for every other
            // failure. Only 2 leads to anything in onErrorDismissed.
            if (error instanceof AuthError) {
                switch (((AuthError) error).getStatus()) {
                    case PREMODERATION:
                        view.showErrorDialog(2, R.string.quickstart_error_moderation);
                        break;
                    case DECLINED:
                        view.showErrorDialog(1, R.string.quickstart_error_declined);
                        break;
                    default:
                        view.showErrorDialog(3, R.string.error_api);
                }
            } else if (ApiErrorsKt.isForbidden(error)) {
                view.showErrorDialog(3, R.string.auth_signup_name_user_not_found);
            } else {
                view.showErrorDialog(3, R.string.error_api);
            }
        }
    }

    @Override
    public boolean isSignInClosed() {
        interactor.getTracker().trackSignInClosed();
        // Always false after tracking; the card view returns this value from onBackPressed.
        return false;
    }

    @Override
    public void onErrorDismissed(final int action) {
        if (action == 2) {
            // After the moderation dialog, the menu opens only if registration is open; a false
            // value is filtered out and nothing else happens.
            interactor.isRegistrationOpen()
                    .filter(open -> open)
                    .subscribe(open -> router.openMenu());
        }
    }

    @Override
    public void onChangeUserClicked() {
        interactor.getTracker().trackChangeUser();
        router.openRegistration();
    }

    private void loadProfile() {
        disposables.add(interactor.getQuickstartInfo()
                .map(QuickstartPresenterImpl::toProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoadingState)
                .subscribe(profileRelay, this::showLoadError));
    }

    private static QuickstartProfile toProfile(final QuickstartInfo info) {
        // First and last names are merged by AttendeeNames.joinName. Image, company and position
        // pass through unchanged, and the card hides an empty company or position.
        return new QuickstartProfile(
                AttendeeNames.joinName(info.getFirstName(), info.getLastName()),
                info.getImage(),
                info.getCompany(),
                info.getPosition());
    }

    private void showLoadingState(final Disposable disposable) {
        if (view != null) {
            view.hideCard();
            view.hideLoadingError();
            view.showLoading();
        }
    }

    private void showLoadError(final Throwable error) {
        // Unauthorized errors skip the error overlay and go to errorRelay for the delayed
        // redirect, so the loading spinner stays up meanwhile.
        if (ApiErrorsKt.isUnauthorized(error)) {
            errorRelay.accept(error);
        } else if (view != null) {
            view.hideCard();
            view.hideLoading();
            view.showLoadingError();
        }
    }
}
