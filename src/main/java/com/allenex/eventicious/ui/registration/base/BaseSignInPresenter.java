package com.allenex.eventicious.ui.registration.base;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A base implementation of the {@link RegistrationContracts.ScreenView}: the actions every
 * registration screen shares, carried out through its presenter and navigator.
 */

public abstract class BaseSignInPresenter implements RegistrationContracts.ScreenView {

    private final RegistrationContracts.Presenter presenter;
    private final RegistrationContracts.Navigator navigator;
    private final CompositeDisposable skips = new CompositeDisposable();

    protected BaseSignInPresenter(
        final RegistrationContracts.Presenter presenter, final RegistrationContracts.Navigator navigator
    ) {
        this.presenter = presenter;
        this.navigator = navigator;
    }

    /**
     * Marks the registration of the current event as skipped, then leaves registration. A failed
     * store leaves it too.
     */
    @Override
    public void goBack() {
        skips.add(presenter.initSession()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(navigator::goBack, error -> navigator.goBack()));
    }

    @Override
    public void openEvents() {
        navigator.openEvents();
    }

    /**
     * The back press is left to the host.
     */
    @Override
    public boolean isSignInClosed() {
        return false;
    }

    @Override
    public void goToRegistration() {
        navigator.goToRegistration();
    }
}
