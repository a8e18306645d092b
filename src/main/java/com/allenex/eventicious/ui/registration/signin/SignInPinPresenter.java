/*
 * Drives the PIN entry screen. Binding a view wires its text changes into automatic submission of
 * a six-character PIN, and fills the hint, title, Next state and progress from one-shot data
 * source queries. Two fields gate the work: resendTimer holds the running login request and blocks
 * new submissions until it ends, while pinRequest holds a 30-second countdown that disables the
 * input and updates a resend message. onViewResumed asks the server for PIN status and may restart
 * that countdown. Most callbacks check view for null because unbindView clears it, and unbindView
 * disposes every subscription.
 */
package com.allenex.eventicious.ui.registration.signin;

import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.api.model.user.AuthException;
import com.allenex.eventicious.api.model.user.PinStatus;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.registration.base.BaseSignInPresenter;
import com.allenex.eventicious.ui.registration.common.PostAuth;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import ooo.shpyu.R;

final class SignInPinPresenter extends BaseSignInPresenter implements SignInContract.SignInPresenter {

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final SignInContract.SignInDataSource dataSource;
    private final SignInContract.SignInRouter navigator;
    private final PostAuth.ActionConsumer postAuth;

    private SignInContract.SignInView view;

    private Disposable resendTimer;
    private Disposable pinRequest;

    SignInPinPresenter(
            SignInContract.SignInDataSource dataSource,
            SignInContract.SignInRouter navigator,
            PostAuth.ActionConsumer postAuth
    ) {
        super(dataSource, navigator);

        this.dataSource = dataSource;
        this.navigator = navigator;
        this.postAuth = postAuth;
    }

    @Override
    public void bindView(SignInContract.SignInView view) {
        this.view = view;

        // This length must match the check for 6 in isPinComplete.
        view.setPinLength(6);

        // A trimmed value of exactly six characters is submitted at once unless a login request is
        // still running; "12345 " trims to five characters and is ignored.
        disposables.add(
                view.textChanges()
                        .map(String::trim)
                        .filter(SignInPinPresenter::isPinComplete)
                        .filter(this::isPinTimerIdle)
                        .subscribe(pin -> submitPin(view, pin))
        );

        disposables.add(dataSource.attendeeName().observeOn(AndroidSchedulers.mainThread()).subscribe(view::setHint));
        disposables.add(dataSource.hasNoAttendee().observeOn(AndroidSchedulers.mainThread()).subscribe(v -> applyAttendeeState(view, v)));
        disposables.add(dataSource.isPhoneContact().observeOn(AndroidSchedulers.mainThread()).subscribe(view::setProgressVisible));
        disposables.add(dataSource.hasNoAttendeeId().map(SignInPinPresenter::getNextActionTextRes).observeOn(AndroidSchedulers.mainThread()).subscribe(view::setTitleRes));

        // The countdown starts at bind time only when the data source says a PIN can be sent and
        // no countdown is running.
        disposables.add(
                dataSource.canSendPin()
                        .filter(SignInPinPresenter::isTrue)
                        .filter(this::isPinRequestIdle)
                        .subscribe(this::onCanSendPinChanged)
        );
    }

    private static boolean isPinComplete(String s) {
        return s.length() == 6;
    }

    private boolean isPinTimerIdle(String pin) {
        return resendTimer == null;
    }

    private void submitPin(SignInContract.SignInView view, String pin) {
        // The login runs on the io scheduler and reports on the main thread. doFinally clears
        // resendTimer after success, error or disposal, which allows submission again.
        resendTimer = dataSource.requestAuth(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> onPinRequestStarted(view, d))
                .doFinally(this::clearPinTimer)
                .subscribe(postAuth, e -> onPinRequestError(view, e));
    }

    private static void onPinRequestStarted(SignInContract.SignInView view, Disposable d) {
        view.showLoading();
    }

    private void clearPinTimer() {
        resendTimer = null;
    }

    /**
     * An AuthException clears the PIN field and shows the incorrect-PIN message with resendPin as
     * its action; network errors and all other errors get generic messages.
     */
    private static void onPinRequestError(SignInContract.SignInView view, Throwable e) {
        view.hideLoading();

        if (e instanceof AuthException) {
            Logger.debug("SignInPresenter", e.getMessage());

            view.clearPinInput();
            view.showMessage(R.string.auth_signin_incorrect_pin, view::resendPin);
        } else if (e instanceof NetworkException) {
            view.showErrorResId(R.string.error_network);
        } else {
            view.showErrorResId(R.string.error_api);
        }
    }

    /**
     * With no attendee the screen is tracked as entering an existing ID and Next is enabled; with
     * an attendee it is tracked as ID sent and Next is disabled.
     */
    private static void applyAttendeeState(SignInContract.SignInView view, Boolean hasNoAttendee) {
        view.setAnalyticsScreen(
                hasNoAttendee ?
                        "Auth: Enter existing ID" :
                        "Auth: ID sent"
        );

        view.setNextEnabled(hasNoAttendee);
    }

    private static Integer getNextActionTextRes(Boolean hasNoAttendeeId) {
        // true selects the forgot-PIN title, false selects the register title.
        return hasNoAttendeeId ? R.string.auth_signin_forgot_pin : R.string.auth_signin_register;
    }

    private static boolean isTrue(Boolean b) {
        return b;
    }

    private boolean isPinRequestIdle(Boolean isSent) {
        // Idle means no countdown has started or the last one was disposed; RxJava's lambda
        // observer also marks itself disposed when the countdown completes, so a finished
        // countdown counts as idle.
        return pinRequest == null || pinRequest.isDisposed();
    }

    @Override
    public void unbindView() {
        // view is cleared first, so a callback that runs during disposal finds no view.
        view = null;

        disposables.clear();

        if (resendTimer != null) {
            resendTimer.dispose();
            resendTimer = null;
        }

        // Also stops the countdown held in pinRequest.
        cancelResendTimer();
    }

    @Override
    public void onResendPin() {
        // Resending is handled by going to the name screen, not by calling the API here.
        dataSource.getTracker().trackResendPin();
        navigator.navigateToName();
    }

    @Override
    public void onViewResumed() {
        dataSource.getTracker().trackPinStatusRequest();
        // Each resume adds another status request to disposables; earlier ones stay there until
        // unbindView clears them.
        disposables.add(
                dataSource.pinStatus()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::onPinStatusRequested)
                        .subscribe(this::onPinStatusReceived, this::onPinStatusError)
        );
    }

    private void onPinStatusRequested(Disposable d) {
        if (view != null) {
            view.showLoading();
            view.setInputEnabled(false);
        }
    }

    private void onPinStatusReceived(PinStatus p) {
        if (view == null) {
            return;
        }

        view.hideLoading();
        view.setInputEnabled(true);

        // A null status is treated as an API error. SENT clears the PIN field and restarts the
        // countdown, PREMODERATION clears the input, DECLINED and REMOVED show their own messages,
        // and any other status only restores the input.
        PinStatus.Status status = p.getStatus();

        if (status == null) {
            view.showErrorResId(R.string.error_api);
            return;
        }

        switch (status) {
            case SENT:
                view.clearPinInput();
                startResendTimer();
                break;

            case PREMODERATION:
                view.clearInput();
                break;

            case DECLINED:
                view.showErrorResId(R.string.auth_confirm_status_declined);
                break;

            case REMOVED:
                view.showErrorResId(R.string.auth_confirm_status_removed);
                break;

            default:
                break;
        }
    }

    private void onPinStatusError(Throwable e) {
        if (view == null) {
            return;
        }

        view.hideLoading();
        view.setInputEnabled(true);

        if (e instanceof NetworkException) {
            view.showErrorResId(R.string.error_network);
        } else {
            view.showErrorResId(R.string.error_api);
        }
    }

    private void onCanSendPinChanged(Boolean canSend) {
        startResendTimer();
    }

    private void startResendTimer() {
        // Cancelling first keeps a single countdown running; interval ticks on RxJava's
        // computation scheduler, so results move to the main thread before they reach the view.
        cancelResendTimer();

        // Ticks once a second, starting after 3 seconds, while fewer than 30 ticks have passed.
        pinRequest = Observable.interval(3L, 1L, TimeUnit.SECONDS)
                .takeWhile(SignInPinPresenter::isWithinResendWindow)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onResendTimerSubscribed)
                .doOnComplete(this::onResendTimerFinished)
                .subscribe(this::onResendTimerTick);
    }

    /**
     * Ticks 0 through 29 pass, so the message counts 30 down to 1; tick 30 ends the stream and
     * triggers onResendTimerFinished.
     */
    private static boolean isWithinResendWindow(Long i) {
        return (i < 30);
    }

    private void onResendTimerSubscribed(Disposable d) {
        // The input stays disabled from subscription until the countdown completes.
        if (view != null) {
            view.setInputEnabled(false);
            view.showFormattedMessage(R.string.auth_signin_message_sent);
        }
    }

    private void onResendTimerFinished() {
        if (view != null) {
            view.setInputEnabled(true);
            view.showFormattedMessage(R.string.auth_signin_resend_pin);
        }
    }

    private void onResendTimerTick(Long i) {
        if (view != null) {
            view.showFormattedMessage(R.string.auth_signin_resend_message_format, 30 - i);
        }
    }

    private void cancelResendTimer() {
        if (pinRequest != null) {
            pinRequest.dispose();
            pinRequest = null;
        }
    }
}
