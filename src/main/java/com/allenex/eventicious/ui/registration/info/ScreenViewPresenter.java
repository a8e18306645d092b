/*
 * Connects RegistrationView to the data presenter and the navigator. On attach it subscribes to
 * the registration texts and the event profile, observes both on the main thread, and pushes the
 * results into the view callbacks. Login and register clicks record an analytics event first and
 * then navigate. All subscriptions live in one CompositeDisposable that detach clears rather than
 * disposes, so the view can be attached again later.
 */
package com.allenex.eventicious.ui.registration.info;

import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.ui.registration.base.BaseSignInPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import ooo.shpyu.R;

/**
 * An implementation of the {@link ScreenContracts.ScreenView} for the registration screen.
 */

final class ScreenViewPresenter extends BaseSignInPresenter
    implements ScreenContracts.ScreenView {

    private final ScreenContracts.Presenter presenter;
    private final ScreenContracts.Navigator navigator;
    private final CompositeDisposable disposables = new CompositeDisposable();

    ScreenViewPresenter(
        final ScreenContracts.Presenter presenter, final ScreenContracts.Navigator navigator
    ) {
        super(presenter, navigator);

        this.presenter = presenter;
        this.navigator = navigator;
    }

    @Override
    public void attach(final ScreenContracts.ViewCallbacks view) {
        // Errors on the texts stream are only logged, and the view keeps the text it already
        // shows.
        disposables.add(presenter
            .getRegistrationInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(info -> showInfo(view, info),
                ScreenViewPresenter::logError));

        // The event Maybe delivers at most one profile, so the login state is set at most once per
        // attach.
        disposables.add(presenter
            .getEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> showLoginState(view, event)));
    }

    private static void showInfo(final ScreenContracts.ViewCallbacks view,
                                 final EventStrings.RegistrationInfo registrationInfo) {
        // Texts are applied only if at least one is present; a title "Welcome" with null text sets
        // the title and clears the content to null.
        if (registrationInfo.getTitle() != null || registrationInfo.getText() != null) {
            view.setTitle(registrationInfo.getTitle());
            view.setContent(registrationInfo.getText());
        }
    }

    private static void logError(final Throwable throwable) {
        Logger.log("RegInfo", "Unable to display customized text: %s", throwable.getLocalizedMessage());
    }

    private static void showLoginState(final ScreenContracts.ViewCallbacks view, final ProfileHandler event) {
        // A closed registration hides the register button and switches the login label to the
        // sign-in-closed text.
        view.setRegisterButtonVisible(!event.isClosed());
        // A closed event hides the register button and shows auth_info_signin_closed; an open one
        // shows auth_info_signin.
        view.setLoginButtonText(event.isClosed()
            ? R.string.auth_info_signin_closed
            : R.string.auth_info_signin);
    }

    @Override
    public void detach() {
        // clear() disposes the current subscriptions but keeps the container usable for the next
        // attach.
        disposables.clear();
    }

    @Override
    public void onLoginClicked() {
        presenter.getTracker().trackSignInClicked();
        // The click is tracked before navigation starts.
        navigator.openSignIn();
    }

    @Override
    public void onRegisterClicked() {
        presenter.getTracker().trackRegisterClicked();
        navigator.openName();
    }

    @Override
    public boolean isSignInClosed() {
        presenter.getTracker().trackBackPressed();
        // The back press is always recorded, and false is returned.
        return false;
    }
}
