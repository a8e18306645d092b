/*
 * Drives the hide-profile screen. A click disables the button, starts the interactor's logout off
 * the main thread, and shows progress once subscribed. Success records the hidden-profile
 * analytics event and runs the registration start presenter. Failure hides progress, shows a
 * network or general API error and re-enables the button. Subscriptions live in a composite
 * disposable that detachView clears.
 */
package com.allenex.eventicious.ui.profile.hide;

import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ooo.shpyu.R;

final class HideProfilePresenter implements HideProfileContract.Presenter
{
    private HideProfileContract.View view;
    private CompositeDisposable disposables = new CompositeDisposable();

    private final HideProfileContract.Interactor interactor;
    private final HideProfileContract.Router router;
    private final RegistrationContract.StartPresenter startPresenter;

    HideProfilePresenter(HideProfileContract.Interactor interactor, HideProfileContract.Router router,
                         RegistrationContract.StartPresenter startPresenter)
    {
        this.interactor = interactor;
        this.router = router;
        this.startPresenter = startPresenter;
    }

    @Override
    public void attachView(HideProfileContract.View view)
    {
        this.view = view;
    }

    @Override
    public void detachView()
    {
        this.view = null;
        // Clearing disposes an in-flight logout, so none of its callbacks run after the view is
        // gone; the composite still accepts new subscriptions afterwards.
        disposables.clear();
    }

    @Override
    public void onLogoutClicked()
    {
        if (view != null)
        {
            view.setHideButtonEnabled(false);
        }

        // subscribeOn puts the logout work on the IO pool, and observeOn delivers results to the
        // main thread for view updates. doOnSubscribe sits below subscribeOn, so onLogoutStarted
        // runs on the thread that called onLogoutClicked.
        final io.reactivex.disposables.Disposable requestDisposable = interactor.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) disposable -> onLogoutStarted(disposable))
                .subscribe(() -> onLogoutComplete(), error -> onLogoutError(error));

        disposables.add(requestDisposable);
    }

    private void onLogoutStarted(io.reactivex.disposables.Disposable disposable)
    {
        if (view != null)
        {
            view.showProgress();
        }
    }

    private void onLogoutComplete()
    {
        interactor.getAnalytics().trackProfileHidden();
        // The button stays disabled and progress stays visible on this path. The start presenter's
        // subscription is tracked so detachView can dispose it.
        disposables.add(startPresenter.proceed().subscribe());
    }

    private void onLogoutError(Throwable error)
    {
        if (view != null)
        {
            view.hideProgress();
            // NetworkException gets the network message; every other error falls back to the API
            // message.
            if (error instanceof NetworkException)
            {
                view.showError(R.string.error_network);
            }
            else
            {
                view.showError(R.string.error_api);
            }
            view.setHideButtonEnabled(true);
        }
    }

    @Override
    public void onBackClicked()
    {
        router.navigateBack();
    }
}
