/*
 * Drives the splash flow: on attach it waits 1.5 seconds, asks the model for a command and acts on
 * it on the main thread, and on detach it cancels anything still pending. Three commands map to
 * navigator calls, while SHOW_REGISTRATION starts the registration presenter's flow instead. Any
 * error from the model is logged and handled by opening events.
 */
package com.allenex.eventicious.ui.splash;

import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

final class SplashPresenterImpl implements Splash.Presenter {
    private final Splash.Model model;
    private final Splash.Navigator navigator;
    private final RegistrationContract.StartPresenter registrationPresenter;
    /**
     * Holds the delayed command request and any registration subscription, so detach can cancel
     * both. clear() keeps the composite usable for a later attach, where dispose() would not.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    SplashPresenterImpl(final Splash.Model model, final Splash.Navigator navigator, final RegistrationContract.StartPresenter registrationPresenter) {
        this.model = model;
        this.navigator = navigator;
        this.registrationPresenter = registrationPresenter;
    }

    @Override
    public void attach(final Splash.Attachable attached) {
        disposables.add(
                Single.just(Integer.valueOf(1))
                        .delay(1500L, TimeUnit.MILLISECONDS).ignoreElement()
                        .andThen(model.getCommands().subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::navigate, this::handleError));
    }

    @Override
    public void detach() {
        disposables.clear();
    }

    private void navigate(final Splash.Model.Command command) {
        switch (command) {
            case SHOW_EVENTS:
                navigator.openEvents();
                break;
            case SHOW_MENU:
                navigator.openMenu();
                break;
            case SHOW_REGISTRATION:
                // Added to disposables so a detach also cancels the registration flow.
                disposables.add(registrationPresenter.proceed().subscribe());
                break;
            case SHOW_USER_POLICY:
                navigator.openUserPolicy();
                break;
            default:
                break;
        }
    }

    private void handleError(final Throwable throwable) {
        Logger2.debug("AppState", "Unable to open current event: %s", throwable.getMessage());
        if (throwable.getCause() != null) {
            Logger2.debug("AppState", "[Unable to open current event] Reason: %s", throwable.getCause().getMessage());
        }
        throwable.printStackTrace();
        // Whatever the failure, the splash screen is still left by opening events.
        navigator.openEvents();
    }
}
